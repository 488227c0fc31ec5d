/*
 * Builds the fixed two-byte outgoing request 0x21 0x80, typed to expect an
 * XncsBasicOperationAnswer. It holds no state, so each call to marshall returns a new array with
 * the same two bytes.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

public class XncsStopOperationsRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsStopOperationsRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		return new int[] { 0x21, 0x80 };
	} 

	@Override
	public String toString() {
		return "(2.2.3)  XNCS Stop operations request (emergency off)";
	}
}
