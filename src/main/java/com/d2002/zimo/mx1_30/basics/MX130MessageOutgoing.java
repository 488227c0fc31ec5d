/*
 * Base for frames sent to the command station. The header fields are fixed at construction. A
 * subclass's marshall builds the payload and passes it to completeMarshall, which adds a PC header
 * and stamps a fresh sequence id. The message processor must be an MX130CSI by then, because of
 * the cast there.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageOriginator;
import com.d2002.zimo.mx1_30.EMX130MessageType;
import com.d2002.zimo.mx1_30.MX130CSI;
import com.d2002.zimo.mx1_30.MX130Helper;

public abstract class MX130MessageOutgoing<ANSWER extends MX130MessageIncoming> extends AbstractMessageOutgoing<ANSWER> {
	
	public MX130MessageOutgoing(EMX130MessageType messageType, EMX130InstructionType instructionType, int instructionCode, boolean longFrame, int timeout) {
		super(timeout);
		this.messageType = messageType;
		this.instructionType = instructionType;
		this.instructionCode = instructionCode;
		this.longFrame = longFrame;
	}

	/**
	 * Takes the answer class as given instead of from the type argument.
	 */
	public MX130MessageOutgoing(EMX130MessageType messageType, EMX130InstructionType instructionType, int instructionCode, int timeout, Class<? extends MX130MessageIncoming> answerClass) {
		// longFrame keeps its default false here, so messages built this way use the short header.
		super(timeout, answerClass);
		this.messageType = messageType;
		this.instructionType = instructionType;
		this.instructionCode = instructionCode;
	}

	public int[] completeMarshall(int[] bytes)
	{
		// A null payload is treated as empty, leaving the bare header.
		if (bytes == null)
			bytes = new int[0];
		bytes = MX130Helper.concat(MX130Helper.buildHeaderStream(messageType, EMX130MessageOriginator.PC, instructionType, instructionCode, longFrame), bytes);
		// A new id is drawn on every call, so marshalling twice uses two ids; a processor that is
		// not an MX130CSI makes the cast throw ClassCastException.
		sequenceID = ((MX130CSI) getMessageProcessor()).getNewSequenceID();
		// Replaces the placeholder 0 that buildHeaderStream puts in the first byte.
		bytes[0] = sequenceID;
		return bytes;
	}
	
	@Override
	public String toString()
	{		
		return String.format("(%d%s:%s-%s-%d)", sequenceID, longFrame ? "L" : "S", getMessageType().name(), EMX130MessageOriginator.PC.name(), getInstructionCode());		
	}
	
	/**
	 * Stays -1 until completeMarshall has run.
	 */
	private int sequenceID = -1;
	private EMX130MessageType messageType = EMX130MessageType.PRIMARY;
	private EMX130InstructionType instructionType = EMX130InstructionType.MX1;
	private int instructionCode = 0x00;
	private boolean longFrame = false;
	
	/**
	 * @return Returns the sequenceID.
	 */
	public int getSequenceID() {
		return sequenceID;
	}

	/**
	 * @return Returns the messageType.
	 */
	public EMX130MessageType getMessageType() {
		return messageType;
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
}
