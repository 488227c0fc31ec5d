/*
 * Error raised for message failures, optionally naming the outgoing request it concerns; send
 * attaches that request through setMsg.
 */
package com.d2002.commandstationinterface.messages;

public class MessageException extends Exception {

	private AbstractMessageOutgoing msg;

	protected MessageException() {
	}

	
	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageException(Throwable cause) {
		super(cause);
	}

	public MessageException(Throwable cause, AbstractMessageOutgoing msg) {
		super(cause);
		this.msg=msg;
	}

	public AbstractMessageOutgoing getMsg() {
		return msg;
	}
	protected void setMsg(AbstractMessageOutgoing msg) {
		this.msg = msg;
	}

	/**
	 * Both bounds are inclusive: validateRange(128, 0, 127) throws "128 out of range [0..127]",
	 * while 127 passes.
	 */
	static public void validateRange(int value, int min, int max) throws MessageException {
		if (value<min || value>max) throw new MessageException(String.format("%d out of range [%d..%d]", value, min, max));
	}

	
}
