/*
 * Contract a message processor fulfils for its messages: its name and log, and the receiver and
 * transmitter threads that sequences check before running. It also names the classes tried for
 * unrequested messages and the handler that receives them, and the calls for sending messages.
 * Byte-level hooks complete it: an outgoing message passes its marshalled bytes to encode, then
 * txData, and logs them through toString.
 */
package com.d2002.commandstationinterface.messages;

import com.d2002.misc.Log;
import com.d2002.misc.Stack;

public interface IMessageProcessor {

	public String getName();

	public Log getMessageProcessorLog();

	public MessageReceiver getMessageReceiver();

	public MessageTransmitter getMessageTransmitter();

	public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses() ;

	public void processUnrequestedMessage(AbstractMessageIncoming unrequestedMsg) ;
	
	void sendImportantMessage(AbstractMessageOutgoing ...messages) throws MessageException;
	
	void sendMessage(AbstractMessageOutgoing ...messages) throws MessageException;

	public void notifyOnInternalException(Exception e);

	public void txData(int []bytes) throws Exception;
	
	public int [] decode(Stack bytes) throws Exception;
	
	public int [] encode(int []bytes) throws Exception;
	
	public String toString(int []bytes);

}
