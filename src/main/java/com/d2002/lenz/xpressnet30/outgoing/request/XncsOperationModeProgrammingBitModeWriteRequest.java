/*
 * Builds the seven-value operation-mode message that sets or clears one bit of a CV in a
 * locomotive. It sends 0xE6 and 0x30, the two address parts, two values carrying the CV number,
 * and one value carrying the bit's value and position. CV numbers are sent zero-based. All the bit
 * settings are range-checked by their setters, so marshall combines them without checks. The
 * address goes through XN3Helper like the other locomotive requests.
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
 * Xpressnet 2.2.23.2 XNCS  Operation Mode Programming Bit Mode Write Request
 * ----
 */
public class XncsOperationModeProgrammingBitModeWriteRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsOperationModeProgrammingBitModeWriteRequest() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[7];
		
		bytes[0] = 0xE6;			//230 Byte
		bytes[1] = 0x30;
		bytes[2] = Misc.MSB(locomotiveAddress);		//LA - locomotive address
		bytes[3] = Misc.LSB(locomotiveAddress);
		// The CV is sent minus one, so CV 1 becomes 0. The high part of that number is added to
		// 0xE8, which marks bit mode where the byte-mode request uses 0xEC.
		bytes[4] = 0xE8 + Misc.MSB(cvNumber - 1);	//CV high bits
		bytes[5] = Misc.LSB(cvNumber - 1);			//CV low byte
		// The value is 0xF0, plus 0x08 when the bit is to be set, plus the position 0–7. For
		// example, setting bit 3 gives 0xFB and clearing it gives 0xF3.
		bytes[6] = 0xF0 + (bitRaised ? 0x08 : 0) + bitPosition;
		
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.23.2) XNCS  Operation Mode Programming Bit Mode Write Request @=%s CV=%d Bit=%d Value=%d", getLocomotiveAddress(),
				getCVNumber(), getBitPosition(), isBitRaised() ? 1 : 0);
	}

	/**
	 * value as XNCS requires it
	 */
	private int locomotiveAddress = 3;
	
	public DCCAddress getLocomotiveAddress() {
		try {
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
		// CV numbers run from 1 to 1024. The field has no initializer and starts at 0, below this
		// range, so setCVNumber is expected before marshall.
		MessageException.validateRange(cvNumber, 1, 1024);
		
		this.cvNumber = cvNumber;
	}
	
	/**
	 * Bit position 
	 */
	private int bitPosition = 0;
	
	public int getBitPosition() {
		return bitPosition;
	}
	
	public void setBitPosition(int bitPosition) throws MessageException {
		// Positions 0–7 fit in the three low bits, so adding them to 0xF0 never reaches the 0x08
		// set flag.
		MessageException.validateRange(bitPosition, 0, 7);
		
		this.bitPosition = bitPosition;
	}
	
	/**
	 * Whether to set the bit or not
	 */
	private boolean bitRaised = false;
	
	public boolean isBitRaised() {
		return bitRaised;
	}
	
	public void setBitRaised(boolean bitRaised) {
		this.bitRaised = bitRaised;
	}
}
