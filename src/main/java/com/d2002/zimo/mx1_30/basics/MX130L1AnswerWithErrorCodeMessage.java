/*
 * Layer-1 answer whose fifth byte is an error code. A known nonzero code is thrown as
 * MX130Exception. Code 0 returns an acknowledgement text. Anything else falls back to the parent's
 * unmarshall.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Exception;
import com.d2002.zimo.mx1_30.MX130Helper;

public class MX130L1AnswerWithErrorCodeMessage extends MX130L1AnswerMessage {
	
	@Override
	public String unmarshall(MX130RequestMessage command, int[] bytes) throws MessageException {
		
		for (MX130Exception.EMX1ExceptionType ex : MX130Exception.EMX1ExceptionType.values())
		{
			// super.compareMessage skips this class's override, so the fifth byte must equal the
			// type's code exactly under mask 0xFF.
			if (super.compareMessage(command.getInstructionType(), command.getInstructionCode(), command, bytes, new int[] {ex.getErrorCode()}, new int[] { 0xFF }))
			{
				// Recorded before throwing, so getErrorCode still shows the code; for example, a
				// fifth byte of 4 throws ERR_BUSY.
				this.errorCode =  bytes[4];
				throw new MX130Exception(ex);
			}
		}
		// Error code 0 acknowledges the request.
		if (compareMessage(command.getInstructionType(), command.getInstructionCode(), command, bytes, new int[0], new int[0]))
			return "Acknowledged without error";
		// Reached when the header does not match, or the fifth byte is neither a known code nor 0.
		return super.unmarshall(command, bytes);
	}

	@Override
	protected boolean compareMessage(EMX130InstructionType requiredInstructionType, int requiredInstructionCode, MX130RequestMessage msg, int[] bytes, int[] pattern, int[] mask) throws MessageException
	{
		// Adds an exact-match zero at the fifth byte, so a call with empty pattern and mask
		// matches only error code 0, which is then recorded.
		boolean match =  super.compareMessage(requiredInstructionType, requiredInstructionCode, msg, bytes, MX130Helper.concat(new int[] {0}, pattern), MX130Helper.concat(new int[] {0xFF}, mask));
		if (match)
		{
			this.errorCode = 0;
		}
		return match;
	}


	/**
	 * Stays -1 until an answer has been read.
	 */
	private int errorCode = -1;
	
	public int getErrorCode() {
		return errorCode;
	}
}
