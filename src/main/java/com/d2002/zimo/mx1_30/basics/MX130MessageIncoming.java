/*
 * Base for frames from the command station. compareMessage first decodes the header bytes into the
 * fields, then compares the frame with an expected short header plus a caller pattern under a
 * mask. Subclasses prepend their own pattern and mask bytes before calling it. Until
 * compareMessage runs, the fields hold the defaults below, and unmarshall here returns null.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageOriginator;
import com.d2002.zimo.mx1_30.EMX130MessageType;
import com.d2002.zimo.mx1_30.MX130Helper;

public class MX130MessageIncoming<REQUEST extends MX130MessageOutgoing> extends AbstractMessageIncoming<REQUEST> {

	private int sequenceID = 0x00;
	private boolean longFrame = false;
	private EMX130MessageType messageType = EMX130MessageType.ACK_REPLYL1;
	private EMX130MessageOriginator messageOriginator = EMX130MessageOriginator.CS;
	private EMX130InstructionType instructionType = EMX130InstructionType.MX1;
	private int instructionCode = 0x00;
	
	@Override
	public String toString()
	{		
		// For example, sequence 5 in a short ACK_REPLYL1 frame from CS with code 3 gives
		// "(5S:ACK_REPLYL1-CS-3)" followed by the parent's text.
		return String.format("(%d%s:%s-%s-%d) %s", getSequenceID(), isLongFrame() ? "L" : "S", getMessageType().name(), getMessageOriginator().name(), getInstructionCode(), super.toString());		
	}	
	
	/**
	 * @return Returns the sequenceID.
	 */
	public int getSequenceID() {
		return sequenceID;
	}

	/**
	 * @return Returns the longFrame.
	 */
	public boolean isLongFrame() {
		return longFrame;
	}

	/**
	 * @return Returns the messageType.
	 */
	public EMX130MessageType getMessageType() {
		return messageType;
	}

	/**
	 * @return Returns the messageOriginator.
	 */
	public EMX130MessageOriginator getMessageOriginator() {
		return messageOriginator;
	}

	/**
	 * @return Returns the instructionType.
	 */
	public EMX130InstructionType getInstructionType() {
		return instructionType;
	}

	/**
	 * @return Returns the instructionCode.
	 */
	public int getInstructionCode() {
		return instructionCode;
	}

	
	@Override
	public String unmarshall(MX130MessageOutgoing command, int[] bytes) throws MessageException
	{
		return null;
	}	
	
	protected boolean compareMessage(EMX130MessageType requiredMessageType, EMX130MessageOriginator requiredOriginator, EMX130InstructionType requiredInstructionType, int requiredInstructionCode, int[] bytes, int[] pattern, int[] mask)
	{
		// Fields are overwritten before the comparison, so they describe the last frame examined
		// even when it does not match; bytes needs at least three entries.
		sequenceID = bytes[0];
		// Bit 7 of the second byte marks a long frame.
		longFrame = Misc.Bit(bytes[1], 7);
		messageType = EMX130MessageType.decodeFromHeader(bytes);
		messageOriginator = EMX130MessageOriginator.decodeFromHeader(bytes);
		instructionType = EMX130InstructionType.decodeFromHeader(bytes);
		instructionCode = bytes[2];

		if (pattern == null)
			pattern = new int[0];
		
		if (mask == null)
			mask = new int[0];

		// The expected header is always built in short form; the 0x7F mask below keeps bit 7 out
		// of the comparison, so long frames can match too.
		int[] fullPattern = MX130Helper.concat(
				MX130Helper.buildHeaderStream(requiredMessageType, requiredOriginator, requiredInstructionType, requiredInstructionCode, false),
				pattern);
		
		// The header mask ignores the sequence byte (0x00), masks off the long-frame bit (0x7F),
		// and needs an exact instruction code (0xFF). The caller's mask bytes follow for the
		// payload.
		int[] maskPattern =  MX130Helper.concat(new int[] { 0x00, 0x7F, 0xFF }, mask);		
		
		return Misc.compareArray(bytes, fullPattern, maskPattern);		
	}
}
