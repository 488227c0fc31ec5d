/*
 * Programming-track methods passed to service-mode configuration variable reads and writes.
 */
package com.d2002.commandstationinterface.dcc;

public enum EDCCServiceMode {
	REGISTER,
	PAGE,
	DIRECT
}
