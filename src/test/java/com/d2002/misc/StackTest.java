/*
 * Tests Stack as a first-in first-out buffer: pushed values come out oldest first, the content
 * grows past its initial size, and popping more than it holds throws.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StackTest {

	@Test
	void firstInFirstOutAcrossPushes() throws Exception {
		// The six-value push below goes past the initial size of 4, so the content must grow.
		Stack stack = new Stack(4, 2);
		stack.push(new int[] { 1, 2, 3 });
		assertEquals(1, stack.pop());
		assertArrayEquals(new int[0], stack.pop(0));
		stack.push(new int[] { 4, 5, 6, 7, 8, 9 }); // beyond the initial size: grows
		assertArrayEquals(new int[] { 2, 3, 4, 5, 6, 7, 8, 9 }, stack.getContent());
		// pop(3) takes the three oldest values, and the next push appends after the five that
		// remain.
		assertArrayEquals(new int[] { 2, 3, 4 }, stack.pop(3));
		stack.push(new int[] { 10 });
		assertArrayEquals(new int[] { 5, 6, 7, 8, 9, 10 }, stack.getContent());
		assertEquals(6, stack.getContentSize());
	}

	@Test
	void popBeyondContentFailsAndClearEmpties() throws Exception {
		Stack stack = new Stack(64, 40);
		stack.push(new int[] { 1, 2 });
		// Asking for 3 values when 2 are held throws, and both values stay.
		assertThrows(Exception.class, () -> stack.pop(3));
		assertEquals(2, stack.getContentSize());
		stack.clear();
		assertEquals(0, stack.getContentSize());
		// Once cleared, a single pop throws too.
		assertThrows(Exception.class, () -> stack.pop());
	}
}
