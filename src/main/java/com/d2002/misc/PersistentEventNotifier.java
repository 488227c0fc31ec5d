package com.d2002.misc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps strong references to its listeners and notifies them by method name.
 * 
 * @param <L> listener type
 */
public class PersistentEventNotifier<L> {
	private final List<L> listeners = new CopyOnWriteArrayList<L>();

	public void addListener(L listener) {
		listeners.add(listener);
	}

	public void addListener(int index, L listener) {
		listeners.add(index, listener);
	}

	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * Calls, in the caller's thread, the method eventName accepting args on each listener that has
	 * one. An exception of a listener is logged and the next listener is still notified.
	 */
	protected void notifyEvent(String eventName, Object... args) {
		for (L listener : listeners) {
			Method method = Classes.findMethod(listener.getClass(), eventName, args);
			if (method == null) continue;
			try {
				method.setAccessible(true);
				method.invoke(listener, args);
			} catch (Exception e) {
				Logger.logException(e instanceof InvocationTargetException ? e.getCause() : e);
			}
		}
	}
}
