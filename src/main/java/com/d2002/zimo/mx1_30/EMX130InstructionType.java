/*
 * Maps each instruction type to a value in the low two bits of header byte 1, and back again.
 * decodeFromHeader masks bytes[1] with 0x03 and returns the constant whose value matches. A masked
 * value of 0x03 matches none of the constants and throws.
 */
package com.d2002.zimo.mx1_30;

public enum EMX130InstructionType {
	MX1, MX8, MX9;

	@Override
	public String toString() {

		switch (this) {
		case MX1:
			return "Command Station (MX1)";
		case MX8:
			return "Command Station (MX8)";
		case MX9:
			return "Command Station (MX9)";
		default:
			return "Unkwnon";
		}
	}

	public int getHeaderByte1() {
		switch (this) {
		case MX8:
			return 0x01;
		case MX9:
			return 0x02;
		default:
			return 0x00;
		}
	}

	public static EMX130InstructionType decodeFromHeader(int[] bytes) {

		for (EMX130InstructionType value : values()) {
			if ((bytes[1] & 0x03) == value.getHeaderByte1())
				return value;
		}
		throw new RuntimeException("Invalid header byte 1" + Integer.toHexString(bytes[1]));
	}
}
