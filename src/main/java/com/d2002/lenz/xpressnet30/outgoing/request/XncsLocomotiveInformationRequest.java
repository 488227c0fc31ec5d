/*
 * Builds the four-value request for a locomotive's information: 0xE3, a zero, and the high and low
 * parts of the address. setLocomotiveAddress stores the address in system form via XN3Helper, and
 * it is converted back to a DCCAddress for getLocomotiveAddress and toString. The request is typed
 * with XncsLocomotiveInformation rather than the basic operation answer used by the write and
 * drive requests.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsLocomotiveInformation;
import com.d2002.misc.Misc;

/**
 * (2.2.19.3) XNCS Locomotive Information Request
 */
public class XncsLocomotiveInformationRequest extends AbstractMessageOutgoing<XncsLocomotiveInformation>{

	public XncsLocomotiveInformationRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[4];									
		
		bytes[0] = 0xE3;								//E3  227 ( 0xE3 ) DCC loco ( 0xE0  )  
		// The second value is a constant zero, so only the address changes from one message to the
		// next.
		bytes[1] = 0;									//0 Byte
		bytes[2] = Misc.MSB(locomotiveAddress);
		bytes[3] = Misc.LSB(locomotiveAddress);
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.19.3) XNCS Locomotive Information Request @=%s", getLocomotiveAddress());
	}

	/**
	 * value as XNCS requires it
	 */
	private int locomotiveAddress = 3;
	
	public DCCAddress getLocomotiveAddress() {
		try {
			// Returns null instead of throwing when the stored value cannot be converted.
			return XN3Helper.toDCCAddress(locomotiveAddress);
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setLocomotiveAddress(DCCAddress address) throws MessageException {
		// If the conversion throws, the previous address, 3 by default, is kept.
		locomotiveAddress = XN3Helper.toSystemAddress(address);
	}
	
}
