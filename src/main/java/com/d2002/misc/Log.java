package com.d2002.misc;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * Named log of an object, feeding its entries to listeners such as log panels (category = log name)
 * and printing them on the standard output. Usable from any thread.
 */
public class Log {
	private final String name;
	private AttributeSet defaultStyle = new SimpleAttributeSet();
	private final CopyOnWriteArrayList<ILogger> listeners = new CopyOnWriteArrayList<ILogger>();

	public Log(String name) {
		this.name = name;
	}

	/**
	 * @param style style of the entries logged without one
	 */
	public void setDefaultStyle(AttributeSet style) {
		this.defaultStyle = style;
	}

	/**
	 * @return style of the entries logged without one, never <code>null</code>
	 */
	public AttributeSet getDefaultStyle() {
		return defaultStyle;
	}

	public void addListener(ILogger listener) {
		listeners.add(listener);
	}

	/**
	 * Logs the formatted text without adding a new line. Without arguments the text is taken as is.
	 */
	public void log(String format, Object... args) {
		write(name, format(format, args), defaultStyle);
	}

	/**
	 * Logs the formatted text as a line. Without arguments the text is taken as is.
	 */
	public void logln(String format, Object... args) {
		write(name, format(format, args) + "\n", defaultStyle); //$NON-NLS-1$
	}

	/**
	 * Logs the formatted text as a line, in the given style.
	 */
	public void logln(String format, AttributeSet style, Object... args) {
		write(name, format(format, args) + "\n", style); //$NON-NLS-1$
	}

	/**
	 * Logs the text as a line of the given category, in the given style.
	 */
	public void logln(String category, String msg, AttributeSet style) {
		write(category, msg + "\n", style); //$NON-NLS-1$
	}

	/**
	 * Logs an error with its stack trace.
	 */
	public void logException(Throwable t) {
		t.printStackTrace();
		for (ILogger listener : listeners)
			listener.logException(false, t);
	}

	/**
	 * Logs a warning with its stack trace.
	 */
	public void logWarning(Throwable t) {
		t.printStackTrace();
		for (ILogger listener : listeners)
			listener.logException(true, t);
	}

	private static String format(String format, Object... args) {
		return args.length == 0 ? format : String.format(format, args);
	}

	@SuppressWarnings("nls")
	private void write(String category, String msg, AttributeSet style) {
		System.out.print("[" + category + "] " + msg);
		for (ILogger listener : listeners)
			listener.log(category, msg, style);
	}
}
