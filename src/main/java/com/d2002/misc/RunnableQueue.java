package com.d2002.misc;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the added tasks one after the other, in order, on its own worker thread.
 */
public class RunnableQueue {
	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private final Thread worker = new Thread(this::work, "RunnableQueue"); //$NON-NLS-1$

	/**
	 * Starts the worker thread.
	 */
	public RunnableQueue() {
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Queues a task, to be run after those already queued.
	 */
	public void add(Runnable task) {
		queue.add(task);
	}

	/**
	 * Ends the worker: the running task is interrupted, those still queued are dropped.
	 */
	public void stop() {
		worker.interrupt();
	}

	private void work() {
		try {
			while (true)
				queue.take().run();
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
