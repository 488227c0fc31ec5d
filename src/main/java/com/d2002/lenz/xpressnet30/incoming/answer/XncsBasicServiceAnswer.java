package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Exception;
import com.d2002.misc.Misc;

/**
 * Base of the answer chain. Subclasses test their own frames first and delegate here, where the
 * error frames shared by every answer are thrown as XN3Exception.
 */
public class XncsBasicServiceAnswer extends AbstractMessageIncoming {

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		// Each error frame is matched on both of its first two bytes with a full mask.
		if(Misc.compareArray(bytes, new int[]{0x01,0x01}, new int[]{0xFF,0xFF})) {
			//Error occurred between the interfaces and the PC (Timeout during data communication with PC) 
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.xniIO);
		} else if(Misc.compareArray(bytes, new int[]{0x01,0x02}, new int[]{0xFF,0xFF})) {
			//Error occurred between the interfaces and the command station (Timeout during data communication with command station) 
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsIO);
		} else if(Misc.compareArray(bytes, new int[]{0x01,0x03}, new int[]{0xFF,0xFF})) {
			//Unknown communications error (command station addressed interface with request for acknowledgement)
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.commError);
		} else if(Misc.compareArray(bytes, new int[]{0x61,0x80}, new int[]{0xFF,0xFF})) {
			//Transfer Errors
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.transfertError);
		} else if(Misc.compareArray(bytes, new int[]{0x61,0x81}, new int[]{0xFF,0xFF})) {
			//Command station busy
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsBusy);
		} else if(Misc.compareArray(bytes, new int[]{0x61,0x82}, new int[]{0xFF,0xFF})) {
			//Instruction not supported by command station 
			throw new XN3Exception(XN3Exception.eXn3ExceptionType.notSupported);
		}
		// null means the frame matched none of the known patterns. Callers must handle it as
		// unrecognised.
		return null;
	}

}
