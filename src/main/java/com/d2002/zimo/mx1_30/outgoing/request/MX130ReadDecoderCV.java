/*
 * Builds an MX1 instruction 19 request that reads one decoder CV. The payload is the two
 * locomotive address bytes followed by the CV index split with Misc.MSB and Misc.LSB. It uses the
 * same instruction number as MX130SetDecoderCV, but has no value byte. Both expect an
 * MX130ReadSetDecoderCVL2Answer, whose unmarshall reads the address, CV index and value from the
 * data form of the answer.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessageWithL2Answer;
import com.d2002.zimo.mx1_30.incoming.answer.level2.MX130ReadSetDecoderCVL2Answer;

public class MX130ReadDecoderCV extends MX130RequestMessageWithL2Answer<MX130L1AnswerWithErrorCodeMessage, MX130ReadSetDecoderCVL2Answer>
{
	public MX130ReadDecoderCV()
	{
		// Passes 30000 as the last constructor argument, where MX130SetDecoderCV passes 5000.
		super(EMX130InstructionType.MX1, 19, false, 5000, 30000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		return completeMarshall(new int[] { Misc.MSB(locomotiveAddress) + 0x80, Misc.LSB(locomotiveAddress), Misc.MSB(CVIndex), Misc.LSB(CVIndex) });
	}

	@Override
	public String toString()
	{
		return String.format("%s Read decoder CV @=%s, CV=%d", super.toString(), getLocomotiveAddress(), getCVIndex());
	}

	private int locomotiveAddress = 3;
	private int CVIndex = 0;

	public DCCAddress getLocomotiveAddress()
	{
		try
		{
			return MX130Helper.convertLocomotiveAddress(locomotiveAddress);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void setLocomotiveAddress(DCCAddress address) throws MessageException
	{
		locomotiveAddress = MX130Helper.convertLocomotiveAddress(address);
	}

	public int getCVIndex()
	{
		return CVIndex;
	}

	public void setCVIndex(int cVIndex)
	{
		CVIndex = cVIndex;
	}

}
