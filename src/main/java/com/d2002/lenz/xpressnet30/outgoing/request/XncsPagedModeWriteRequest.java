/*
 * Builds the four-value paged-mode write request: the fixed pair 0x23, 0x17, then the CV number
 * and the value. Its layout follows the direct-mode write request apart from the second value.
 * Both fields are checked by their setters, so marshall writes them without checks.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 * Xpressnet 2.2.13
 * ----
 */
public class XncsPagedModeWriteRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	public XncsPagedModeWriteRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[4];									

		bytes[0] = 0x23;											//35 Byte
		bytes[1] = 0x17;
		// Only the low eight bits are kept, so CV 256 goes out as 0 and CV 1–255 go out unchanged.
		bytes[2] = cvNumber & 0xFF;									//Register address
		bytes[3] = cvValue;
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.13) XNCS Paged Mode write request CV=%d Value=%d", getCVNumber(), getCVValue());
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
		MessageException.validateRange(cvNumber, 1, 256);
		
		this.cvNumber = cvNumber;
	}
	
	private int cvValue = 0;
	
	public int getCVValue() {
		return cvValue;
	}
	
	public void setCVValue(int cvValue) throws MessageException {
		// The value must fit in one byte, 0–255.
		MessageException.validateRange(cvValue, 0, 255);
		
		this.cvValue = cvValue;
	}
}
