package com.d2002.misc.swing2;

import com.d2002.misc.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Non-modal dialog reporting the progress of a work, and modal message boxes.
 */
public class JProgressReportDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	public static final ImageIcon2 iconError32 = new ImageIcon2(ResourceManager.pngError32, null);
	public static final ImageIcon2 icoInformation32 = new ImageIcon2(ResourceManager.pngInformation32, null);
	private static final ImageIcon2 iconExclamation32 = new ImageIcon2(ResourceManager.pngExclamation32, null);
	private static final ImageIcon2 iconQuestion32 = new ImageIcon2(ResourceManager.pngQuestion32, null);

	private final JLabel jLabelMessage = new JLabel();
	private final JProgressBar jProgressBar = new JProgressBar(0, 100);

	/**
	 * @param title	dialog title
	 * @param color	message colour
	 */
	public JProgressReportDialog(String title, Color color) {
		super((Frame) null, title);
		jLabelMessage.setForeground(color);
		JPanel jPanel = new JPanel(new BorderLayout(10, 10));
		jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanel.add(jLabelMessage, BorderLayout.NORTH);
		jPanel.add(jProgressBar, BorderLayout.CENTER);
		setContentPane(jPanel);
	}

	/**
	 * Shows the dialog (non-modal) with this message and progress.
	 *
	 * @param message	the message
	 * @param progress	0 to 100, or -1 when unknown
	 */
	public void displayProgressReport(String message, int progress) {
		jLabelMessage.setText(message);
		jProgressBar.setIndeterminate(progress < 0);
		if (progress >= 0)
			jProgressBar.setValue(progress);
		if (!isVisible()) {
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
	}

	private static JLabel label(String message, Color color) {
		JLabel jLabel = new JLabel(message);
		jLabel.setForeground(color);
		return jLabel;
	}

	/**
	 * Shows a modal warning box.
	 */
	public static void displayExclamation(String message, String title, Color color) {
		JOptionPane.showMessageDialog(null, label(message, color), title, JOptionPane.WARNING_MESSAGE, iconExclamation32);
	}

	/**
	 * Shows a modal information box.
	 */
	public static void displayInformation(String message, String title, Color color) {
		JOptionPane.showMessageDialog(null, label(message, color), title, JOptionPane.INFORMATION_MESSAGE, icoInformation32);
	}

	/**
	 * Asks for a text in a modal box.
	 *
	 * @return	the text entered, or <code>null</code> when cancelled
	 */
	public static String displayQuestion(String message, String title, Color color, String initialValue) {
		return (String) JOptionPane.showInputDialog(null, label(message, color), title, JOptionPane.QUESTION_MESSAGE, iconQuestion32, null, initialValue);
	}
}
