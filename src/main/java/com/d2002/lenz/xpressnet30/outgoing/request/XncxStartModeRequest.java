/*
 * Builds a three-byte request whose last byte reflects the autoStart flag, which defaults to
 * false. Set the flag before calling marshall, because marshall and toString read it at call time.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

public class XncxStartModeRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncxStartModeRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		// With autoStart true this gives { 0x22, 0x22, 0x04 }; with the default false it gives {
		// 0x22, 0x22, 0x00 }.
		return new int[] { 0x22, 0x22, autoStart ? 0x04 : 0x00 };
	}

	@Override
	public String toString() {
		return String.format("(2.2.16)  XNCS Set command station power-up mode %s", Boolean.toString(autoStart));
	}

	boolean autoStart = false;

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
}
