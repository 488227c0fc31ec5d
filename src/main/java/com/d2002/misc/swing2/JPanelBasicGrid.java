package com.d2002.misc.swing2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Grid filled line by line: each add… call takes the next cell of the current line and spans gw
 * columns and gh lines; nextLine() starts a new line at column 0.
 */
public class JPanelBasicGrid extends JPanel {
	private static final long serialVersionUID = 1L;
	private final GridBagLayout layout = new GridBagLayout();
	private int x, y;

	public JPanelBasicGrid() {
		setLayout(layout);
	}

	/**
	 * Adds the component filling its cells.
	 */
	public Component addComponent(int gw, int gh, Component c) {
		return place(gw, gh, c, GridBagConstraints.BOTH);
	}

	private <C extends Component> C place(int gw, int gh, C c, int fill) {
		add(c, new GridBagConstraints(x, y, gw, gh, 0, 0, GridBagConstraints.WEST, fill, new Insets(2, 2, 2, 2), 0, 0));
		x += gw;
		return c;
	}

	public JLabel addLabel(int gw, int gh, String text) {
		return place(gw, gh, new JLabel(text), GridBagConstraints.HORIZONTAL);
	}

	public JCheckBox addCheckBox(int gw, int gh, String text) {
		return place(gw, gh, new JCheckBox(text), GridBagConstraints.HORIZONTAL);
	}

	public JTextField addTextField(int gw, int gh, String text) {
		return place(gw, gh, new JTextField(text), GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Adds a labelled text field; the label and the field share the cells.
	 * 
	 * @param fill GridBagConstraints fill of the pair
	 */
	public JTextField addTextField(int gw, int gh, String label, int fill, String text) {
		JPanel panel = new JPanel(new BorderLayout(4, 0));
		panel.setOpaque(false);
		JTextField field = new JTextField(text);
		panel.add(new JLabel(label), BorderLayout.WEST);
		panel.add(field, BorderLayout.CENTER);
		place(gw, gh, panel, fill);
		return field;
	}

	public JRadioButton addRadioButton(int gw, int gh, String text, ButtonGroup group) {
		JRadioButton button = new JRadioButton(text);
		group.add(button);
		return place(gw, gh, button, GridBagConstraints.HORIZONTAL);
	}

	/**
	 * An Action listener becomes the button's action and gives it its text and icon.
	 * 
	 * @param fill GridBagConstraints fill: NONE keeps the button's size, HORIZONTAL stretches it
	 */
	public JButton addButton(int gw, int gh, String text, int fill, ActionListener l) {
		JButton button = new JButton(text);
		if (l instanceof Action)
			button.setAction((Action) l);
		else
			button.addActionListener(l);
		return place(gw, gh, button, fill);
	}

	public void nextLine() {
		x = 0;
		y++;
	}

	/**
	 * Sets the share of spare height given to the current line.
	 */
	public void setLineWeight(double w) {
		layout.rowWeights = set(layout.rowWeights, y, w);
	}

	/**
	 * Sets the share of spare width given to the column.
	 */
	public void setColumnWeight(int col, double w) {
		layout.columnWeights = set(layout.columnWeights, col, w);
	}

	private static double[] set(double[] weights, int i, double w) {
		weights = weights == null ? new double[i + 1] : Arrays.copyOf(weights, Math.max(weights.length, i + 1));
		weights[i] = w;
		return weights;
	}
}
