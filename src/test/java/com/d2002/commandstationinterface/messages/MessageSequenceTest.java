/*
 * Tests check that message sequences queued at one MessageTransmitter run one at a time, each
 * started from its own thread. A minimal processor supplies only a transmitter, a receiver and a
 * log; the other members do nothing or return fixed values. Both threads are started before each
 * test and stopped after it, and latches and timed joins order the threads without fixed sleeps.
 */
package com.d2002.commandstationinterface.messages;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.d2002.misc.Log;
import com.d2002.misc.Stack;

/**
 * Sequences queued at one transmitter, each run from its own thread as the CSIs do.
 */
public class MessageSequenceTest {
	interface Body {
		void run() throws Exception;
	}

	/** Just what a sequence needs: running transmitter and receiver. */
	static class Processor implements IMessageProcessor {
		final MessageTransmitter transmitter = new MessageTransmitter(this);
		/**
		 * The receiver is built with this processor and two sizing values, and is started and
		 * stopped with the transmitter around every test.
		 */
		final MessageReceiver receiver = new MessageReceiver(this, 64, 40);
		final Log log = new Log("test");
		public String getName() { return "test"; }
		public Log getMessageProcessorLog() { return log; }
		public MessageReceiver getMessageReceiver() { return receiver; }
		public MessageTransmitter getMessageTransmitter() { return transmitter; }
		public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses() { return null; }
		public void processUnrequestedMessage(AbstractMessageIncoming unrequestedMsg) { }
		public void sendImportantMessage(AbstractMessageOutgoing... messages) { }
		public void sendMessage(AbstractMessageOutgoing... messages) { }
		public void notifyOnInternalException(Exception e) { }
		public void txData(int[] bytes) { }
		public int[] decode(Stack bytes) { return null; }
		public int[] encode(int[] bytes) { return bytes; }
		public String toString(int[] bytes) { return ""; }
	}

	private final Processor processor = new Processor();

	@BeforeEach
	void start() {
		processor.transmitter.start();
		processor.receiver.start();
	}

	@AfterEach
	void stop() throws Exception {
		processor.transmitter.stop();
		processor.receiver.stop();
	}

	/**
	 * Runs body as the content of a new sequence on its own thread and returns that thread for
	 * joining. Checked exceptions from the body are wrapped in MessageException and runtime
	 * exceptions pass through unchanged, so the sequence ends the way a failing CSI sequence
	 * would. The outer catch drops whatever run() throws, so the thread ends quietly and only the
	 * effects checked by the test matter.
	 */
	private Thread run(Body body) {
		Thread t = new Thread(() -> {
			try {
				new AbstractMessageSequence("s") {
					@Override
					protected void runSequence() throws MessageException {
						try {
							body.run();
						} catch (MessageException | RuntimeException e) {
							throw e;
						} catch (Exception e) {
							throw new MessageException(e);
						}
					}
				}.run(processor, false);
			} catch (Exception e) {
			}
		});
		t.start();
		return t;
	}

	@Test
	void aQueuedSequenceStartsOnlyWhenTheRunningOneEnds() throws Exception {
		CountDownLatch firstRuns = new CountDownLatch(1), firstMayEnd = new CountDownLatch(1);
		AtomicBoolean secondRan = new AtomicBoolean();
		run(() -> { firstRuns.countDown(); firstMayEnd.await(); });
		// The first sequence is known to be running, holding the transmitter, before the second is
		// queued.
		assertTrue(firstRuns.await(5, TimeUnit.SECONDS));
		Thread second = run(() -> secondRan.set(true));
		// Half a second without the second body running shows it waits behind the first; releasing
		// the latch must then let it run within five seconds.
		second.join(500);
		assertFalse(secondRan.get());
		firstMayEnd.countDown();
		second.join(5000);
		assertTrue(secondRan.get());
	}

	@Test
	void aSequenceEndingOnARuntimeExceptionStartsTheNext() throws Exception {
		AtomicBoolean secondRan = new AtomicBoolean();
		// The first sequence ends on a runtime exception; the second still running shows the
		// transmitter is freed on that path too.
		run(() -> { throw new IllegalStateException("fault in the sequence"); }).join(5000);
		run(() -> secondRan.set(true)).join(5000);
		assertTrue(secondRan.get());
	}
}
