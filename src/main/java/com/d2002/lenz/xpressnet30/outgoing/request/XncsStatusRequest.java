/*
 * Builds the two-value status request 0x21, 0x24, typed with XncsStatusAnswer. It holds no state,
 * so marshall always returns the same contents.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsStatusAnswer;

/**
 * ----
 * Xpressnet 2.2.15
 * ----
 */
public class XncsStatusRequest extends AbstractMessageOutgoing<XncsStatusAnswer>{

	public XncsStatusRequest() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[2];									

		bytes[0] = 0x21;				//33 Byte						
		// Only this value distinguishes the request from the resume request (0x81) and the
		// service-mode result request (0x10), which share the first value 0x21.
		bytes[1] = 0x24;				//0010 0100
		return bytes;
	}
	
	@Override
	public String toString() {
		return "(2.2.15)  XNCS Command station status request ";
	}
}
