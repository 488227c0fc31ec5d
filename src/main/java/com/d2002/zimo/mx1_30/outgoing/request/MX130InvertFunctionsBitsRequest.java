/*
 * Builds an MX1 instruction 4 request carrying a locomotive address, the function bits F0–F12 and
 * a signal-speed override flag. marshall packs these into five payload bytes: two address bytes, a
 * flags byte holding F0 and the override, then two bytes for F1–F12.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130LocoControlL1Answer;

public class MX130InvertFunctionsBitsRequest extends MX130RequestMessage<MX130LocoControlL1Answer>
{
	public MX130InvertFunctionsBitsRequest()
	{
		super(EMX130InstructionType.MX1, 4, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		// The flag bits do not overlap (0x03, 0x10, 0x80), so adding them works like OR. With the
		// override on and F0 set, the byte is 3+0x80+0x10 = 0x93.
		int byte5 = 3;
		byte5 += (overrideSignalSpeed) ? 0x80 : 0;
		byte5 += (Misc.Bit(function, 0)) ? 0x10 : 0;

		// F1–F8 go into one byte and F9–F12 into the low four bits of the next, and bits above 12
		// are dropped. For example, function 0x1003 (F0, F1, F12) gives 0x01 and 8, with F0
		// carried in byte5.
		return completeMarshall(new int[] { Misc.MSB(locomotiveAddress) + 0x80, Misc.LSB(locomotiveAddress), byte5, (function >> 1) & 0xff, (function >> 9) & 0x0f });
	}

	@Override
	public String toString()
	{
		return String.format("%s Invert Functions Bits request @=%s, F=%s, MAN=%b", super.toString(), getLocomotiveAddress(), Integer.toBinaryString(function),
				overrideSignalSpeed);
	}

	private int locomotiveAddress = 3;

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

	// bit 0: F0 (lamp)
	// bit 1: F1
	// bit 2: F2
	// bit 3: F3
	// bit 4: F4
	// bit 5: F5
	// bit 6: F6
	// bit 7: F7
	// bit 8: F8
	// bit 9: F9
	// bit 10: F10
	// bit 11: F11
	// bit 12: F12
	private int function = 0;
	private boolean overrideSignalSpeed;

	public int getFunction()
	{
		return function;
	}

	public void setFunction(int function)
	{
		this.function = function;
	}

	public boolean isOverrideSignalSpeed()
	{
		return overrideSignalSpeed;
	}

	public void setOverrideSignalSpeed(boolean overrideSignalSpeed)
	{
		this.overrideSignalSpeed = overrideSignalSpeed;
	}
}
