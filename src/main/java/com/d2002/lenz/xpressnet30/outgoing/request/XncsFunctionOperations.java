/*
 * Builds the five-value function message for one locomotive: 0xE4, a group identifier, the two
 * address parts and a bit mask of function states. The group stored by setGroup decides both the
 * second value and how many bits setFunction accepts. So setGroup has to be called before
 * setFunction, and changing the group afterwards does not re-check a mask that is already stored.
 * The address is held in system form and converted through XN3Helper.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;
import com.d2002.misc.Misc;

/**
 * (2.2.20.4) XNCS Function Operations
 * 
 * This block of messages operates the functions of SW models for DCC
 */
public class XncsFunctionOperations extends AbstractMessageOutgoing<XncsBasicOperationAnswer> {

	public XncsFunctionOperations() {
		super(5000L);
	}

	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[5];
		
		bytes[0] = 0xE4;			//228 Byte
		// Groups 0, 1 and 2 give 0x20, 0x21 and 0x22.
		bytes[1] = 0x20 + group;	//32-34 ( def 32 )
		bytes[2] = Misc.MSB(locomotiveAddress);
		bytes[3] = Misc.LSB(locomotiveAddress);
		bytes[4] = functions;
		return bytes;
	}
	
	@Override
	public String toString() {
		// The mask is printed as two hex digits, so a mask of 5 shows as 05.
		return String.format("(2.2.20.4) XNCS Locomotive Function Operations @=%s Group=%d Functions=%02x", getLocomotiveAddress(), getGroup(), getFunctions());
	}

	/**
	 * value as XNCS requires it
	 */
	private int locomotiveAddress = 3;
	
	public DCCAddress getLocomotiveAddress() {
		try {
			// A failed conversion is reported as null rather than thrown, and toString prints that
			// null.
			return XN3Helper.toDCCAddress(locomotiveAddress);
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setLocomotiveAddress(DCCAddress address) throws MessageException {
		locomotiveAddress = XN3Helper.toSystemAddress(address);
	}
	

	/**
	 * 
	 * 0: Functions Fun 0, 1-4
	 * 1: Functions Fun 5-8
	 * 2: Functions Fun 9-12
	 */
	private int group = 0;
	
	public int getGroup() {
		return group;
	}
	
	public void setGroup(int group) throws MessageException {
		MessageException.validateRange(group, 0, 2);
		
		this.group = group;
	}
	
	/**
	 * Bit mask of the group's functions (group 0: 5 bits, groups 1 and 2: 4 bits)
	 */
	private int functions = 0;
	
	public int getFunctions() {
		return functions;
	}
	
	/**
	 * The limit depends on the group already stored: group 0 allows 0–31 (five bits), and groups 1
	 * and 2 allow 0–15 (four bits). For example, a mask of 20 is accepted in group 0 but rejected
	 * in group 1.
	 */
	public void setFunction(int functions) throws MessageException {
		switch (group) {
		case 0:
			
			MessageException.validateRange(functions, 0, 31);
			
			break;
			
		case 1:
			
			MessageException.validateRange(functions, 0, 15);
			
			break;

		case 2:

			MessageException.validateRange(functions, 0, 15);
			
			break;

		// setGroup keeps the group within 0–2 and the field starts at 0, so this branch is not
		// reached through the setters.
		default:

			break;
		}
		
		this.functions = functions;
	}
}
