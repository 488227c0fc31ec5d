package com.d2002.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener whose work may throw: an exception is shown in an {@link ErrorBox}.
 */
public abstract class SwingActionListener implements ActionListener {

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			swingActionPerformed(e);
		} catch (Exception ex) {
			ErrorBox.display(ex);
		}
	}

	/**
	 * The work of the action, run on the thread of the event.
	 */
	protected abstract void swingActionPerformed(ActionEvent e) throws Exception;
}
