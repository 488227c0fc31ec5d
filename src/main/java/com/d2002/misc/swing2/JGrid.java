package com.d2002.misc.swing2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.BitSet;

import javax.swing.JPanel;

/**
 * Grid of a fixed number of columns. Components are added with a comma separated constraint
 * string: field 1 column, 2 row, 3 column span, 7 to 10 insets top, left, bottom, right (fields
 * 0 and 4 to 6 are not used). Empty fields keep their default; without column or row the
 * component takes the next free cell, row by row.
 */
public class JGrid extends JPanel {
	private static final long serialVersionUID = 1L;
	private final int columns;
	/** Cells taken, numbered row by row. */
	private final BitSet used = new BitSet();
	/** Cell where the search for a free cell resumes. */
	private int next;

	public JGrid(int columns) {
		super(new GridBagLayout());
		this.columns = columns;
	}

	/**
	 * @param columnWidths minimum width of each column
	 * @param columnWeights share of the spare width of each column
	 */
	public JGrid(int[] columnWidths, double[] columnWeights) {
		this(columnWidths.length);
		GridBagLayout layout = (GridBagLayout) getLayout();
		layout.columnWidths = columnWidths;
		layout.columnWeights = columnWeights;
	}

	@Override
	protected void addImpl(Component c, Object constraints, int index) {
		super.addImpl(c, constraints instanceof String ? parse((String) constraints) : constraints, index);
	}

	/**
	 * Turns a constraint string into grid constraints and marks the cells taken.
	 */
	private GridBagConstraints parse(String constraints) {
		String[] f = (constraints + ",,,,,,,,,,").split(",", -1);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = value(f[3], 1);
		gbc.insets.set(value(f[7], 0), value(f[8], 0), value(f[9], 0), value(f[10], 0));
		int cell;
		if (f[1].isEmpty() || f[2].isEmpty()) {
			while (!free(next, gbc.gridwidth))
				next++;
			cell = next;
		} else
			cell = Integer.parseInt(f[2]) * columns + Integer.parseInt(f[1]);
		gbc.gridx = cell % columns;
		gbc.gridy = cell / columns;
		used.set(cell, cell + gbc.gridwidth);
		return gbc;
	}

	private boolean free(int cell, int width) {
		return cell % columns + width <= columns && used.get(cell, cell + width).isEmpty();
	}

	private static int value(String field, int def) {
		return field.isEmpty() ? def : Integer.parseInt(field);
	}
}
