/*
 * Builds the five-value speed and direction message for one locomotive from a stored
 * DCCSpeedAndDirection. marshall turns the speed-step mode into the low bits of the second value
 * and packs the direction and the NMRA speed value into the last one. The address is kept in
 * system form through XN3Helper. Before any setter is called, the message targets address 3 with
 * the value from DCCSpeedAndDirection.buildDefault().
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;
import com.d2002.misc.Misc;

/**
 * ----
 * Xpressnet 2.2.20.3 XNCS Locomotive Speed And Direction Operations
 * ----
 */
public class XncsLocomotiveSpeedAndDirectionOperations extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	private int locomotiveAddress = 3;
	private DCCSpeedAndDirection speedAndDirection = DCCSpeedAndDirection.buildDefault();
	
	public XncsLocomotiveSpeedAndDirectionOperations() {

		super(5000L);
		
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[5];		
		
		// Each of the four listed modes replaces this starting value with 0–3, and any other mode
		// leaves it unchanged.
		int speedCode = 0b10000;
		switch (speedAndDirection.getMode()) {
			case STEP14:	speedCode = 0b0000;		break;
			case STEP27:	speedCode = 0b0001;		break;
			case STEP28:	speedCode = 0b0010;		break;
			case STEP128:	speedCode = 0b0011;		break;
			default:								break;
		}
		
		// Forward sets bit 7 and the NMRA value fills the lower bits. For example, forward with
		// NMRA value 5 gives 0x85, and any other direction with the same value gives 0x05.
		int sa = (speedAndDirection.getDirection().equals(EDCCDirection.FORWARD) ? 0b10000000 : 0b0) +
				 speedAndDirection.getNmraValue();
		
		bytes[0] = 0xE4;								// E4  228 ( 0xE4 ) DCC loco ( 0xE0  )  
		// For the four listed modes this gives 0x10 for 14 steps, 0x11 for 27, 0x12 for 28 and
		// 0x13 for 128.
		bytes[1] = 0b00010000 + speedCode;				// 16-19
		bytes[2] = Misc.MSB(locomotiveAddress);
		bytes[3] = Misc.LSB(locomotiveAddress);
		bytes[4] = sa;
		
		return bytes;
	}
	
	
	@Override
	public String toString() {
		return String.format("(2.2.20.3) XNCS Locomotive Speed And Direction Operations @=%s Speed=%s", getLocomotiveAddress(), getSpeedAndDirection());
	}
	
	public DCCAddress getLocomotiveAddress() {
		try {
			// A failed conversion yields null, which toString then prints.
			return XN3Helper.toDCCAddress(locomotiveAddress);
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setLocomotiveAddress(DCCAddress address) throws MessageException {
		locomotiveAddress = XN3Helper.toSystemAddress(address);
	}
	
	public DCCSpeedAndDirection getSpeedAndDirection() {
		return speedAndDirection;
	}
	
	/**
	 * The object is stored by reference with no check. marshall reads its mode, direction and NMRA
	 * value when it is called, so the object must not be null by then.
	 */
	public void setSpeedAndDirection(DCCSpeedAndDirection speedAndDirection) {
		this.speedAndDirection = speedAndDirection;
	}
	
}
