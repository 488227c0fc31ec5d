/*
 * Maps message types to bits 0x20 and 0x40 of header byte 1, and picks the type that an
 * acknowledging reply must carry. decodeFromHeader masks bytes[1] with 0x60. The four constants
 * cover all four possible masked values, so the final throw is not reached when the array has a
 * second element.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.messages.MessageException;

public enum EMX130MessageType {
	PRIMARY, ACK_REPLYL1, REPLYL2, ACKREPLYL2;

	@Override
	public String toString() {

		switch (this) {
		case PRIMARY:
			return "Primary message";
		case ACK_REPLYL1:
			return "Aknowledgement / reply level 1";
		case REPLYL2:
			return "Reply level 2";
		case ACKREPLYL2:
			return "Aknowledgement for level 2 reply";
		default:
			return "Unkwnon";
		}
	}

	public int getHeaderByte1() {
		switch (this) {
		case ACK_REPLYL1:
			return 0x40;
		case REPLYL2:
			return 0x20;
		case ACKREPLYL2:
			return 0x60;
		default:
			return 0x00;
		}
	}

	public static EMX130MessageType decodeFromHeader(int[] bytes) {

		for (EMX130MessageType value : values()) {
			if ((bytes[1] & 0x60) == value.getHeaderByte1())
				return value;
		}
		throw new RuntimeException("Invalid header byte 1" + Integer.toHexString(bytes[1]));
	}

	/**
	 * ACK_REPLYL1 -> Exception REPLYL2 -> ACKREPLYL2 ACKREPLYL2 -> Exception
	 * otherwise -> ACK_REPLYL1
	 * 
	 * @return
	 * @throws MessageException
	 */
	public EMX130MessageType getAcknowledgementMessageType() throws MessageException {
		// Example: a bytes[1] of 0x20 decodes as REPLYL2. Its acknowledgement type is ACKREPLYL2,
		// whose header bits are 0x60.
		switch (this) {
		case ACK_REPLYL1:
			throw new MessageException("Unable to acknowledge " + this);
		case REPLYL2:
			return ACKREPLYL2;
		case ACKREPLYL2:
			throw new MessageException("Unable to acknowledge " + this);
		default:
			return ACK_REPLYL1;
		}
	}
}
