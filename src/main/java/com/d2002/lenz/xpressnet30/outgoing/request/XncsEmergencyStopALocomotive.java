/*
 * Builds the three-value emergency stop for a single locomotive: the command 0x92 followed by the
 * two parts of its address. The address is kept in the system form produced by
 * XN3Helper.toSystemAddress. It is converted back to a DCCAddress only when it is read or printed
 * by toString.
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
 * Xpressnet (2.2.5.2) XNCS Emergency stop a locomotive
 * ----
 */
public class XncsEmergencyStopALocomotive extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsEmergencyStopALocomotive() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[3];
		
		bytes[0] = 0x92;	
		
		// The high part goes first and the low part second. Both come from the stored system-form
		// value, not from a DCCAddress.
		bytes[1] = Misc.MSB(locomotiveAddress);
		bytes[2] = Misc.LSB(locomotiveAddress);
		
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.5.2) XNCS Emergency stop a locomotive @=%s", getLocomotiveAddress());
	}

	/**
	 * value as XNCS requires it
	 */
	private int locomotiveAddress = 3;
	
	public DCCAddress getLocomotiveAddress() {
		try {
			// Any conversion failure is caught and reported as null, which toString then prints as
			// the address.
			return XN3Helper.toDCCAddress(locomotiveAddress);
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setLocomotiveAddress(DCCAddress address) throws MessageException {
		// If the conversion throws, the assignment is skipped and the previous address, 3 by
		// default, stays in place.
		locomotiveAddress = XN3Helper.toSystemAddress(address);
	}
	
}
