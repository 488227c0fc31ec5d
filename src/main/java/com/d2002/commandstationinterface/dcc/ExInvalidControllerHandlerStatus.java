/*
 * MessageException subtype used as a distinct error type for controller handlers; it holds no
 * fields, and each constructor passes its arguments unchanged to MessageException.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;

@SuppressWarnings("serial")
public class ExInvalidControllerHandlerStatus extends MessageException {
	public ExInvalidControllerHandlerStatus(){
		super();
	}

	public ExInvalidControllerHandlerStatus(String message){
		super(message);
	}

	public ExInvalidControllerHandlerStatus(Throwable cause) {
		super(cause);
	}
	
	public ExInvalidControllerHandlerStatus(String message, Throwable cause) {
		super(message, cause);
	}
}
