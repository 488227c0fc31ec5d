/*
 * States a controller can report; handlers show CONTROL held by another handler as OUTOFCONTROL.
 */
package com.d2002.commandstationinterface.dcc;

public enum EDCCControllerStatus {
	NOTFOUND,
	NOTSUPPORTED,
	OUTOFCONTROL,
	CONTROL,
	OFFLINE,
	DELETED
}
