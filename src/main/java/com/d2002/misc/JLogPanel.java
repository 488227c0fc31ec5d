package com.d2002.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Scrolling, read-only panel of styled log text.
 */
public class JLogPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTextPane textPane = new JTextPane();

	private final ILogger logListener = new ILogger() {
		@Override
		public void log(String category, String msg, AttributeSet style) {
			addText(msg, style);
		}

		@Override
		public void logException(boolean warning, Throwable t) {
			addText(ErrorBox.toString(t, false), Misc.createSimpleAttributeSet(warning ? Color.ORANGE : Color.RED, true, false));
		}

		@Override
		public void logSystemMessage(String title, String message) {
			addText(title + ": " + message + "\n", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	public JLogPanel() {
		super(new BorderLayout());
		textPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textPane);
		// fixed size, so a growing log never enlarges the layout around it
		scrollPane.setPreferredSize(new Dimension(200, 100));
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * @return a listener writing the entries of a {@link Log} into this panel
	 */
	public ILogger getLogListener() {
		return logListener;
	}

	/**
	 * Appends the text (no new line added) and scrolls to it. May be called from any thread.
	 *
	 * @param style	text style, or <code>null</code> for the plain style
	 */
	public void addText(String text, AttributeSet style) {
		SwingUtilities.invokeLater(() -> {
			Document doc = textPane.getDocument();
			try {
				doc.insertString(doc.getLength(), text, style);
			} catch (BadLocationException e) {
				// the end of the document is always a valid location
			}
			textPane.setCaretPosition(doc.getLength());
		});
	}
}
