/*
 * Stand-in of the SPID browser manager's exception (outside code no registry serves), for the program's build and trials.
 */
package com.teamsystem.spid.cefexception;

public class BrowserException extends Exception {
	public BrowserException(String messaggio) {
		super(messaggio);
	}
}
