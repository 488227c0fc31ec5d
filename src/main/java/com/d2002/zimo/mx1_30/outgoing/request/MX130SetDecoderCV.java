/*
 * Builds an MX1 instruction 19 request that writes one decoder CV. The payload is two locomotive
 * address bytes, two CV index bytes from Misc.MSB and Misc.LSB, and the value byte. It shares
 * instruction 19 and the MX130ReadSetDecoderCVL2Answer answer type with MX130ReadDecoderCV, which
 * sends the same bytes without the value.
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

public class MX130SetDecoderCV extends MX130RequestMessageWithL2Answer<MX130L1AnswerWithErrorCodeMessage, MX130ReadSetDecoderCVL2Answer>
{
	public MX130SetDecoderCV()
	{
		// Uses 5000 for both final arguments, where MX130ReadDecoderCV uses 30000 for the last.
		super(EMX130InstructionType.MX1, 19, false, 5000, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		// CVValue goes into the payload as given, with no masking, unlike the function bytes of
		// the loco requests.
		return completeMarshall(new int[] { Misc.MSB(locomotiveAddress) + 0x80, Misc.LSB(locomotiveAddress), Misc.MSB(CVIndex), Misc.LSB(CVIndex), CVValue });
	}

	@Override
	public String toString()
	{
		return String.format("%s Set decoder CV @=%s, CV=%d, value=%d", super.toString(), getLocomotiveAddress(), getCVIndex(), getCVValue());
	}

	private int locomotiveAddress = 3;
	private int CVIndex = 0;
	private int CVValue = 0;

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

	public int getCVValue()
	{
		return CVValue;
	}

	public void setCVValue(int cVValue)
	{
		CVValue = cVValue;
	}

}
