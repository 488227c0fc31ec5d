/*
 * Makes a Vector usable as a Swing list model. getSize and getElementAt read the vector directly.
 * add, remove(Object) and removeAllElements change it while holding the vector's lock, then call
 * fire. fire builds a ListDataEvent and delivers it to every registered listener on the event
 * dispatch thread. fireEntryChange reports a changed element the same way.
 */
package com.d2002.misc;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Vector usable as a JList model: add, remove and removeAllElements notify the listeners on the
 * event dispatch thread.
 * 
 * @param <E> element type
 */
public class VectorList<E> extends Vector<E> implements ListModel<E> {
	private static final long serialVersionUID = 1L;
	/**
	 * A copy-on-write list lets fire iterate while another thread adds or removes listeners.
	 */
	private final transient List<ListDataListener> listeners = new CopyOnWriteArrayList<ListDataListener>();

	@Override
	public int getSize() {
		return size();
	}

	@Override
	public E getElementAt(int index) {
		return get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	@Override
	public synchronized boolean add(E e) {
		super.add(e);
		// The new element is last, so with 3 elements after the add the interval is 2..2.
		fire(ListDataEvent.INTERVAL_ADDED, size() - 1, size() - 1);
		return true;
	}

	@Override
	public synchronized boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) return false;
		super.remove(index);
		fire(ListDataEvent.INTERVAL_REMOVED, index, index);
		return true;
	}

	@Override
	public synchronized void removeAllElements() {
		// The size is read before clearing; 5 elements give the interval 0..4, and an empty list
		// fires nothing.
		int size = size();
		super.removeAllElements();
		if (size > 0) fire(ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
	}

	/**
	 * Tells the listeners that element e changed (nothing if it is not in the list).
	 */
	public synchronized void fireEntryChange(E e) {
		int index = indexOf(e);
		if (index >= 0) fire(ListDataEvent.CONTENTS_CHANGED, index, index);
	}

	private void fire(int type, int index0, int index1) {
		ListDataEvent event = new ListDataEvent(this, type, index0, index1);
		Runnable notify = () -> {
			for (ListDataListener l : listeners)
				if (type == ListDataEvent.INTERVAL_ADDED) l.intervalAdded(event);
				else if (type == ListDataEvent.INTERVAL_REMOVED) l.intervalRemoved(event);
				else l.contentsChanged(event);
		};
		// Off the event dispatch thread, delivery is queued, so listeners may see later changes.
		if (SwingUtilities.isEventDispatchThread()) notify.run();
		else SwingUtilities.invokeLater(notify);
	}
}
