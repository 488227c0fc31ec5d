/*
 * Builds the fixed two-byte outgoing request 0x21 0x21, typed to expect an XncsVersionAnswer. It
 * has no fields, so every instance marshalls to the same frame, and each call returns a new array.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsVersionAnswer;

public class XncsVersionRequest extends AbstractMessageOutgoing<XncsVersionAnswer> {

	public XncsVersionRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		return new int[] { 0x21, 0x21 };
	} 

	@Override
	public String toString() {
		return "(2.2.14)  XNCS Command station software-version request";
	}
}
