package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.AbstractMessageSequence;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Classes;
import com.d2002.zimo.mx1_30.EMX130InstructionType;

/**
 * Request whose exchange has two answers. The level 1 answer is handled by the superclass, and the
 * level 2 answer is awaited separately through waitForL2Answer.
 */
public abstract class MX130RequestMessageWithL2Answer<L1ANSWER extends MX130L1AnswerMessage, L2ANSWER extends MX130L2AnswerMessage> extends MX130RequestMessage<L1ANSWER> {
	/**
	 * Constructs a request that expects a level 1 and a level 2 answer
	 * 
	 * @param timeoutL1
	 *            time out for the level 1 answer
	 * @param timeoutL2
	 *            time out for the level 2 answer
	 */
	public MX130RequestMessageWithL2Answer(EMX130InstructionType instructionType, int instructionCode, boolean longFrame, int timeoutL1, int timeoutL2) {
		super(instructionType, instructionCode, longFrame, timeoutL1);
		// the level 2 answer class is taken from the L2ANSWER type argument of the subclass
		l2AnswerClass = Classes.getGenericTypeSuperClass(getClass(), 2);
		this.timeoutL2 = timeoutL2;

	}

	/**
	 * Stays null until waitForL2Answer has stored an answer.
	 */
	private L2ANSWER l2Answer = null;
	private Class<? extends MX130L2AnswerMessage> l2AnswerClass;

	public Class<? extends MX130L2AnswerMessage> getL2AnswerClass() {
		return l2AnswerClass;
	}

	public L2ANSWER getL2Answer() {
		return l2Answer;
	}

	/**
	 * Passed only to the level 2 request. The level 1 timeout goes to the superclass.
	 */
	private int timeoutL2 = 0;

	/**
	 * The acknowledgement is built from the received level 2 answer, so it can only be sent after
	 * the answer is stored. If sending the request throws, no acknowledgement is sent and the
	 * previous answer is kept.
	 */
	public void waitForL2Answer(AbstractMessageSequence sequence) throws MessageException {
		// The wait sends nothing and stands for this request, so the answer is checked against it.
		MX130RequestMessage requestL2 = new MX130RequestMessage(getInstructionType(), getInstructionCode(), timeoutL2, l2AnswerClass) {
			@Override
			public int[] marshall() {
				return null;
			}

			@Override
			public int getSequenceID() {
				return MX130RequestMessageWithL2Answer.this.getSequenceID();
			}
		};
		sequence.sendMessage(requestL2);
		l2Answer = (L2ANSWER) requestL2.getAnswer();

		// TODO validate answer

		MX130Acknowledgement ackL2 =  new MX130Acknowledgement(l2Answer, null);
		sequence.sendMessage(ackL2);
	}
}
