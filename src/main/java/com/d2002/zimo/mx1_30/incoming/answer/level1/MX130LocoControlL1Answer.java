/*
 * Decodes level 1 replies for four MX1 instruction codes, 0x03 to 0x06, that share one status
 * byte, and returns a one-line summary naming the instruction. The status is parsed inside the
 * compareMessage override, so any branch that matches already has its address protocol, speed step
 * mode and track fault set before it formats them. Messages matching none of the four go to the
 * superclass unmarshall.
 */
package com.d2002.zimo.mx1_30.incoming.answer.level1;

import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130LocoControlL1Answer extends MX130L1AnswerWithErrorCodeMessage {
	@Override
	public String unmarshall (MX130RequestMessage command, int[] bytes) throws MessageException {
		// Each test runs the overriding compareMessage, which parses byte 5 as a side effect; a
		// failed test leaves the fields as they were.
		if (compareMessage (EMX130InstructionType.MX1, 0x03, command, bytes, new int[1], new int[1]))
		// Loco Control
		{
			return String.format ("Loco Control Reply AddressProtocol=%s, SpeedStepMode=%s, TrackFault=%b", getAddressProtocol (),
					getSpeedStepMode (), isTrackFault ());
		} else if (compareMessage (EMX130InstructionType.MX1, 0x04, command, bytes, new int[1], new int[1]))
		// Invert Function Bits
		{
			return String.format ("Invert Function Bits Reply AddressProtocol=%s, SpeedStepMode=%s, TrackFault=%b", getAddressProtocol (),
					getSpeedStepMode (), isTrackFault ());
		} else if (compareMessage (EMX130InstructionType.MX1, 0x05, command, bytes, new int[1], new int[1]))
		// AZ/BZ
		{
			return String.format ("AZ/BZ Command Reply AddressProtocol=%s, SpeedStepMode=%s, TrackFault=%b", getAddressProtocol (),
					getSpeedStepMode (), isTrackFault ());
		} else if (compareMessage (EMX130InstructionType.MX1, 0x06, command, bytes, new int[1], new int[1]))
		// Shuttle Train
		{
			return String.format ("Shuttle Train Reply AddressProtocol=%s, SpeedStepMode=%s, TrackFault=%b", getAddressProtocol (),
					getSpeedStepMode (), isTrackFault ());
		} else
			return super.unmarshall (command, bytes);
	}

	@Override
	protected boolean compareMessage (EMX130InstructionType requiredInstructionType, int requiredInstructionCode, MX130RequestMessage msg, int[] bytes, int[] pattern, int[] mask) throws MessageException {
		boolean match = super.compareMessage (requiredInstructionType, requiredInstructionCode, msg, bytes, pattern, mask);
		if (match) {
			// Bits 7..6 of byte 5 give the protocol, bit 0 is the fault flag, and byte 5 shifted
			// right by two goes to the speed step helper; with 0x85 the protocol helper gets 2,
			// the speed helper gets 0x21, and trackFault is true.
			addressProtocol = MX130Helper.getAddressProtocol (bytes[5] >> 6);
			trackFault = Misc.Bit (bytes[5], 0);
			speedStepMode = MX130Helper.getSpeedStepMode (bytes[5] >> 2);
		}
		return match;
	}

	/**
	 * Defaults of "?", 28 steps and a set fault flag hold until a matching reply is parsed.
	 */
	private String addressProtocol = "?";

	public String getAddressProtocol () {
		return addressProtocol;
	}

	private EDCCSpeedStepMode speedStepMode = EDCCSpeedStepMode.STEP28;

	public EDCCSpeedStepMode getSpeedStepMode () {
		return speedStepMode;
	}

	private boolean trackFault = true;

	public boolean isTrackFault () {
		return trackFault;
	}
}
