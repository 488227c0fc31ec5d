/*
 * Tests MouseListenerForPopup through its public callbacks and its static lookup. The first test
 * checks that one press, release and click gesture reaches mouseEventImpl exactly once, whichever
 * of press or release carries the popup trigger. The second test checks that getTargetedObject
 * returns the JList or JTable cell value under the mouse only when that value is an instance of
 * the requested class, and returns null for points off the cells.
 */
package com.d2002.misc.swing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class MouseListenerForPopupTest {

	/**
	 * Builds a right-button event at x 5 on the given list, with BUTTON3_DOWN_MASK always set;
	 * only the y position, the click count and the popup-trigger flag vary.
	 */
	private static MouseEvent event(JList<?> c, int id, int y, int clicks, boolean popupTrigger) {
		return new MouseEvent(c, id, 0, InputEvent.BUTTON3_DOWN_MASK, 5, y, clicks, popupTrigger, MouseEvent.BUTTON3);
	}

	@Test
	void clickDeliveredOnceIncludingPopupTrigger() {
		// A one-element array lets the anonymous subclass increment a counter that the test can
		// read and reset.
		int[] count = { 0 };
		MouseListenerForPopup l = new MouseListenerForPopup() {
			@Override
			protected boolean mouseEventImpl(MouseEvent e) {
				count[0]++;
				return true;
			}
		};
		JList<String> list = new JList<String>();
		// Some platforms set the popup trigger on the press and others on the release, so both
		// orders are run, and each must count exactly one delivery.
		for (boolean triggerOnPress : new boolean[] { true, false }) {
			count[0] = 0;
			l.mousePressed(event(list, MouseEvent.MOUSE_PRESSED, 1, 1, triggerOnPress));
			l.mouseReleased(event(list, MouseEvent.MOUSE_RELEASED, 1, 1, !triggerOnPress));
			l.mouseClicked(event(list, MouseEvent.MOUSE_CLICKED, 1, 1, false));
			assertEquals(1, count[0]);
		}
		count[0] = 0;
		// Two gestures with click counts 1 and then 2 must give 2 deliveries in total, one per
		// gesture, including the second event that reports a double click.
		for (int clicks = 1; clicks <= 2; clicks++) {
			l.mousePressed(event(list, MouseEvent.MOUSE_PRESSED, 1, clicks, false));
			l.mouseReleased(event(list, MouseEvent.MOUSE_RELEASED, 1, clicks, false));
			l.mouseClicked(event(list, MouseEvent.MOUSE_CLICKED, 1, clicks, false));
		}
		assertEquals(2, count[0]);
	}

	@Test
	void targetedObjectOfListAndTable() {
		JList<Object> list = new JList<Object>(new Object[] { "a", Integer.valueOf(2) });
		// The list needs a size for getCellBounds and the point-to-row mapping to give real rows;
		// h is the height of one row.
		list.setSize(100, 200);
		int h = list.getCellBounds(0, 0).height;
		assertEquals("a", MouseListenerForPopup.getTargetedObject(list, event(list, MouseEvent.MOUSE_CLICKED, 1, 1, false), String.class));
		// y = h + 1 lies in row 1, which holds Integer 2, so asking for String gives null because
		// of the type, not the position.
		assertNull(MouseListenerForPopup.getTargetedObject(list, event(list, MouseEvent.MOUSE_CLICKED, h + 1, 1, false), String.class));
		// y = 3h lies below both rows, and even Object.class must give null, so a point past the
		// last row is not mapped onto that row.
		assertNull(MouseListenerForPopup.getTargetedObject(list, event(list, MouseEvent.MOUSE_CLICKED, 3 * h, 1, false), Object.class));

		Exception ex = new Exception();
		JTable table = new JTable(new Object[][] { { "x", ex } }, new Object[] { "A", "B" });
		table.setSize(200, 100);
		// doLayout splits the 200 pixels between the two columns, 100 each, so x 150 falls in
		// column B (the Exception) and x 50 in column A (the String "x").
		table.doLayout();
		MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 150, 1, 1, false, MouseEvent.BUTTON1);
		assertEquals(ex, MouseListenerForPopup.getTargetedObject(table, e, Exception.class));
		e = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 1, 1, false, MouseEvent.BUTTON1);
		assertNull(MouseListenerForPopup.getTargetedObject(table, e, Exception.class));
	}
}
