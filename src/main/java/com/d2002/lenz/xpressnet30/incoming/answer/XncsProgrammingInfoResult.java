/*
 * Parses service-mode programming replies. Status frames 0x61 0x1X are always turned into
 * exceptions. Frames 0x63 0x10 and 0x63 0x14 yield a CV number and value for register/paged mode
 * and direct mode respectively. All other frames go to the basic service error checks; because
 * this class extends the service answer directly, there is no noTimeslot check.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Exception;
import com.d2002.misc.Misc;

public class XncsProgrammingInfoResult extends XncsBasicServiceAnswer {

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		//Programming status responses
		if(Misc.compareArray(bytes, new int[]{0x61,0x10}, new int[]{0xFF,0xF0})) {
			switch(bytes[1]) {
			case 0x1F:
				throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsBusy);
			case 0x11:
				throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsReady);
			case 0x12:
				throw new XN3Exception(XN3Exception.eXn3ExceptionType.shortCircuit);
			case 0x13:
				throw new XN3Exception(XN3Exception.eXn3ExceptionType.dataByteNotFound);
			default:
				throw new MessageException("Unknown CV read result");
			}
		} 
		
		//2.1.5.5 Response XNCS Service Mode Response: Register and Paged Mode
		else if (Misc.compareArray(bytes, new int[] { 0x63, 0x10, 0xFF, 0xFF }, new int[] { 0xFF, 0xFF, 0x00, 0x00 })) {
			//(CV)
			directMode = false;
			CVNumber = bytes[2];
			// A CV byte of 0 is mapped to CV 256, so CVs 1..256 fit in one byte; for example, 0x63
			// 0x10 0x00 0x2A gives CV 256 with value 42.
			if (CVNumber == 0) {
				CVNumber = 256;
			}
			//(DATA)
			CVValue = bytes[3];
			return String.format("(2.1.5.5) XNCS Service Mode Response For Register And Paged Mode CV=%d Value=%d",
					getCVNumber(),getCVValue());
		} 
		
		//2.1.5.6 Response XNCS Service Mode Response: Direct Mode
		else if (Misc.compareArray(bytes, new int[] { 0x63, 0x14, 0xFF, 0xFF }, new int[] { 0xFF, 0xFF, 0x00, 0x00 })) {
			//(CV)
			directMode = true;
			CVNumber = bytes[2];
			if (CVNumber == 0) {
				CVNumber = 256;
			}
			CVValue = bytes[3];
			return String.format("(2.1.5.6) XNCS Service Mode Response For Direct Mode CV=%d Value=%d",
					getCVNumber(),getCVValue());
		}
		
		return super.unmarshall(command, bytes);
	}

	/**
	 * These fields keep the values from the last matched response and are not reset when a later
	 * frame throws or falls through.
	 */
	private boolean directMode = false;	
	private int CVNumber=0;
	private int CVValue=0;

	public boolean IsDirectMode() {
		return directMode;
	}

	public int getCVNumber() {
		return CVNumber;
	}

	public int getCVValue() {
		return CVValue;
	}

}
