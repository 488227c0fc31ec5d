/*
 * Runs a named series of requests on the caller's thread, one sequence at a time per processor.
 * run checks that the transmitter and receiver threads are running, then queues the sequence at
 * the transmitter. It blocks until a permit is released on processingSemaphore, then calls
 * runSequence. Either way the sequence ends, the transmitter is told to start the next queued
 * sequence. Subclasses send messages from runSequence through sendMessage.
 */
package com.d2002.commandstationinterface.messages;

import com.d2002.misc.ExtendedThread;
import com.d2002.misc.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Named series of requests. Sequences queue at the transmitter and wait for a permit before
 * runSequence sends their messages on the caller's thread; one sequence runs at a time.
 */
public abstract class AbstractMessageSequence {
	enum eMessageSequencerState {
		eLoading, eWaitingToRun, eRunning, eTerminated, eException;
	}

	private WeakReference<IMessageProcessor> messageProcessorWR = null;
	private String name;
	private eMessageSequencerState state;
	/**
	 * Fair and empty at first, so run blocks until a permit is released elsewhere.
	 */
	private Semaphore processingSemaphore = new Semaphore(0,true);

	public AbstractMessageSequence(String name) {
		this.name = name;
		this.state = eMessageSequencerState.eLoading;
	}

	public String getName() {
		return name;
	}

	public eMessageSequencerState getState() {
		return state;
	}

	public IMessageProcessor getMessageProcessor() {
		return messageProcessorWR.get();
	}

	public Semaphore getProcessingSemaphore() {
		return processingSemaphore;
	}

	/**
	 * A sequence runs once: any state but eLoading is refused, and nothing here resets it.
	 * runFirst is passed on to the transmitter's queue.
	 */
	public void run(IMessageProcessor messageProcessor, boolean runFirst) throws MessageException {
		this.messageProcessorWR = new WeakReference<IMessageProcessor>(messageProcessor);

		if (!getMessageProcessor().getMessageTransmitter().getState().equals(
				ExtendedThread.eState.running))
			throw new RuntimeException("Message Transmitter not yet started");
		if (!getMessageProcessor().getMessageReceiver().getState().equals(
				ExtendedThread.eState.running))
			throw new RuntimeException("Message Recevier not yet started");

		if (!state.equals(eMessageSequencerState.eLoading))
			throw new RuntimeException(
					"Unable to run a sequencer already running");

		state = eMessageSequencerState.eWaitingToRun;
		messageProcessor.getMessageTransmitter().addSequenceInQueue(this, runFirst);

		try {
			System.out.println(String.format("MS>Message sequence %s waiting for authorisation to run",this));
			// Waits without limit in 5-second slices, logging a warning after each slice that
			// passes without a permit.
			while (!processingSemaphore.tryAcquire(5,TimeUnit.SECONDS)) {
				getMessageProcessor().getMessageProcessorLog().logWarning(new Exception(String.format("Timeout for acquiring authorisation to start sequence %s elapsed, try again", this)));
			}
		} catch (InterruptedException ie) {
			state = eMessageSequencerState.eException;
			Exception e = new Exception(
					"Not supported interruption of thread ", ie);
			Logger.logException(ie);
			throw new MessageException(e);
		} catch (Exception e) {
			state = eMessageSequencerState.eException;
			e = new Exception("Calling thread exception", e);
			Logger.logException(e);
			throw new MessageException(e);
		}
		state = eMessageSequencerState.eRunning;
		
		System.out.println(String.format("MS>Starting message sequence %s",this));
		
		try {
			runSequence();
		} catch (MessageException | RuntimeException e) {
			state = eMessageSequencerState.eException;
			System.out.println(String.format("MS>Message sequence %s stoped on exception %s",this,e.toString()));
			// The next queued sequence is started whether this one ends normally or on an
			// exception, checked or not.
			messageProcessor.getMessageTransmitter().startNextSequenceInQueue();
			throw e;
		}
		
		state = eMessageSequencerState.eTerminated;
		System.out.println(String.format("MS>Message sequence %s completed",this));
		messageProcessor.getMessageTransmitter().startNextSequenceInQueue();
	}

	protected abstract void runSequence() throws MessageException;

	/**
	 * Blocks until the message completes; a failed or timed-out message throws, which ends
	 * runSequence unless caught.
	 */
	public void sendMessage(AbstractMessageOutgoing message)
			throws MessageException {
		message.send(this);
	}

	public String toString() {
		// For example, a sequence named "init" that is running prints "init [eRunning]".
		return String.format("%s [%s]", name, getState());
	}

}
