package com.d2002.zimo.mx1_30.incoming.answer.level2;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Exception;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130L2AnswerMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

/**
 * Level 2 answer shared by the read-CV and set-CV requests, both of which use MX1 instruction 19.
 */
public class MX130ReadSetDecoderCVL2Answer extends MX130L2AnswerMessage
{
	@Override
	public String unmarshall(MX130RequestMessage command, int[] bytes) throws MessageException
	{
		// Only instruction 19 messages are decoded here. Without its CRC byte, a 7-byte message
		// carries an error code at index 6, a 9-byte message carries data, and any other length is
		// treated as an error code at index 4.
		if (compareMessage(EMX130InstructionType.MX1, 19, command, bytes, new int[0], new int[0]))
			switch (bytes.length - 1)
			{
			case 7:
				throw new MX130Exception(MX130Exception.EMX1ExceptionType.fromErrorCode(bytes[6]));
			case 9:
				// Masking with 0x3f drops the top bits of the address high byte, e.g. bytes
				// 0xC1,0x2C give 0x12C = 300.
				locomotiveAddress = ((bytes[4] & 0x3f) << 8) + (bytes[5] & 0xff);
				CVIndex = (bytes[6] << 8) + bytes[7];
				CVValue = bytes[8];
				return String.format("Read/Set decoder CV @=%s, CV=%d, value=%d", getLocomotiveAddress(), getCVIndex(), getCVValue());
			default:
				throw new MX130Exception(MX130Exception.EMX1ExceptionType.fromErrorCode(bytes[4]));
			}

		return super.unmarshall(command, bytes);
	}

	private int locomotiveAddress = 3;

	/**
	 * Returns null when the stored raw value cannot be converted.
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

	private int CVIndex = 0;

	public int getCVIndex()
	{
		return CVIndex;
	}

	private int CVValue = 0;

	public int getCVValue()
	{
		return CVValue;
	}
}
