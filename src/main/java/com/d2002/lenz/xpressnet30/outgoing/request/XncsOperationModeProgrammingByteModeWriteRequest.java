/*
 * Builds the seven-value operation-mode message that writes a whole byte into one CV of a
 * locomotive. It sends 0xE6 and 0x30, the two address parts, two values carrying the zero-based CV
 * number, and the data byte. It matches the bit-mode request value for value except in two places:
 * the fifth value's base is 0xEC instead of 0xE8, and the last value is the raw CV value.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;
import com.d2002.misc.Misc;

/**
 * ----
 * Xpressnet 2.2.23.1 XNCS  Operation Mode Programming Byte Mode Write Request
 * ----
 */
public class XncsOperationModeProgrammingByteModeWriteRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsOperationModeProgrammingByteModeWriteRequest() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[7];
		
		bytes[0] = 0xE6;			//230 Byte
		bytes[1] = 0x30;
		bytes[2] = Misc.MSB(locomotiveAddress);		//LA - locomotive address
		bytes[3] = Misc.LSB(locomotiveAddress);
		// CV 1 is sent as 0, and the high part of the zero-based number is added to 0xEC, which
		// marks byte mode.
		bytes[4] = 0xEC + Misc.MSB(cvNumber - 1);	//CV high bits
		bytes[5] = Misc.LSB(cvNumber - 1);			//CV low byte
		// The value is written as is, because setCVValue keeps it within 0–255.
		bytes[6] = cvValue;
		
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.23.1) XNCS  Operation Mode Programming Byte Mode Write Request @=%s CV=%d Value=%d", getLocomotiveAddress(),
				getCVNumber(), getCVValue());
	}

	/**
	 * value as XNCS requires it
	 */
	private int locomotiveAddress = 3;
	
	public DCCAddress getLocomotiveAddress() {
		try {
			// Conversion failures are reported as null rather than thrown.
			return XN3Helper.toDCCAddress(locomotiveAddress);
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setLocomotiveAddress(DCCAddress address) throws MessageException {
		locomotiveAddress = XN3Helper.toSystemAddress(address);
	}
	
	/**
	 * CV register number
	 */
	private int cvNumber;
	
	public int getCVNumber() {
		return cvNumber;
	}

	public void setCVNumber(int cvNumber) throws MessageException {
		// Accepts 1–1024. The field starts at 0, so set it before marshall, which subtracts one
		// from it.
		MessageException.validateRange(cvNumber, 1, 1024);
		
		this.cvNumber = cvNumber;
	}
	
	private int cvValue = 0;
	
	public int getCVValue() {
		return cvValue;
	}
	
	public void setCVValue(int cvValue) throws MessageException {
		MessageException.validateRange(cvValue, 0, 255);
		
		this.cvValue = cvValue;
	}
}
