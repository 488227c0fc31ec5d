/*
 * Builds an MX1 instruction 8 request whose only payload is a locomotive address, split into two
 * bytes with 0x80 added to the first. The address is held as the int produced by MX130Helper and
 * converted back to a DCCAddress when read.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130QueryLocoMemoryL1Answer;

public class MX130QueryLocoMemoryRequest extends MX130RequestMessage<MX130QueryLocoMemoryL1Answer>
{
	public MX130QueryLocoMemoryRequest()
	{
		super(EMX130InstructionType.MX1, 8, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		return completeMarshall(new int[] { Misc.MSB(locomotiveAddress) + 0x80, Misc.LSB(locomotiveAddress) });
	}

	@Override
	public String toString()
	{
		return String.format("%s Query Loco Memory request @=%s", super.toString(), getLocomotiveAddress());
	}

	private int locomotiveAddress = 3;

	/**
	 * Returns null rather than throwing when the stored int cannot be converted, so toString then
	 * shows "@=null".
	 */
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
		// The conversion runs before the assignment, so a MessageException leaves the previous
		// address (3 by default) in place.
		locomotiveAddress = MX130Helper.convertLocomotiveAddress(address);
	}
}
