package com.d2002.misc.swing2;

import java.awt.event.ActionEvent;

/**
 * Work done when a {@link BasicAction} is triggered.
 */
public interface IActionPerformer {

	/**
	 * @param action	the action triggered
	 * @param e			the event that triggered it
	 * @throws Exception shown in an error box by the action
	 */
	void actionPerformed(BasicAction action, ActionEvent e) throws Exception;
}
