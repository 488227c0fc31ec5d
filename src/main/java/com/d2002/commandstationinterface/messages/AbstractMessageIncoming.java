/*
 * Turns received bytes into an answer object by trying candidate answer classes in turn. Each
 * candidate gets the processor and the request, and parses the bytes in unmarshall. The text it
 * returns becomes the message's toString, and any parse failure is kept on the message instead of
 * being thrown.
 */
package com.d2002.commandstationinterface.messages;

public abstract class AbstractMessageIncoming<REQUEST extends AbstractMessageOutgoing> extends AbstractMessage {

	/**
	 * Candidates are tried in array order, and the first whose unmarshall returns non-null text
	 * wins. A MessageException or other Throwable from a candidate also ends the search, returning
	 * that candidate with the exception stored. Null means no candidate claimed the bytes.
	 */
	static public AbstractMessageIncoming unmarshall(IMessageProcessor messageProcessor, AbstractMessageOutgoing request, int[] msgBytes, Class<? extends AbstractMessageIncoming>[] answerClasses) throws MessageException {
		for (Class<? extends AbstractMessageIncoming> answerClass : answerClasses) {
			AbstractMessageIncoming answerMsg = null;
			try {
				// newInstance needs an accessible no-argument constructor; an
				// IllegalAccessException just moves on to the next candidate.
				answerMsg = answerClass.newInstance();
				answerMsg.messageProcessor = messageProcessor;
				answerMsg.string = answerMsg.unmarshall(request, msgBytes);
				if (answerMsg.string != null) return answerMsg;
			} catch (IllegalAccessException e) {
			} catch (MessageException e) {
				answerMsg.exception = e;
				answerMsg.string = e.getMessage();
				return answerMsg;
			} catch (Throwable e) {
				answerMsg.exception = new MessageException(e);
				answerMsg.string = e.getMessage();
				return answerMsg;
			}
		}
		return null;
	}
	private IMessageProcessor messageProcessor;
	private String string;
	private MessageException exception;

	

	/**
	 * Returning null means these bytes are not this message; throwing means they are, but could
	 * not be parsed.
	 */
	public abstract String unmarshall(REQUEST req, int[] msgBytes) throws MessageException;

	
	
	public final IMessageProcessor getMessageProcessor() {
		return messageProcessor;
	}

	@Override
	public String toString() {
		return string;
	}
	
	public final MessageException GetException() { return exception; }
}
