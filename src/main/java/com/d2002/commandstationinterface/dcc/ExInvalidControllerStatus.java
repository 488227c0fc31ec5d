/*
 * MessageException subtype used as a distinct error type for controller status; it has no fields
 * of its own, and each constructor forwards to MessageException.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;

@SuppressWarnings("serial")
public class ExInvalidControllerStatus extends MessageException {
	public ExInvalidControllerStatus(){
		super();
	}

	public ExInvalidControllerStatus(String message){
		super(message);
	}

	public ExInvalidControllerStatus(Throwable cause) {
		super(cause);
	}
	
	public ExInvalidControllerStatus(String message, Throwable cause) {
		super(message, cause);
	}
}
