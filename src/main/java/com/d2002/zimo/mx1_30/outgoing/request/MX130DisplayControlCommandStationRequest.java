/*
 * Builds an MX1 instruction 18 request that sends a text string together with a position from 0 to
 * 31. The payload is the byte 5, then the position, then the message's bytes.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130DisplayControlCommandStationRequest extends MX130RequestMessage<MX130L1AnswerWithErrorCodeMessage>
{
	public MX130DisplayControlCommandStationRequest(String msg)
	{
		super(EMX130InstructionType.MX1, 18, true, 5000);
		this.message = msg;
	}

	@Override
	public int[] marshall() throws MessageException
	{
		// A null message is replaced by an empty string and stored, so getMessage returns "" after
		// the first marshall. The payload is then just {5, position}.
		if (message == null)
			message = "";

		// getBytes uses the platform default charset, so a non-ASCII character can encode to more
		// than one byte.
		return completeMarshall(MX130Helper.concat(new int[] { 5, position }, MX130Helper.convert(Misc.Nz(message, "").getBytes())));
	}

	@Override
	public String toString()
	{
		return String.format("%s Display Control Command Station Request ", super.toString());
	}

	private String message = null;

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	private int position = 0;

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position) throws MessageException
	{
		// Throws MessageException for values outside 0..31, leaving the stored position unchanged;
		// the constructor never sets it, so it stays 0 unless set here.
		MessageException.validateRange(position, 0, 31);
		this.position = position;
	}
}
