/*
 * MessageException subtype with no state of its own; each of its four constructors passes its
 * message and cause unchanged to the matching MessageException constructor.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;

@SuppressWarnings("serial")
public class ExInvalidCommandStationState extends MessageException {
	public ExInvalidCommandStationState(){
		super();
	}

	public ExInvalidCommandStationState(String message){
		super(message);
	}

	public ExInvalidCommandStationState(Throwable cause) {
		super(cause);
	}
	
	public ExInvalidCommandStationState(String message, Throwable cause) {
		super(message, cause);
	}
}
