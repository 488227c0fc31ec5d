/*
 * Maps the two originators to bit 0x10 of header byte 1: CS is 0x00 and PC is 0x10.
 * decodeFromHeader masks bytes[1] with 0x10, so one of the two constants always matches.
 */
package com.d2002.zimo.mx1_30;

public enum EMX130MessageOriginator {
	CS, PC;

	@Override
	public String toString() {

		switch (this) {
		case CS:
			return "Command station";
		case PC:
			return "PC";
		default:
			return "Unkwnon";
		}
	}

	public int getHeaderByte1() {
		switch (this) {
		case CS:
			return 0x00;
		default:
			return 0x10;
		}
	}

	public static EMX130MessageOriginator decodeFromHeader(int[] bytes) {

		for (EMX130MessageOriginator value : values()) {
			if ((bytes[1] & 0x10) == value.getHeaderByte1())
				return value;
		}
		throw new RuntimeException("Invalid header byte 1" + Integer.toHexString(bytes[1]));
	}
}
