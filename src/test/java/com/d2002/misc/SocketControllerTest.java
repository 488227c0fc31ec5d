/*
 * Tests SocketController against a ServerSocket on loopback. The listener puts each callback into
 * events and next() takes them off, so the test thread can check their order. The events are
 * opening, data both ways, a close by the host, a reopen, a close by the user, and a peer reset
 * that gives an exception followed by an error close.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

@SuppressWarnings("nls")
class SocketControllerTest {
	/**
	 * Holds "open" strings, ECloseRaison values for closes, byte arrays for data, and exceptions.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	private final ISocketControllerListener listener = new ISocketControllerListener() {
		@Override
		public void onOpen(SocketController socket, boolean reopening) {
			events.add("open " + reopening);
		}

		@Override
		public void onClose(SocketController socket, ECloseRaison raison) {
			events.add(raison);
		}

		@Override
		public void onDataAvailable(SocketController socket, byte[] data) {
			events.add(data);
		}

		@Override
		public void onException(SocketController socket, Exception e) {
			events.add(e);
		}
	};

	/**
	 * Waits at most 5 s; a null on timeout makes the next assertion fail instead of hanging.
	 */
	private Object next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void dataBothWaysHostCloseThenReopenAndUserClose() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SocketController sc = new SocketController("127.0.0.1", server.getLocalPort(), false, 0);
			sc.addListener(listener);
			// The open event arrives before accept is called, because the server's backlog already
			// holds the connection.
			sc.open();
			assertEquals("open false", next());
			assertTrue(sc.isOpen());
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write(new byte[] { 0x21, (byte) 0xE3 });
				assertArrayEquals(new byte[] { 0x21, (byte) 0xE3 }, (byte[]) next());
				sc.write(new byte[] { 7 });
				assertEquals(7, peer.getInputStream().read());
			}
			// Closing the peer at the end of the try ends the link from the other side: a host
			// close, and writes then throw.
			assertEquals(ECloseRaison.host, next());
			assertFalse(sc.isOpen());
			assertThrows(Exception.class, () -> sc.write(new byte[] { 1 }));

			// The same controller opens again, still reported with reopening false.
			sc.open();
			assertEquals("open false", next());
			try (Socket peer = server.accept()) {
				// The second close must add nothing: one user event only, and the peer reads end
				// of stream, -1.
				sc.close();
				sc.close();
				assertEquals(ECloseRaison.user, next());
				assertEquals(-1, peer.getInputStream().read());
			}
			// 200 ms of silence shows no duplicate or late event follows.
			assertNull(events.poll(200, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	void resetByPeerGivesExceptionThenErrorClose() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SocketController sc = new SocketController("127.0.0.1", server.getLocalPort(), false, 0);
			sc.addListener(listener);
			sc.open();
			assertEquals("open false", next());
			Socket peer = server.accept();
			// Linger 0 makes close send a reset instead of a normal close, so the controller sees
			// an exception and then an error close.
			peer.setSoLinger(true, 0);
			peer.close();
			assertTrue(next() instanceof Exception);
			assertEquals(ECloseRaison.error, next());
			assertFalse(sc.isOpen());
		}
	}
}
