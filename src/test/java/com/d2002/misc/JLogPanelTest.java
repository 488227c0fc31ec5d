package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JLogPanelTest {

	/** A growing log must not enlarge the panel: the tester's grid would then fall back to minimum sizes. */
	@Test
	void preferredSizeDoesNotGrowWithTheLog() throws Exception {
		JLogPanel panel = new JLogPanel();
		Dimension before = panel.getPreferredSize();
		for (int i = 0; i < 200; i++)
			panel.addText("a rather long line of log text that is wider than the panel " + i + "\n", null);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before, panel.getPreferredSize());
	}
}
