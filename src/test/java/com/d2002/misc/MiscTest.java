/*
 * Tests the byte and bit helpers of Misc, the masked prefix compare, and how waitTimeout reports a
 * full wait or an interrupt.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MiscTest {

	@Test
	void bytesAreUnsigned() {
		// Bytes read as unsigned 0 to 255, so -1 gives 0xFF. Two bytes join high byte first, so
		// 0xC0 and 0xFF give 0xC0FF.
		assertArrayEquals(new int[] { 0x01, 0xE3, 0xFF }, Misc.byte2Int(new byte[] { 1, (byte) 0xE3, -1 }));
		assertEquals(0x80, Misc.byte2Int((byte) 0x80));
		assertEquals(0xC0FF, Misc.byte2Int((byte) 0xC0, (byte) 0xFF));
		assertArrayEquals(new byte[] { 1, (byte) 0xE3 }, Misc.int2Byte(new int[] { 1, 0xE3 }));
		assertEquals(0x12, Misc.MSB(0x1234));
		assertEquals(0x34, Misc.LSB(0x1234));
	}

	@Test
	void bits() {
		assertTrue(Misc.Bit(0x80, 7));
		assertFalse(Misc.Bit(0x80, 6));
		assertTrue(Misc.Bit((byte) 0x81, 0));
		// Bit2 returns 0 or 1: 0x15 has bit 4 (0x10) set, 0x05 does not.
		assertEquals(1, Misc.Bit2(0x15, 4));
		assertEquals(0, Misc.Bit2(0x05, 4));
		// Bits inside the mask take the given value and the rest keep theirs. 0xFA with bits 7 and
		// 5 cleared gives 0x5A; 0xF0 with bits 0 and 1 set gives 0xF3.
		assertEquals(0x5A, Misc.ModifiyBits(0xFA, 0, 0x80 | 0x20));
		assertEquals(0xF3, Misc.ModifiyBits(0xF0, 0xFF, 0x03));
	}

	@Test
	void compareArrayIsAMaskedPrefixMatch() {
		int[] pattern = { 0x01, 0x04 };
		int[] mask = { 0xFF, 0xFF };
		assertTrue(Misc.compareArray(new int[] { 0x01, 0x04, 0x05 }, pattern, mask));
		assertFalse(Misc.compareArray(new int[] { 0x01 }, pattern, mask));
		assertFalse(Misc.compareArray(new int[] { 0x01, 0x05, 0x04 }, pattern, mask));
		// Mask 0xF0 compares only the high nibble: 0x61 & 0xF0 = 0x60 matches, and the zero second
		// mask ignores 0x82.
		assertTrue(Misc.compareArray(new int[] { 0x61, 0x82 }, new int[] { 0x60, 0 }, new int[] { 0xF0, 0 }));
		// a zero mask only asks for a minimum length
		assertFalse(Misc.compareArray(new int[] { 0, 0 }, new int[3], new int[3]));
	}

	@Test
	void waitTimeoutTellsElapsedFromInterrupted() {
		// A full wait returns true; with the interrupt flag already set it returns false. The flag
		// is still set afterwards, and Thread.interrupted also clears it for later tests on this
		// thread.
		assertTrue(Misc.waitTimeout(1));
		Thread.currentThread().interrupt();
		assertFalse(Misc.waitTimeout(10000));
		assertTrue(Thread.interrupted());
	}
}
