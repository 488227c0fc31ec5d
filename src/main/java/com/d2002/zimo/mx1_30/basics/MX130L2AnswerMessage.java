/*
 * Layer-2 answer from the command station. The frame is matched against a REPLYL2 header from CS
 * and then checked against the request. The fourth byte holds the sequence id of the request being
 * answered. unmarshall only delegates to the parent.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageOriginator;
import com.d2002.zimo.mx1_30.EMX130MessageType;
import com.d2002.zimo.mx1_30.MX130Helper;

/** Layer 2 answer */
public class MX130L2AnswerMessage<REQUEST extends MX130RequestMessage> extends MX130MessageIncoming<REQUEST> {

	@Override
	public String unmarshall(MX130RequestMessage command, int[] bytes) throws MessageException {
		return super.unmarshall(command, bytes);		
	}

	protected boolean compareMessage(EMX130InstructionType requiredInstructionType, int requiredInstructionCode, MX130RequestMessage msg, int[] bytes, int[] pattern, int[] mask) throws MessageException
	{
		// The prepended zero pattern and mask bytes keep the fourth byte out of the masked
		// comparison; that byte is checked on its own below.
		boolean match =  super.compareMessage(EMX130MessageType.REPLYL2, EMX130MessageOriginator.CS, requiredInstructionType, requiredInstructionCode, bytes, MX130Helper.concat(new int[] {0}, pattern), MX130Helper.concat(new int[] {0}, mask));
		if (match)
		{
			// Stored only on a match. A wrong id, type or code throws a MessageException rather
			// than returning false, so a mismatched layer-2 reply surfaces as an error.
			this.answeredSequenceID = bytes[3];
			if (this.answeredSequenceID != msg.getSequenceID())
				 throw new MessageException(String.format("%s Invalid answer sequence id %d instead of %d", super.toString(), this.answeredSequenceID, msg.getSequenceID()));
			// Compares the values used for header matching with the request's own, so callers must
			// pass the request's type and code.
			if (!requiredInstructionType.equals(msg.getInstructionType()))
				throw new MessageException(String.format("%s Invalid answer instruction type %s instead of %s", super.toString(), requiredInstructionType, msg.getInstructionType()));
			if (requiredInstructionCode != msg.getInstructionCode())
				throw new MessageException(String.format("%s Invalid answer instruction code %d instead of %d", super.toString(), requiredInstructionCode, msg.getInstructionCode()));
		}
		return match;
	}
	
	/**
	 * Stays -1 until a matching answer has been read.
	 */
	private int answeredSequenceID = -1;
	
	public int getAnsweredSequenceID() {
		return answeredSequenceID;
	}
	
	@Override
	public String toString()
	{		
		return String.format("[%d] %s", getAnsweredSequenceID(), super.toString());
	}

}
