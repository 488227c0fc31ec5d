/*
 * Builds the three-value message that asks for a direct-mode read of one CV. marshall emits the
 * fixed pair 0x22, 0x15 followed by the number held in cvNumber. The field starts at 1, so
 * setCVNumber has to be called before marshall to read any other CV.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 * Xpressnet 2.2.8
 * ----
 */
public class XncsDirectModeCVReadRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	public XncsDirectModeCVReadRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		// A new array is built on each call, so a caller can change the result without affecting
		// later messages.
		int [] bytes = new int[3];									

		bytes[0] = 0x22;											//34 Byte
		bytes[1] = 0x15;											//21 Byte
		bytes[2] = cvNumber;
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.8) XNCS Direct Mode CV Read Request CV=%d", getCVNumber());
	}
	
	/**
	 *  Number 1 - 256
	 */
	private int cvNumber = 1;

	public int getCVNumber() {
		return cvNumber;
	}
	
	/**
	 *  Number 1 - 256
	 * @param cvNumber
	 * @throws MessageException 
	 */
	public void setCVNumber(int cvNumber) throws MessageException {
		// Numbers outside 1–256 are rejected before they are stored, and the field starts at 1, so
		// marshall never sees a number below 1.
		MessageException.validateRange(cvNumber, 1, 256);
		
		this.cvNumber = cvNumber;
	}
	
}
