package com.d2002.misc;

/**
 * Restartable worker whose {@link #run()} is executed on a new daemon thread by each
 * {@link #start()}. It is not a {@link Thread}: subclasses override the protected {@link #run()} and
 * read {@link #getState()}, which returns this class's own state.
 */
public abstract class ExtendedThread {

	/**
	 * Life cycle of the worker.
	 */
	public enum eState {
		stopped, running, stopping
	}

	private final String name;
	private final long stopTimeout;
	private volatile eState state = eState.stopped;
	private volatile Thread thread = null;

	/**
	 * @param name			name of the thread
	 * @param stopTimeout	time in ms that {@link #stop()} waits for the thread to end
	 */
	public ExtendedThread(String name, long stopTimeout) {
		this.name = name;
		this.stopTimeout = stopTimeout;
	}

	/**
	 * Body of the thread. It must return once interrupted while the state is
	 * {@link eState#stopping}.
	 */
	protected abstract void run();

	/**
	 * Starts a new thread running {@link #run()}; the state is already {@link eState#running} when
	 * this returns.
	 */
	public void start() {
		Thread t = new Thread(this::runThread, name);
		t.setDaemon(true);
		thread = t;
		state = eState.running;
		t.start();
	}

	/**
	 * Sets the state to {@link eState#stopping}, then interrupts the thread and waits for its end.
	 * Does nothing when the thread is not alive. Called from the thread itself it does not wait.
	 *
	 * @throws Exception when the thread is still alive after the stop timeout
	 */
	@SuppressWarnings("nls")
	public void stop() throws Exception {
		Thread t = thread;
		if (t == null || !t.isAlive())
			return;
		state = eState.stopping;
		t.interrupt();
		if (t == Thread.currentThread())
			return;
		t.join(stopTimeout);
		if (t.isAlive())
			throw new Exception("Thread " + name + " not stopped after " + stopTimeout + " ms");
	}

	/**
	 * @return the current state, never <code>null</code>
	 */
	public eState getState() {
		return state;
	}

	private void runThread() {
		try {
			run();
		} finally {
			// a thread left behind by a restart must not change the state of its successor
			if (thread == Thread.currentThread())
				state = eState.stopped;
		}
	}
}
