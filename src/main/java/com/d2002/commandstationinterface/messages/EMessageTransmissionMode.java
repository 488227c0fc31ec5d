/*
 * Lists three message transmission modes: ASCII, binary and none.
 */
package com.d2002.commandstationinterface.messages;

public enum EMessageTransmissionMode {
	ASCII,
	binary,
	none
}
