/*
 * Stand-in of the SPID browser manager's exception (outside code no registry serves), for the program's build and trials.
 */
package com.teamsystem.spid.cefexception;

public class PlatforminfoException extends Exception {
	public PlatforminfoException(String messaggio) {
		super(messaggio);
	}

	public PlatforminfoException(String messaggio, Throwable causa) {
		super(messaggio, causa);
	}
}
