/*
 * Builds the three-byte request 0xf2 0x01 followed by the slot number. A slot of 0, the default,
 * is described by toString as determining the XpressNet address; any other slot is described as
 * changing it. The setter passes the value to validateRange with bounds 0 and 31.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XniSlotAnswer;

public class XniSlotRequest extends AbstractMessageOutgoing<XniSlotAnswer> {

	public XniSlotRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		// The slot goes straight into the third byte; for example, slot 5 gives { 0xf2, 0x01, 5 }.
		return new int[] { 0xf2, 0x01, xpressNetSlot };
	}

	@Override
	public String toString() {
		if (this.xpressNetSlot == 0)
			return "(1.5.5)  XNCS Determing the XpressNet address for the LI101";
		else
			return String.format("(1.5.5)  XNCS Changing the XpressNet address for the LI101 %d", this.xpressNetSlot);
	}

	private int xpressNetSlot = 0;

	public int getXpressNetSlot() {
		return xpressNetSlot;
	}

	public void setXpressNetSlot(int xpressNetSlot) throws MessageException {
		MessageException.validateRange(xpressNetSlot, 0, 31);
		this.xpressNetSlot = xpressNetSlot;
	}
}
