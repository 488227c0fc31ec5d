/*
 * Builds the one-byte outgoing request 0x80, typed to expect an XncsBasicOperationAnswer. It has
 * no fields, so every instance marshalls to the same frame, and each call returns a new array.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

public class XncsStopAllLocomotivesRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsStopAllLocomotivesRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		return new int[] { 0x80 };
	} 

	@Override
	public String toString() {
		return "(2.2.4)  XNCS Stop all locomotives request";
	}
}
