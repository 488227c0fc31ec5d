/*
 * Outgoing negative acknowledgement: a short PRIMARY MX1 frame with instruction code 1 and no
 * payload. It expects no answer, and getAnswer throws.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageType;

public class MX130NegativeAcknowledgement extends MX130MessageOutgoing {

	public MX130NegativeAcknowledgement()
	{
		super(EMX130MessageType.PRIMARY, EMX130InstructionType.MX1, 0x01, false, 5000);
	}
	
	@Override
	public int[] marshall() throws MessageException {		
		// The null payload becomes empty, so only the header with its new sequence id is sent.
		return completeMarshall(null);
	}

	@Override
	public String toString()
	{		
		return super.toString() + " Negative Acknowledgement";
	}
	
	@Override
	public AbstractMessageIncoming getAnswer() {		
		throw new RuntimeException("MX130NegativeAcknowledgement does not support answer");
	}
	
}
