/*
 * Builds the two-value request 0x21, 0x81, which takes no parameters and is typed with
 * XncsBasicOperationAnswer. Every call to marshall returns an array with the same contents.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 * Xpressnet 2.2.2
 * ----
 */
public class XncsResumeOperationsRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsResumeOperationsRequest() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[2];
		
		bytes[0] = 0x21;		//33 Byte						
		// 0x81 alone sets this apart from the other 0x21 requests here, which use 0x10 and 0x24.
		bytes[1] = 0x81;		//81  129( 0x81 ) 
		return bytes;
	}
	
	@Override
	public String toString() {
		return "(2.2.2)  XNCS Resume Operations Request";
	}
}
