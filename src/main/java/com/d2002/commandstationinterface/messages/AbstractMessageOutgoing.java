/*
 * Request side of the protocol: a caller thread sends a message through a sequence and blocks
 * until the request completes or fails. The state moves created, loaded, pendingTransmission,
 * pendingReception, then completed or exception. load queues the request at the transmitter, and
 * waitForAnswer marks it ready and wakes the transmitter. transmit marshals, encodes and sends the
 * bytes, and terminateOnAnswer or terminateOnException finishes the request. Two semaphores hand
 * control back to the caller: one after transmission and one after termination. State changes and
 * logging synchronize on the message processor.
 */
package com.d2002.commandstationinterface.messages;

import com.d2002.misc.Classes;
import com.d2002.misc.Logger;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public abstract class AbstractMessageOutgoing<ANSWER extends AbstractMessageIncoming> extends AbstractMessage {
	/**
	 * Number of send calls currently in progress, counted atomically since sends run on several
	 * threads.
	 */
	static AtomicInteger pendingMessage = new AtomicInteger();

	/**
	 * @return the pendingMessage
	 */
	public static int getPendingMessage() {
		return pendingMessage.get();
	}

	private WeakReference<AbstractMessageSequence> sequencerWR = null;

	private Class<? extends AbstractMessageIncoming> answerClass;
	/**
	 * Both semaphores start with no permits; load drains them again so that permits left by an
	 * earlier run cannot end the next wait early.
	 */
	private Semaphore transmittedSemaphore = new Semaphore(0, false);
	private Semaphore processedSemaphore = new Semaphore(0, false);
	private AbstractMessageIncoming answer;
	private MessageException thrownException = null;
	private long timeout;
	private long sendTS;
	private long terminateTS;

	public enum eAbstractMessageOutgoingState {
		created, 
		loaded, 
		pendingTransmission, 
		pendingReception, 
		completed,
		exception
	}

	private eAbstractMessageOutgoingState state;

	/**
	 * A zero timeout is replaced by 5000 ms with a warning; the answer class comes from the
	 * subclass's generic type arguments.
	 */
	public AbstractMessageOutgoing(long timeout) {

		if (timeout==0) {
			Logger.logWarning(new Exception("null timeout not allowed forced, to 5000. "+getClass()));
			timeout=5000;
		}
		this.timeout = timeout;
		answerClass = (Class<ANSWER>) Classes.getGenericTypeSuperClass(this
				.getClass(), 1);
		state = eAbstractMessageOutgoingState.created;
	}

	/**
	 * A null answerClass makes transmit complete the request right after sending, without waiting
	 * for any reply.
	 */
	public AbstractMessageOutgoing(long timeout,
			Class<? extends AbstractMessageIncoming> answerClass) {
		
		if (timeout==0) {
			Logger.logWarning(new Exception("null timeout not allowed forced, to 5000. "+getClass()));
			timeout=5000;
		}
		this.timeout = timeout;
		this.answerClass = answerClass;
		state = eAbstractMessageOutgoingState.created;

	}

	public abstract int[] marshall() throws MessageException;

	/**
	 * @return the sequencer
	 */
	public final AbstractMessageSequence getSequencer() {
		// sequencerWR is set only by send, so this and getMessageProcessor fail before the first
		// send.
		return sequencerWR.get();
	}

	public IMessageProcessor getMessageProcessor() {
		return getSequencer().getMessageProcessor();
	}

	/**
	 * @return the state
	 */
	public final eAbstractMessageOutgoingState getState() {
		return state;
	}

	/**
	 * @return the answerClass
	 */
	public final Class<? extends AbstractMessageIncoming> getAnswerClass() {
		return answerClass;
	}

	/**
	 * @return the answer
	 */
	public ANSWER getAnswer() {
		return (ANSWER) answer;
	}

	public final long getProcessTime() {
		// Nanoseconds between load and terminate; meaningful only once the request has terminated.
		return terminateTS-sendTS;
	}
	/**
	 * @return the thrownException
	 */
	public final MessageException getThrownException() {
		return thrownException;
	}

	/**
	 * Blocks the calling thread through load and waitForAnswer. The pending counter is decremented
	 * in finally, so it falls back even when a step throws.
	 */
	void send(AbstractMessageSequence sequencer) throws MessageException {

		this.sequencerWR = new WeakReference<AbstractMessageSequence>(
				sequencer);

		pendingMessage.incrementAndGet();
		try {
			load();
			waitForAnswer();
		} catch (MessageException e) {
			// Attaches this request to the exception, so handlers can tell which message failed.
			e.setMsg(this);
			throw e;
		} catch (Throwable t) {
			throw new MessageException(t, this);
		} finally {
			pendingMessage.decrementAndGet();
		}
	}

	void transmit() throws Exception {
		synchronized (getMessageProcessor()) {
			if (!state.equals(eAbstractMessageOutgoingState.pendingTransmission)) 
				throw new Exception("Invalid request state: " + state);
			try {
				// Moves to pendingReception before the bytes go out, so an answer handled right
				// after txData finds the expected state.
				state = eAbstractMessageOutgoingState.pendingReception;
				int [] bytes = marshall();
				// An empty or null marshall result still counts as transmitted, and the request
				// goes on waiting for an answer.
				if (bytes!=null && bytes.length>0) {
					int [] msg = getSequencer().getMessageProcessor().encode(bytes);
					System.out.println(String.format("MT>    -Transmiting bytes: %s",getMessageProcessor().toString(msg)));
					getMessageProcessor().getMessageProcessorLog().logln("Transmitting %s : [%s]",this,getMessageProcessor().toString(msg));
					getMessageProcessor().txData(msg);
				} else {
					getLog().log("    -empty request (no byte transmitted).");
				}
				transmittedSemaphore.release();
			} catch (Exception e) {
				// Released on failure too, so the caller's unbounded wait always ends. The error
				// goes to transmit's caller, while the waiting thread then times out with "Request
				// timeout" unless another termination arrives.
				transmittedSemaphore.release();
				throw e;
			}
		}
		if (answerClass==null) {
			System.out.println(String.format("MT>    -completed without answer."));
			terminate();
		}
	}



	void terminateOnException(MessageException thrownException) {
		System.out.println(String.format("MT>    -completed on exception: " + thrownException.getMessage()));
		this.thrownException = thrownException;
		// The state is set before terminate, which keeps exception instead of overwriting it with
		// completed.
		state = eAbstractMessageOutgoingState.exception;
		terminate();
	}

	void terminateOnAnswer(AbstractMessageIncoming answer) {
		// Answers arriving in any other state are dropped. For example, after a timeout has
		// already set exception, a late answer is only logged.
		if (!state.equals(eAbstractMessageOutgoingState.pendingReception)) {
			Logger
					.logException(new Exception("Invalid request state: " + state+ " for request: "+ this + " message "+ answer +" discarded."));
			return;
		}
	
		
		// A different answer class is only logged; the answer is still stored and used.
		if (!getAnswerClass().equals(answer.getClass())) {
			Logger.logException(new Exception("Invalid answer "
					+ answer.getClass() + " instead of " + getAnswerClass()));
		}
		this.answer = answer;

		// An answer carrying a parse exception from unmarshall ends the request in the exception
		// state, not as completed.
		if (answer.GetException() != null) {
			terminateOnException(answer.GetException());
		} else {
			System.out.println(String.format("MT>    -completed with answer." + this.answer));
			terminate();
		}
	}




	/**
	 * Allowed only from created, so a reused request must go through allowRetransmission first.
	 * Otherwise the state becomes exception and the error is thrown.
	 */
	private void load() throws MessageException {
		synchronized (getMessageProcessor()) {
			if (!state.equals(eAbstractMessageOutgoingState.created)) {
				this.thrownException = new MessageException(
						"Invalid state to perform load function: " + state);
				state = eAbstractMessageOutgoingState.exception;
				Logger.logException(getThrownException());
				throw getThrownException();
			}

			System.out.println(String.format("MT>Load request : " + this));
			sendTS = System.nanoTime();
			thrownException = null;
			answer = null;
			// ASSERT semaphores empty.
			System.out.println(String.format("MT>    -Draining permits"));
			transmittedSemaphore.drainPermits();
			processedSemaphore.drainPermits();

			state = eAbstractMessageOutgoingState.loaded;
			getSequencer().getMessageProcessor().getMessageTransmitter()
					.addRequestInQueue(this);
		}
	}

	private void waitForAnswer() throws MessageException {

		if (!state.equals(eAbstractMessageOutgoingState.loaded)) {
			thrownException = new MessageException(
					"Invalid state to perform load function: " + state);
			state = eAbstractMessageOutgoingState.exception;
			Logger.logException(getThrownException());
			throw getThrownException();
		}
		System.out.println(String.format("MT>Wait for transmission of  %s", this));
		synchronized (getMessageProcessor()) {
			// Set under the processor lock, so the transmitter loop woken next sees a request
			// ready for transmit.
			state = eAbstractMessageOutgoingState.pendingTransmission;
			getSequencer().getMessageProcessor().getMessageTransmitter().wakeupProcessingLoop();
		}

		// Wait for transmission.


		try {

			// Wait indefinitely for transmission.
			transmittedSemaphore.acquire();
		} catch (InterruptedException ie) {
			Exception e = new Exception(
					"Not supported interruption of thread ", ie);
			Logger.logException(e);
			throw new MessageException(e);
		} catch (Exception e) {
			e = new Exception(
					"Calling thread exception", e);
			Logger.logException(e);
			throw new MessageException(e);

		}

		System.out.println(String.format("MT>Wait for answer during %s for %s", timeout, this));
		try {

			// Bounded by timeout milliseconds. On expiry, terminateOnException sets the exception
			// state and releases processedSemaphore, a permit this wait never takes.
			if (!processedSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
				this.terminateOnException(new MessageException(
						"Request timeout"));
			}
		} catch (InterruptedException ie) {
			Exception e = new Exception(
					"Not supported interruption of thread ", ie);
			Logger.logException(e);
			throw new MessageException(e);
		} catch (Exception e) {
			e = new Exception(
					"Calling thread exception", e);
			Logger.logException(e);
			throw new MessageException(e);
		}

		// Both final states wake the transmitter loop, so the next request can proceed; only
		// exception rethrows the stored error to the caller.
		switch (getState()) {
		case completed:
			getSequencer().getMessageProcessor().getMessageTransmitter().wakeupProcessingLoop();
			break;
		case exception:
			getSequencer().getMessageProcessor().getMessageTransmitter().wakeupProcessingLoop();
			throw getThrownException();
		default:
			Exception e = new Exception("Invalid message final state: "
					+ getState());
			Logger.logException(e);
			throw new MessageException(e);
		}
	}



	private void terminate() {
		synchronized (getMessageProcessor()) {
			terminateTS = System.nanoTime();
			if (thrownException!=null) {
				SimpleAttributeSet attr = new SimpleAttributeSet(getMessageProcessor().getMessageProcessorLog().getDefaultStyle());
				StyleConstants.setBold(attr, true);
				StyleConstants.setForeground(attr, Color.red);
				getMessageProcessor().getMessageProcessorLog().logln("Terminate %s on exception %s", attr, this,thrownException);
			} else if (answer!=null) {
				SimpleAttributeSet attr = new SimpleAttributeSet(getMessageProcessor().getMessageProcessorLog().getDefaultStyle());
				StyleConstants.setBold(attr, true);
				getMessageProcessor().getMessageProcessorLog().logln("Terminate %s on answer %s", attr, this,answer);
			} else {
				SimpleAttributeSet attr = new SimpleAttributeSet(getMessageProcessor().getMessageProcessorLog().getDefaultStyle());
				StyleConstants.setBold(attr, true);
				getMessageProcessor().getMessageProcessorLog().logln("Terminate %s without answer",attr,this);
			}
			// Subtracts one because this request is still counted until send's finally runs. With
			// one request in flight, it logs 0.
			getMessageProcessor().getMessageProcessorLog().logln("%d pending message(s)\n",getPendingMessage()-1);
			if (state!=eAbstractMessageOutgoingState.exception) {
				state = eAbstractMessageOutgoingState.completed;
			}
			// The request leaves the transmitter queue before the waiting caller is released.
			getSequencer().getMessageProcessor().getMessageTransmitter().removeRequestFromQueue(this);
			// Notify the calling thread.
			System.out.println(String.format("MT>    -notify calling thread."));
			processedSemaphore.release();
		}
	}

	/**
	 * Only a finished request, completed or failed, may be reset to created for another send.
	 */
	public void allowRetransmission() throws MessageException {
		if (!state.equals(eAbstractMessageOutgoingState.completed)
				&& !state.equals(eAbstractMessageOutgoingState.exception)) {
			throw new MessageException(
					"Invalid state to allow retransmission: " + state);
		}
		state = eAbstractMessageOutgoingState.created;
	}

}
