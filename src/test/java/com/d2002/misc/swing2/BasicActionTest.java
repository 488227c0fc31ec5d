/*
 * Checks that a BasicAction called with a mouse event hands its performer the action and an
 * ActionEvent with the same source. The performer runs on the caller's thread when the background
 * flag is false and on another thread when it is true.
 */
package com.d2002.misc.swing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

class BasicActionTest {

	@Test
	void mouseEventTriggersPerformerOffOrOnCallerThread() throws Exception {
		JList<String> list = new JList<String>();
		// A double click (count 2) of button 1 at 1,1, with the list as its source.
		MouseEvent me = new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1);
		for (boolean background : new boolean[] { false, true }) {
			// One entry is enough, and polling with a timeout lets the test wait for a call made
			// on another thread.
			BlockingQueue<Object[]> calls = new ArrayBlockingQueue<Object[]>(1);
			BasicAction action = BasicAction.newAction("Open", null, true, background,
					(a, e) -> calls.add(new Object[] { a, e, Thread.currentThread() }));
			action.actionPerformed(me);
			Object[] call = calls.poll(5, TimeUnit.SECONDS);
			assertSame(action, call[0]);
			assertSame(list, ((ActionEvent) call[1]).getSource());
			// Compares thread identity: a different thread must appear exactly when background is
			// true.
			assertEquals(background, call[2] != Thread.currentThread());
		}
	}
}
