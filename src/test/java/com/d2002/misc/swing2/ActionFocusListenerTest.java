/*
 * Checks that ActionFocusListener turns a focus-lost event into an actionPerformed call whose
 * source is the field that lost focus.
 */
package com.d2002.misc.swing2;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ActionFocusListenerTest {

	@Test
	void focusLostFiresActionForTheField() {
		JTextField field = new JTextField();
		// A one-element array, since the anonymous class may not assign a captured local variable.
		Object[] source = { null };
		ActionFocusListener l = new ActionFocusListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				source[0] = e.getSource();
			}
		};
		l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		assertSame(field, source[0]);
	}
}
