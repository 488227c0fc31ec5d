/*
 * Builds the four-value register-mode write request: 0x23, 0x12, the register number and the value
 * to store. The setters enforce register 1–8 and value 0–255. The register field starts at 0, so
 * setRegister is expected before marshall. toString prints the same 2.2.12 label that the
 * direct-mode write request uses.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsBasicOperationAnswer;

/**
 * ----
 * Xpressnet 2.2.12
 * ----
 */
public class XncsRegisterModeWriteRequest extends AbstractMessageOutgoing<XncsBasicOperationAnswer>{

	public XncsRegisterModeWriteRequest() {
		super(5000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[4];									

		bytes[0] = 0x23;											//35 Byte
		bytes[1] = 0x12;
		// Sent unchanged, with no & 0xFF mask like the CV write requests use, since 1–8 already
		// fits in a byte.
		bytes[2] = register;										//Register address
		bytes[3] = cvValue;
		return bytes;
	}
	
	@Override
	public String toString() {
		return String.format("(2.2.12) XNCS Register Mode write request REG=%d Value=%d", getRegister(), getCVValue());
	}

	private int register = 0;

	public int getRegister() {
		return register;
	}
	
	public void setRegister(int register) throws MessageException {
		MessageException.validateRange(register, 1, 8);
		
		this.register = register;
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
