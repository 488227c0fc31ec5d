/*
 * Exception type the emulator throws for refused operations: deletion, renaming, raw messages and
 * main-track CV reads. Its constructors only forward to MessageException.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;

@SuppressWarnings("serial")
public class ExDCCFunctionNotSupported extends MessageException {
	public ExDCCFunctionNotSupported(){
		super();
	}

	public ExDCCFunctionNotSupported(String message){
		super(message);
	}

	public ExDCCFunctionNotSupported(Throwable cause) {
		super(cause);
	}
	
	public ExDCCFunctionNotSupported(String message, Throwable cause) {
		super(message, cause);
	}
}
