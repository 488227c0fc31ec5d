/*
 * Exception type for an address that cannot be handled; it has no fields, and its four
 * constructors pass message and cause straight to MessageException.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;

@SuppressWarnings("serial")
public class ExAddressNotSupported extends MessageException {
	public ExAddressNotSupported(){
		super();
	}

	public ExAddressNotSupported(String message){
		super(message);
	}

	public ExAddressNotSupported(Throwable cause) {
		super(cause);
	}
	
	public ExAddressNotSupported(String message, Throwable cause) {
		super(message, cause);
	}
}
