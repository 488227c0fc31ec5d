package com.d2002.misc.swing2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Action listener that is also fired when its component loses the focus, so a value typed in a
 * field is applied when leaving it.
 */
public abstract class ActionFocusListener implements ActionListener, FocusListener {

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
	}
}
