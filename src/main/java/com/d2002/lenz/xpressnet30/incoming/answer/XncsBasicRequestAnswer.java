package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Exception;
import com.d2002.misc.Misc;

/**
 * Adds the no-timeslot check to the service-level error checks. Answers that extend this class get
 * both.
 */
public class XncsBasicRequestAnswer extends XncsBasicServiceAnswer {

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		if(Misc.compareArray(bytes, new int[]{0x01,0x05}, new int[]{0xFF,0xFF})) {
			//PC aware that the Command Station is no longer providing the LI100 a timeslot for communication
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.noTimeslot);
		} else {
			// Frames that are not 0x01 0x05 are checked against the common service error frames.
			return super.unmarshall(command, bytes);
		}
	}

}
