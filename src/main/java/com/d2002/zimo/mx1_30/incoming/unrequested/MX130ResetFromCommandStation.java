/*
 * Recognises an unrequested reset message sent by the command station and turns it into a short
 * log text. Any message that does not match is handed on to the superclass unmarshall.
 */
package com.d2002.zimo.mx1_30.incoming.unrequested;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageOriginator;
import com.d2002.zimo.mx1_30.EMX130MessageType;
import com.d2002.zimo.mx1_30.basics.MX130MessageIncoming;
import com.d2002.zimo.mx1_30.basics.MX130MessageOutgoing;

public class MX130ResetFromCommandStation extends MX130MessageIncoming
{
	@Override
	public String unmarshall(MX130MessageOutgoing command, int[] bytes) throws MessageException
	{
		// The match requires a PRIMARY-type message originated by CS, with MX1 instruction 0.
		if (super.compareMessage(EMX130MessageType.PRIMARY, EMX130MessageOriginator.CS, EMX130InstructionType.MX1, 0, bytes, new int[0], new int[0]))
			return "Reset request from CS";

		return super.unmarshall(command, bytes);
	}
}
