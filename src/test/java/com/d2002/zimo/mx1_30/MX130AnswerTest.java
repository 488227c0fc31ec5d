package com.d2002.zimo.mx1_30;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level2.MX130ReadSetDecoderCVL2Answer;

import org.junit.jupiter.api.Test;

/**
 * The MX1 answer classes on decoded replies (data and CRC, as MX130CSI.decode hands them on).
 */
class MX130AnswerTest {

	@Test
	void cvReplyWithAnUnlistedErrorCodeRaisesMX130Exception() {
		// the wait for the level-2 answer of the CV read that went out with sequence number 8
		MX130RequestMessage<?> request = new MX130RequestMessage(EMX130InstructionType.MX1, 19, 30000, MX130ReadSetDecoderCVL2Answer.class) {
			@Override
			public int[] marshall() {
				return null;
			}

			@Override
			public int getSequenceID() {
				return 8;
			}
		};
		// loco 3 answers with error code 12, which the list of codes does not hold
		int[] reply = { 0x05, 0x20, 0x13, 0x08, 0x80, 0x03, 0x0C, 0xC3 };
		assertThrows(MX130Exception.class, () -> new MX130ReadSetDecoderCVL2Answer().unmarshall(request, reply));
	}
}
