/*
 * Builds the MX1 instruction 0 reset request sent from the PC side. It has no fields and passes
 * null to completeMarshall as its payload.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130ResetFromPC extends MX130RequestMessage<MX130L1AnswerWithErrorCodeMessage>
{
	public MX130ResetFromPC()
	{
		super(EMX130InstructionType.MX1, 0, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		return completeMarshall(null);
	}

	@Override
	public String toString()
	{
		return super.toString() + " Reset reqest from PC";
	}
}
