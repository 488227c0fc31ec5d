/*
 * Base for PC requests. Both constructors fix the message type to PRIMARY and pass the rest to
 * MX130MessageOutgoing. The type argument ties each request to its layer-1 answer type.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.EMX130MessageType;

public abstract class MX130RequestMessage<L1ANSWER extends MX130L1AnswerMessage> extends MX130MessageOutgoing<L1ANSWER> {
	
	public MX130RequestMessage(EMX130InstructionType instructionType, int instructionCode, boolean longFrame, int timeout) {
		super(EMX130MessageType.PRIMARY, instructionType, instructionCode, longFrame, timeout);
	}

	public MX130RequestMessage(EMX130InstructionType instructionType, int instructionCode, int timeout, Class<? extends MX130MessageIncoming> answerClass) {
		// Through this overload, the request stays a short frame.
		super(EMX130MessageType.PRIMARY, instructionType, instructionCode, timeout, answerClass);
	}
}
