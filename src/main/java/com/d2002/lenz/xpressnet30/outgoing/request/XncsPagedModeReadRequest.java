/*
 * Builds the three-value paged-mode read request: the fixed pair 0x22, 0x14 followed by the CV
 * number. Its layout matches the direct-mode read request, and only the second value differs.
 * cvNumber starts at 1, and setCVNumber keeps it within 1–256.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 * Xpressnet 2.2.9
 * ----
 */
public class XncsPagedModeReadRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	public XncsPagedModeReadRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[3];									

		bytes[0] = 0x22;											//34 Byte
		bytes[1] = 0x14;											//20 Byte
		// The number is sent without the & 0xFF masking that the write requests apply.
		bytes[2] = cvNumber;
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.9) XNCS Paged Mode Read Request CV=%d ", getCVNumber());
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
		// Rejected numbers leave the stored one unchanged.
		MessageException.validateRange(cvNumber, 1, 256);
		
		this.cvNumber = cvNumber;
	}
}
