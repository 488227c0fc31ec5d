/*
 * Builds the fixed one-byte outgoing request 0xf0, typed to expect an XniVersionAnswer. It has no
 * fields, so every instance marshalls to the same frame, and each call returns a new array.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XniVersionAnswer;

public class XniVersionRequest extends AbstractMessageOutgoing<XniVersionAnswer> {

	public XniVersionRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		return new int[] { 0xf0 };
	} 

	@Override
	public String toString() {
		return "(1.5.4)  XNCS Determining the Version number of the LI100F and LI101";
	}
}
