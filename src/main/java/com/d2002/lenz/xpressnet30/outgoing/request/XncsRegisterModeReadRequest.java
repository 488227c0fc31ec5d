/*
 * Builds the three-value register-mode read request: 0x22, 0x11 and the register number.
 * setRegister accepts only 1–8, but the field starts at 0, so setRegister is expected before
 * marshall.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 *  Xpressnet (2.2.7) XNCS Register Mode Read Request
 * ----
 */
public class XncsRegisterModeReadRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	public XncsRegisterModeReadRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[3];									
		
		bytes[0] = 0x22;											//34 Byte
		bytes[1] = 0x11;											//17 Byte
		// The register number is sent directly with no offset, so register 5 goes out as 5.
		bytes[2] = register;
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.7) XNCS Register Mode Read Request REG=%d ", getRegister());
	}

	private int register = 0;

	public int getRegister() {
		return register;
	}
	
	public void setRegister(int register) throws MessageException {
		MessageException.validateRange(register, 1, 8);
		
		this.register = register;
	}
}
