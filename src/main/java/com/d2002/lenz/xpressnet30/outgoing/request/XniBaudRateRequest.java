/*
 * Builds a three-byte request: 0xf2 0x02 followed by a code for the baud rate. setBaudRate admits
 * only 0 and four listed rates. A rate of 0, the default, marshalls to code 0x00, and toString
 * describes it as determining the rate rather than changing it.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XniBaudRateAnswer;

public class XniBaudRateRequest extends AbstractMessageOutgoing<XniBaudRateAnswer> {

	public XniBaudRateRequest() {
		super(5000);
	}

	@Override
	public int[] marshall() throws MessageException {
		// The rates map to codes 1 to 4 in ascending order; for example, 57600 gives { 0xf2, 0x02,
		// 0x03 }. The default branch covers 0, the only other value the setter accepts.
		switch (this.baudRate) {
		case 19200:
			return new int[] { 0xf2, 0x02, 0x01 };
		case 38400:
			return new int[] { 0xf2, 0x02, 0x02 };
		case 57600:
			return new int[] { 0xf2, 0x02, 0x03 };
		case 115200:
			return new int[] { 0xf2, 0x02, 0x04 };
		default:
			return new int[] { 0xf2, 0x02, 0x00 };
		}
	}

	@Override
	public String toString() {
		if (this.baudRate == 0)
			return "(1.5.6)  XNCS Determing Baud Rate for the LI101";
		else
			return String.format("(1.5.6)  XNCS Changing Baud Rate for the LI101 to %d", this.baudRate);
	}

	private int baudRate = 0;

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) throws MessageException {
		if (baudRate == 0 || baudRate == 19200 || baudRate == 38400 || baudRate == 57600 || baudRate == 115200) {
			this.baudRate = baudRate;
		} else
			throw new MessageException("Invalid baud rate [0,19200,38400,57600,115200]");
	}
}
