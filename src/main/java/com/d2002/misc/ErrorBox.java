package com.d2002.misc;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows errors to the user.
 */
public class ErrorBox {

	/**
	 * Prints the stack trace, then shows an error dialog. On the event dispatch thread it returns
	 * once the dialog is closed; from any other thread the dialog is queued on the event dispatch
	 * thread and this returns at once. Without a display only the stack trace is printed.
	 */
	public static void display(Throwable t) {
		t.printStackTrace();
		if (GraphicsEnvironment.isHeadless())
			return;
		if (SwingUtilities.isEventDispatchThread())
			show(t);
		else
			SwingUtilities.invokeLater(() -> show(t));
	}

	/**
	 * @param html	<code>true</code> for HTML text (lines separated by &lt;br&gt;, without the
	 * 				&lt;html&gt; tag), <code>false</code> for plain text lines
	 * @return the throwable and its causes, one per line, each line ended
	 */
	@SuppressWarnings("nls")
	public static String toString(Throwable t, boolean html) {
		StringBuilder sb = new StringBuilder();
		for (Throwable c = t; c != null; c = c.getCause()) {
			String line = (c == t ? "" : "Caused by: ") + c;
			if (html)
				sb.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
			else
				sb.append(line).append('\n');
		}
		return sb.toString();
	}

	@SuppressWarnings("nls")
	private static void show(Throwable t) {
		JOptionPane.showMessageDialog(null, "<html>" + toString(t, true), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
