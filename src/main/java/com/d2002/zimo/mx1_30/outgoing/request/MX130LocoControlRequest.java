/*
 * Builds an MX1 instruction 3 request that sets a locomotive's speed, direction, speed-step mode
 * and functions F0–F12 in one message. marshall turns the fields into six payload bytes: two
 * address bytes, a speed byte, a flags byte, and two function bytes packed the same way as in
 * MX130InvertFunctionsBitsRequest.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130LocoControlL1Answer;

public class MX130LocoControlRequest extends MX130RequestMessage<MX130LocoControlL1Answer>
{
	private int locomotiveAddress = 3;
	/**
	 * Starts from DCCSpeedAndDirection.buildDefault(). If the setter stores null, marshall fails
	 * with a NullPointerException at the first call on it.
	 */
	private DCCSpeedAndDirection speedAndDirection = DCCSpeedAndDirection.buildDefault();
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

	public MX130LocoControlRequest()
	{
		super(EMX130InstructionType.MX1, 3, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		int byte5 = 0;
		// An emergency sends 0x80 in place of the numeric speed.
		if (speedAndDirection.isEmergency())
			byte5 = 0x80;
		else
			byte5 = speedAndDirection.getNumericValue();

		// The flag bits are disjoint (0x03, the 0x0C mode field, 0x10 for F0, 0x20 for reverse,
		// 0x80 for override), so each addition sets only its own bits. For example, reverse with
		// F0 on, STEP28 and no override gives 3+0x20+0x10+0x08 = 0x3B.
		int byte6 = 3;
		byte6 += (overrideSignalSpeed) ? 0x80 : 0;
		// Any direction other than FORWARD sets 0x20.
		byte6 += (speedAndDirection.getDirection().equals(EDCCDirection.FORWARD)) ? 0x00 : 0x20;
		byte6 += (Misc.Bit(function, 0)) ? 0x10 : 0;

		// STEP27 throws before any bytes are built. Every mode without its own case, not just one
		// value, falls into default and adds 0x0C.
		switch (speedAndDirection.getMode())
		{
			case STEP14:
				byte6 += 0x04;
				break;
			case STEP27:
				throw new MessageException("STEP 27 is not supported");
			case STEP28:
				byte6 += 0x08;
				break;
			default:
				byte6 += 0x0C;
				break;

		}

		return completeMarshall(new int[] { Misc.MSB(locomotiveAddress) + 0x80, Misc.LSB(locomotiveAddress), byte5, byte6, (function >> 1) & 0xff, (function >> 9) & 0x0f });
	}

	@Override
	public String toString()
	{
		return String.format("%s Loco control request @=%s, S=%s, F=%s, MAN=%b", super.toString(), getLocomotiveAddress(), speedAndDirection, Integer.toBinaryString(function),
				overrideSignalSpeed);
	}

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

	public DCCSpeedAndDirection getSpeedAndDirection()
	{
		return speedAndDirection;
	}

	public void setSpeedAndDirection(DCCSpeedAndDirection speedAndDirection)
	{
		this.speedAndDirection = speedAndDirection;
	}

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
