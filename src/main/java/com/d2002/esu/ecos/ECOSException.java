package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.messages.MessageException;

/**
 * Error exception with error codes!
 */
@SuppressWarnings("serial")
public class ECOSException extends MessageException {
	private int errorCode = 0;

	/**
	 * Constructor.
	 * 
	 * @param errorCode action failed with.
	 * @param error : a short description.
	 */
	public ECOSException(int errorCode, String error) {
		// The message uses the same "text[code]" form as ECOSEvent error replies, and the code
		// stays readable through getErrorCode().
		super(String.format("%s[%d]", error, errorCode)); //$NON-NLS-1$
		this.errorCode = errorCode;
	}

	/**
	 * Constructor.
	 * 
	 * @param errorCode action failed with.
	 * @param error : a short description.
	 * @param cause is the original exception at the origin of this error!
	 */
	public ECOSException(int errorCode, String error, Throwable cause) {
		// The cause is passed on so its stack trace is kept.
		super(String.format("%s[%d]", error, errorCode), cause); //$NON-NLS-1$
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorCode action failed with.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
