/*
 * Tests how JGrid reads its comma-separated constraint strings. The second and third fields give
 * the column and row, the fourth the width, and the last four the insets. Cells without a position
 * flow after the previous one and wrap when the span no longer fits in the columns.
 */
package com.d2002.misc.swing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

@SuppressWarnings("nls")
class JGridTest {

	/**
	 * Gives the column, row and width as "x,y,width".
	 */
	private static String cell(JGrid grid, int i) {
		GridBagConstraints c = ((GridBagLayout) grid.getLayout()).getConstraints(grid.getComponent(i));
		return c.gridx + "," + c.gridy + "," + c.gridwidth;
	}

	@Test
	void functionButtonsFlowRowByRow() {
		// Four columns: F0 spans row 0, then F1 to F12 fill rows 1 to 3, four per row, so F4 ends
		// row 1 at column 3 and F5 starts row 2.
		JGrid grid = new JGrid(new int[] { 32, 32, 32, 32 }, new double[4]);
		for (int i = 0; i < 13; i++)
			grid.add(new JLabel("F" + i), ",,," + ((i == 0) ? 4 : 1) + ",,,,1,1,1,1");
		assertEquals("0,0,4", cell(grid, 0));
		assertEquals("0,1,1", cell(grid, 1));
		assertEquals("3,1,1", cell(grid, 4));
		assertEquals("0,2,1", cell(grid, 5));
		assertEquals("3,3,1", cell(grid, 12));
		assertEquals(new Insets(1, 1, 1, 1), ((GridBagLayout) grid.getLayout()).getConstraints(grid.getComponent(0)).insets);
	}

	@Test
	void explicitCellsAndFlowAroundThem() {
		// Three columns; the first label is placed at column 1 of row 0, with insets 1, 2, 3, 4.
		JGrid grid = new JGrid(3);
		grid.add(new JLabel(), ",1,0,1,,,,1,2,3,4");
		grid.add(new JLabel(), ",,,2");
		// An empty string flows into the next free cell, column 2 of row 1.
		grid.add(new JLabel(), "");
		// An explicit column 0, row 2, with width 2.
		grid.add(new JLabel(), ",0,2,2");
		assertEquals("1,0,1", cell(grid, 0));
		assertEquals(new Insets(1, 2, 3, 4), ((GridBagLayout) grid.getLayout()).getConstraints(grid.getComponent(0)).insets);
		// the span of 2 does not fit beside column 1, so it wraps to the next row
		assertEquals("0,1,2", cell(grid, 1));
		assertEquals("2,1,1", cell(grid, 2));
		assertEquals("0,2,2", cell(grid, 3));
	}
}
