/*
 * Adds one case to the answer parser chain: a frame matching 0x01 0x04 under a full mask returns
 * an "operation performed" text. Every other frame goes on to the request and service checks,
 * which either throw an Xpressnet3 error or return null.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

public class XncsBasicOperationAnswer extends XncsBasicRequestAnswer {

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		if(Misc.compareArray(bytes, new int[]{0x01,0x04}, new int[]{0xFF,0xFF})) {
			return "(1.5.2.4) XNCS Operation performed";
		} else {
			return super.unmarshall(command, bytes);
		}
	}

}
