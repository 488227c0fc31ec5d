/*
 * Tests the ExtendedThread life cycle with a Worker whose loop blocks on a semaphore and returns
 * once stop interrupts it. The state is stopped before start, running after start, stopping as
 * seen inside the loop, and stopped after stop returns, for two rounds to prove a restart works. A
 * thread that ignores the interrupt makes stop throw.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.d2002.misc.ExtendedThread.eState;

class ExtendedThreadTest {

	/** The loop of MessageReceiver/MessageTransmitter: it ends when interrupted while stopping. */
	private static class Worker extends ExtendedThread {
		/**
		 * Records the state the loop sees at each interrupt, so the test can check it from its own
		 * thread.
		 */
		final BlockingQueue<eState> seenOnInterrupt = new ArrayBlockingQueue<eState>(10);
		/**
		 * No permits, so acquire blocks until the thread is interrupted.
		 */
		final Semaphore semaphore = new Semaphore(0);

		Worker() {
			super("worker", 2000);
		}

		@Override
		protected void run() {
			while (true) {
				try {
					semaphore.acquire();
				} catch (InterruptedException e) {
					seenOnInterrupt.add(getState());
					// An interrupt in any other state is ignored and the loop blocks again.
					if (getState() == eState.stopping)
						return;
				}
			}
		}
	}

	@Test
	void runningOnStartStoppingSeenByTheLoopAndRestartable() throws Exception {
		Worker worker = new Worker();
		assertEquals(eState.stopped, worker.getState());
		// Calling stop on a thread never started must not throw.
		worker.stop(); // never started: nothing to do
		for (int i = 0; i < 2; i++) {
			worker.start();
			assertEquals(eState.running, worker.getState());
			worker.stop();
			assertEquals(eState.stopping, worker.seenOnInterrupt.poll(5, TimeUnit.SECONDS));
			assertEquals(eState.stopped, worker.getState());
		}
	}

	@Test
	void stopFailsWhenTheThreadDoesNotEnd() throws Exception {
		Semaphore release = new Semaphore(0);
		ExtendedThread stubborn = new ExtendedThread("stubborn", 100) {
			@Override
			protected void run() {
				// Waits without reacting to interrupts, so the thread outlives stop and stop
				// throws; the release afterwards lets it end.
				release.acquireUninterruptibly();
			}
		};
		stubborn.start();
		assertThrows(Exception.class, stubborn::stop);
		release.release();
	}
}
