/*
 * Stand-in for a generic CRC calculator that no registry serves: only the members that this program
 * calls, handing the computation on to snksoft crc.
 */
package com.other;

import com.github.snksoft.crc.CRC;

/**
 * A CRC of any width up to 64 bits, given by its parameters (width, polynomial, initial value,
 * reflection of input and output, final XOR), fed byte by byte.
 */
public class CrcGeneric {
	private final CRC crc;
	private final byte[] singleByte = new byte[1];
	private long value;

	private CrcGeneric(CRC crc) {
		this.crc = crc;
		reset();
	}

	public static CrcGeneric createCrcGeneric(int width, long polynomial, long init, boolean reflectIn, boolean reflectOut, long xorOut) {
		return new CrcGeneric(new CRC(new CRC.Parameters(width, polynomial, init, reflectIn, reflectOut, xorOut)));
	}

	/**
	 * Starts a new computation.
	 */
	public void reset() {
		value = crc.init();
	}

	/**
	 * @param b the next byte, 0 to 255
	 */
	public void update(int b) {
		singleByte[0] = (byte) b;
		value = crc.update(value, singleByte);
	}

	public void update(int[] data) {
		for (int b : data) {
			update(b);
		}
	}

	/**
	 * @return the CRC of the bytes given since the last reset
	 */
	public long getValue() {
		return crc.finalCRC(value);
	}
}
