package com.d2002.misc.swing2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Mouse listener handing each click once to {@link #mouseEventImpl(MouseEvent)}, then showing the
 * popup menu, if any, on a popup trigger.
 */
public abstract class MouseListenerForPopup implements MouseListener {

	private final JPopupMenu popup;
	/** A popup trigger was already delivered for the current press, so its click is not. */
	private boolean delivered;

	public MouseListenerForPopup() {
		this(null);
	}

	/**
	 * @param popup	menu shown on a popup trigger, or <code>null</code>
	 */
	public MouseListenerForPopup(JPopupMenu popup) {
		this.popup = popup;
	}

	/**
	 * Handles a click or a popup trigger.
	 *
	 * @param e	the mouse event
	 * @return	<code>true</code> when handled: no popup is shown
	 */
	protected abstract boolean mouseEventImpl(MouseEvent e);

	/**
	 * Called before the popup menu is shown.
	 *
	 * @param e	the popup trigger
	 */
	protected void formatPopup(MouseEvent e) {
	}

	/**
	 * Gets the list element or table cell value under the mouse.
	 *
	 * @param c		a JList or a JTable
	 * @param e		the mouse event
	 * @param clazz	the type expected
	 * @return	the value if it is an instance of clazz, else <code>null</code>
	 */
	public static Object getTargetedObject(JComponent c, MouseEvent e, Class<?> clazz) {
		Point p = e.getPoint();
		Object value = null;
		if (c instanceof JList) {
			JList<?> list = (JList<?>) c;
			int index = list.locationToIndex(p);
			Rectangle bounds = index < 0 ? null : list.getCellBounds(index, index);
			if (bounds != null && bounds.contains(p))
				value = list.getModel().getElementAt(index);
		} else if (c instanceof JTable) {
			JTable table = (JTable) c;
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);
			if (row >= 0 && column >= 0)
				value = table.getValueAt(row, column);
		}
		return clazz.isInstance(value) ? value : null;
	}

	private void deliver(MouseEvent e) {
		delivered = true;
		if (!mouseEventImpl(e) && popup != null && e.isPopupTrigger()) {
			formatPopup(e);
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!delivered)
			deliver(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		delivered = false;
		if (e.isPopupTrigger())
			deliver(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			deliver(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
