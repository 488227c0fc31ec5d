package com.d2002.misc;

import java.util.Arrays;

/**
 * First-in first-out buffer of received bytes (despite its name): bytes are pushed at the end and
 * popped from the front. It grows when a push does not fit.
 */
public class Stack {
	private int[] buffer;
	// unread bytes are buffer[head..tail[
	private int head = 0;
	private int tail = 0;
	private final int cleaningThreshold;

	/**
	 * @param size				initial capacity
	 * @param cleaningThreshold	number of popped bytes at the front after which the unread bytes are
	 * 							moved back to the start of the buffer
	 */
	public Stack(int size, int cleaningThreshold) {
		this.buffer = new int[size];
		this.cleaningThreshold = cleaningThreshold;
	}

	/**
	 * Appends the bytes, growing the buffer if needed.
	 */
	public synchronized void push(int[] data) {
		if (tail + data.length > buffer.length) {
			clean();
			if (tail + data.length > buffer.length)
				buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, tail + data.length));
		}
		System.arraycopy(data, 0, buffer, tail, data.length);
		tail += data.length;
	}

	/**
	 * @return a copy of the unread bytes (nothing is removed)
	 */
	public synchronized int[] getContent() {
		return Arrays.copyOfRange(buffer, head, tail);
	}

	/**
	 * @return the number of unread bytes
	 */
	public synchronized int getContentSize() {
		return tail - head;
	}

	/**
	 * Drops all unread bytes.
	 */
	public synchronized void clear() {
		head = tail = 0;
	}

	/**
	 * Removes and returns the first <code>n</code> bytes.
	 *
	 * @throws Exception when fewer than <code>n</code> bytes are buffered
	 */
	@SuppressWarnings("nls")
	public synchronized int[] pop(int n) throws Exception {
		if (n > tail - head)
			throw new Exception("Cannot pop " + n + " bytes out of " + (tail - head));
		int[] res = Arrays.copyOfRange(buffer, head, head + n);
		head += n;
		if (head >= cleaningThreshold)
			clean();
		return res;
	}

	/**
	 * Removes and returns the first byte.
	 *
	 * @throws Exception when the buffer is empty
	 */
	public int pop() throws Exception {
		return pop(1)[0];
	}

	private void clean() {
		System.arraycopy(buffer, head, buffer, 0, tail - head);
		tail -= head;
		head = 0;
	}
}
