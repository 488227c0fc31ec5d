package com.d2002.misc;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;

/**
 * Global log: every entry is printed on the standard output (the log file once the program redirects
 * it) and passed to each registered {@link ILogger}. Usable from any thread.
 */
public class Logger {
	private static final CopyOnWriteArrayList<ILogger> loggers = new CopyOnWriteArrayList<ILogger>();

	/**
	 * Registers a receiver of every entry.
	 */
	public static void addLogger(ILogger logger) {
		loggers.add(logger);
	}

	public static void removeLogger(ILogger logger) {
		loggers.remove(logger);
	}

	/**
	 * Logs the text as is (no new line added), in the default style.
	 */
	public static void log(String category, String msg) {
		write(category, msg, null);
	}

	/**
	 * Logs the formatted text as a line, in the default style.
	 */
	public static void logln(String category, String format, Object... args) {
		write(category, String.format(format, args) + "\n", null); //$NON-NLS-1$
	}

	/**
	 * Logs the text as a line, in the given style.
	 */
	public static void logln(String category, String msg, AttributeSet style) {
		write(category, msg + "\n", style); //$NON-NLS-1$
	}

	/**
	 * Logs an error with its stack trace.
	 */
	public static void logException(Throwable t) {
		t.printStackTrace();
		for (ILogger logger : loggers)
			logger.logException(false, t);
	}

	/**
	 * Logs a warning with its stack trace.
	 */
	public static void logWarning(Throwable t) {
		t.printStackTrace();
		for (ILogger logger : loggers)
			logger.logException(true, t);
	}

	@SuppressWarnings("nls")
	private static void write(String category, String msg, AttributeSet style) {
		System.out.print("[" + category + "] " + msg);
		for (ILogger logger : loggers)
			logger.log(category, msg, style);
	}
}
