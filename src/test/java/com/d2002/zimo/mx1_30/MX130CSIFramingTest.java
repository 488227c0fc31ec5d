/*
 * Checks the frame rules of MX130CSI against fixed byte sequences: encode output is compared value
 * by value, and decode is fed through a Stack of received values. The tests show that decode
 * returns the unescaped data followed by its CRC, that a frame with a bad CRC gives null, and that
 * partial or joined frames are waited for or cut apart.
 */
package com.d2002.zimo.mx1_30;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.d2002.misc.Stack;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * The MX1 frame rules of MX130CSI.encode and decode: SOH SOH, DLE escapes, CRC8 or CRC16, EOT.
 */
class MX130CSIFramingTest {
	private final MX130CSI csi = new MX130CSI();

	private int[] decode(int[] wire) throws Exception {
		Stack stack = new Stack(64, 40);
		stack.push(wire);
		return csi.decode(stack);
	}

	@Test
	void specialBytesAreEscapedIncludingTheCrc() throws Exception {
		// data 01 10 17 02 has the CRC8 10
		int[] wire = csi.encode(new int[] { 0x01, 0x10, 0x17, 0x02 });
		// Traced: SOH SOH, then 01 becomes 10 21, 10 becomes 10 30, 17 becomes 10 37, 02 is sent
		// as is, the CRC 10 becomes 10 30, and EOT ends the frame.
		assertArrayEquals(new int[] { 0x01, 0x01, 0x10, 0x21, 0x10, 0x30, 0x10, 0x37, 0x02, 0x10, 0x30, 0x17 }, wire);
		assertArrayEquals(new int[] { 0x01, 0x10, 0x17, 0x02, 0x10 }, decode(wire));
	}

	@Test
	void crc8UpTo15BytesCrc16Beyond() throws Exception {
		int[] wire = csi.encode(IntStream.range(0x20, 0x2F).toArray());
		// Index 16 holds the last data byte (after two SOH and 15 data values, none needing
		// escape), followed by one CRC byte and EOT.
		assertArrayEquals(new int[] { 0x2E, 0x57, 0x17 }, Arrays.copyOfRange(wire, 16, wire.length));
		assertEquals(16, decode(wire).length);

		wire = csi.encode(IntStream.range(0x20, 0x30).toArray());
		// With 16 data bytes, two CRC bytes follow, so decode returns 18 values.
		assertArrayEquals(new int[] { 0x2F, 0xB1, 0x95, 0x17 }, Arrays.copyOfRange(wire, 17, wire.length));
		assertEquals(18, decode(wire).length);
		// Flips one bit of the data value 0x23; the CRC no longer matches, so decode must give
		// null.
		wire[5] ^= 1;
		assertNull(decode(wire));
	}

	@Test
	void framesSplitOrJoinedAcrossReadsAreCut() throws Exception {
		int[] first = { 0x01, 0x01, 0x10, 0x21, 0x40, 0x02, 0x03, 0x81, 0x2C, 0x17 };
		int[] second = { 0x01, 0x01, 0x02, 0x40, 0x08, 0x05, 0x00, 0x80, 0x03, 0x00, 0x8B, 0, 0, 0, 0, 0xDB, 0x17 };
		Stack stack = new Stack(64, 40);
		// Only the first 5 wire values arrive at first; decode returns null and must keep them for
		// the next call.
		stack.push(Arrays.copyOf(first, 5));
		assertNull(csi.decode(stack));
		stack.push(MX130Helper.concat(Arrays.copyOfRange(first, 5, first.length), second));
		assertArrayEquals(new int[] { 0x01, 0x40, 0x02, 0x03, 0x81, 0x2C }, csi.decode(stack));
		// The second frame comes back from the same stack on the next call, and afterwards nothing
		// is left.
		assertArrayEquals(Arrays.copyOfRange(second, 2, 16), csi.decode(stack));
		assertEquals(0, stack.getContentSize());
	}
}
