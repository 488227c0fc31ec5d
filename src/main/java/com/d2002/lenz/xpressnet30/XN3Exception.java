/*
 * Carries an Xpressnet3 error condition as a MessageException whose text comes from a fixed enum
 * of error kinds, each pairing a section ID with a description. The answer parsers throw it with a
 * kind when a reply frame matches a known error pattern. The constructor that takes a plain
 * Exception records it as a commError with a sub-exception, and getMessage appends the
 * sub-exception's text only for that kind.
 */
package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.messages.MessageException;

/**
 * Xpressnet3 Exception
 **/
public class XN3Exception extends MessageException
{
	private static final long serialVersionUID = 5434490832059804305L;
	
	public enum eXn3ExceptionType {
		xniIO										("1.5.2.1", "Error occurred between the interfaces and the PC (Timeout during data communication with PC)"),
		xncsIO										("1.5.2.2", "Error occurred between the interfaces and the command station (Timeout during data communication with command station)"),
		commError									("1.5.2.3", "Unknown communications error (command station addressed interface with request for acknowledgement)"),
		noTimeslot									("1.5.2.5", "The Command Station is no longer providing the LI100 a timeslot for communication"),
		bufferOverflow								("1.5.2.6", "Buffer overflow in the LI100"),
		xniCallByteParityError						("1.5.2.x", "XN Call Byte parity Error"),
		transfertError								("2.1.8", "Transfer Errors"),
		xncsBusy									("2.1.9/2.1.5.3", "Command station busy response"),
		notSupported								("2.1.10", "Instruction not supported by command station"),
		xncsReady									("2.1.5.4", "Command station ready"),
		shortCircuit								("2.1.5.1", "Short circuit"),
		dataByteNotFound							("2.1.5.2", "Train is not on track");

		private String ID;
		private String description;		
		eXn3ExceptionType(String ID, String description) {
			this.ID=ID;
			this.description=description;
		}

		@Override
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append("(");
			sb.append(ID);
			sb.append(") ");
			sb.append(description);		
			return sb.toString();
		}		

		public String getID() {
			return ID;
		}

		public String getDescription() {
			return description;
		}		
	}
	
	private eXn3ExceptionType exceptionType;
	private Exception subException;
	
	public XN3Exception(eXn3ExceptionType exceptionType) {
		// The superclass message is the formatted type text, so getMessage always begins with
		// "(ID) description".
		super(exceptionType.toString());
		this.exceptionType=exceptionType;
	}
	
	public XN3Exception(eXn3ExceptionType exceptionType, Throwable cause) {
		super(exceptionType.toString(),cause);
		this.exceptionType=exceptionType;
	}

	public XN3Exception(Exception subException) {
		// This always classifies the error as commError, and the wrapped exception goes into the
		// subException field rather than becoming the Throwable cause.
		this(eXn3ExceptionType.commError);
		setSubException(subException);
	}

	/**
	 * @return the exceptionType
	 */
	eXn3ExceptionType getExceptionType() {
		return exceptionType;
	}

	public Exception getSubException() {
		return subException;
	}

	public void setSubException(Exception subException) {
		this.subException = subException;
	}

	@Override
	public String getMessage() {
		if(exceptionType.equals(eXn3ExceptionType.commError) && getSubException()!=null) {
			return super.getMessage()+" caused by "+getSubException().getMessage();
		}
		return super.getMessage();
	}
	


}
