package com.d2002.misc.swing2;

import javax.swing.JButton;

/**
 * Button used as a lamp: its text colour (foreground) shows a state.
 */
public class JLightButton extends JButton {
	private static final long serialVersionUID = 1L;

	public JLightButton(String text) {
		super(text);
	}
}
