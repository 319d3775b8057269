/*
 * Stand-in of the SPID browser manager's service providers (outside code no registry serves).
 */
package com.teamsystem.spid.enums;

public enum EServiceProvider {
	INPS
}
