package com.d2002.misc;

import javax.swing.text.AttributeSet;

/**
 * Receiver of log entries ({@link Logger} and {@link Log}). Its methods may be called from any
 * thread.
 */
public interface ILogger {

	/**
	 * @param category	category or log name of the entry
	 * @param msg		text, ending with a new line when the entry is a whole line
	 * @param style		text style, or <code>null</code> for the default one
	 */
	void log(String category, String msg, AttributeSet style);

	/**
	 * @param warning	<code>true</code> for a warning, <code>false</code> for an error
	 */
	void logException(boolean warning, Throwable t);

	/**
	 * A message meant for the user, with its title.
	 */
	void logSystemMessage(String title, String message);
}
