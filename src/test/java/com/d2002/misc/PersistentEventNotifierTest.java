/*
 * Checks that notifyEvent calls a method by name on each listener that has one, in list order,
 * passing null and a boxed int. It skips listeners without the method and goes on after one of
 * them throws.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PersistentEventNotifierTest {
	@Test
	void notifiesByNameSkippingListenersWithoutTheMethodAndAfterAFailure() {
		List<String> calls = new ArrayList<String>();
		PersistentEventNotifier<Object> notifier = new PersistentEventNotifier<Object>();
		notifier.addListener(new Object() {
			@SuppressWarnings("unused")
			void onEvent(String s, int n) {
				calls.add(s + n);
			}
		});
		// Has no onEvent method and must simply be skipped.
		notifier.addListener(new Object());
		// Index 0 puts this listener first, so "first" comes before "null5", and its exception
		// must not keep the later listener from running.
		notifier.addListener(0, new Object() {
			@SuppressWarnings("unused")
			void onEvent(String s, int n) {
				calls.add("first");
				throw new IllegalStateException();
			}
		});
		notifier.notifyEvent("onEvent", null, 5);
		// No listener has onOther, so nothing is recorded.
		notifier.notifyEvent("onOther", 1);
		assertEquals(Arrays.asList("first", "null5"), calls);
	}
}
