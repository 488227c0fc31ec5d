package com.d2002.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Static helpers: bytes and bits of protocol frames, waits, text styles and small window tools.
 */
public class Misc {

	/**
	 * @return a text style with the given foreground, bold and italic flags
	 */
	public static SimpleAttributeSet createSimpleAttributeSet(Color foreground, boolean bold, boolean italic) {
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, foreground);
		StyleConstants.setBold(style, bold);
		StyleConstants.setItalic(style, italic);
		return style;
	}

	/**
	 * @return the bytes as unsigned values 0..255
	 */
	public static int[] byte2Int(byte[] data) {
		int[] res = new int[data.length];
		for (int i = 0; i < data.length; i++)
			res[i] = data[i] & 0xFF;
		return res;
	}

	/**
	 * @return the byte as an unsigned value 0..255
	 */
	public static int byte2Int(byte b) {
		return b & 0xFF;
	}

	/**
	 * @return the unsigned 16-bit value whose bits 8-15 are <code>hi</code> and bits 0-7 <code>lo</code>
	 */
	public static int byte2Int(byte hi, byte lo) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	/**
	 * @return each value narrowed to its low byte
	 */
	public static byte[] int2Byte(int[] data) {
		byte[] res = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			res[i] = (byte) data[i];
		return res;
	}

	/**
	 * @return the low byte of the value
	 */
	public static byte int2Byte(int value) {
		return (byte) value;
	}

	/**
	 * @return the values in hexadecimal separated by spaces, e.g. "21 E3"
	 */
	@SuppressWarnings("nls")
	public static String byteArrayToString(int[] data) {
		StringBuilder sb = new StringBuilder();
		for (int v : data)
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", v));
		return sb.toString();
	}

	/**
	 * @return the unsigned bytes in hexadecimal separated by spaces
	 */
	public static String byteArrayToString(byte[] data) {
		return byteArrayToString(byte2Int(data));
	}

	/**
	 * @return <code>true</code> when the bit (0 = least significant) of the value is set
	 */
	public static boolean Bit(int value, int bit) {
		return Bit2(value, bit) == 1;
	}

	/**
	 * @return the bit (0 = least significant) of the value as 0 or 1
	 */
	public static int Bit2(int value, int bit) {
		return (value >> bit) & 1;
	}

	/**
	 * @return <code>oldValue</code> whose bits selected by <code>mask</code> are replaced by those of
	 *         <code>bits</code>
	 */
	public static int ModifiyBits(int oldValue, int bits, int mask) {
		return (oldValue & ~mask) | (bits & mask);
	}

	/**
	 * Prefix match: <code>data</code> matches when it holds at least as many values as
	 * <code>pattern</code> and each of these values equals the pattern under the mask. Values beyond
	 * the pattern length are ignored.
	 */
	public static boolean compareArray(int[] data, int[] pattern, int[] mask) {
		if (data.length < pattern.length)
			return false;
		for (int i = 0; i < pattern.length; i++)
			if ((data[i] & mask[i]) != (pattern[i] & mask[i]))
				return false;
		return true;
	}

	/**
	 * @return bits 8-15 of the value
	 */
	public static int MSB(int value) {
		return (value >> 8) & 0xFF;
	}

	/**
	 * @return bits 0-7 of the value
	 */
	public static int LSB(int value) {
		return value & 0xFF;
	}

	/**
	 * Sleeps for the delay.
	 *
	 * @return <code>true</code> when the delay elapsed, <code>false</code> when the thread was
	 *         interrupted (the interrupt flag is set again)
	 */
	public static boolean waitTimeout(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Sleeps for the whole delay, even if the thread is interrupted meanwhile (the interrupt flag is
	 * set again at the end).
	 */
	public static void waitAtLeast(long ms) {
		long end = System.currentTimeMillis() + ms;
		boolean interrupted = false;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * @return the value, or the default when it is <code>null</code>
	 */
	public static <T> T Nz(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}

	/**
	 * @return the parts separated by <code>separator</code>
	 */
	public static String join(String separator, String... parts) {
		return String.join(separator, parts);
	}

	/**
	 * Builds a dialog holding the content above a row of buttons, packed and centred. The dialog is
	 * not shown: the caller adds its listeners, then calls <code>setVisible(true)</code> and disposes
	 * it.
	 */
	public static JDialog showInDialog(String title, boolean modal, JComponent content, JButton[] buttons) {
		JDialog dialog = new JDialog((Window) null, title);
		dialog.setModal(modal);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		if (buttons.length > 0) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			for (JButton button : buttons)
				row.add(button);
			dialog.getContentPane().add(row, BorderLayout.SOUTH);
		}
		dialog.pack();
		centerWindow(dialog);
		return dialog;
	}

	/**
	 * @return a light tint of the colour, on which black text stays readable
	 */
	public static Color getTextColor(Color color) {
		return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2);
	}

	/**
	 * Centres the window on the screen.
	 */
	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}

	/**
	 * Fixes the preferred size of a label holding HTML text so that it wraps.
	 *
	 * @param label	the label
	 * @param width	<code>true</code> when <code>size</code> is the width (the height then follows
	 * 				the wrapped text), <code>false</code> when it is the height
	 * @param size	width or height in pixels
	 */
	public static void setHtmlLabelPreferredSize(JLabel label, boolean width, int size) {
		View view = (View) label.getClientProperty(BasicHTML.propertyKey);
		if (view == null)
			return;
		if (!width) {
			label.setPreferredSize(new Dimension((int) Math.ceil(view.getPreferredSpan(View.X_AXIS)), size));
			return;
		}
		view.setSize(size, 0);
		label.setPreferredSize(new Dimension(size, (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS))));
	}
}
