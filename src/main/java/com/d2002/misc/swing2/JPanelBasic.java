package com.d2002.misc.swing2;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Vertical form: every add… call appends one row, indented by left and right pixels. Rows keep to
 * the top; a component added without constraints gets a row of its own that fills the width.
 */
public class JPanelBasic extends JPanel {
	private static final long serialVersionUID = 1L;
	private final GridBagLayout layout = new GridBagLayout();
	private int rows;

	public JPanelBasic() {
		setLayout(layout);
	}

	/**
	 * A null constraint (add(Component)) makes a new row filling both directions.
	 */
	@Override
	protected void addImpl(Component c, Object constraints, int index) {
		super.addImpl(c, constraints == null ? row(0, 0, GridBagConstraints.BOTH) : constraints, index);
	}

	/**
	 * Constraints of the next row; the last row takes the spare height so the rows stay at the top.
	 */
	private GridBagConstraints row(int left, int right, int fill) {
		double[] weights = new double[rows + 1];
		weights[rows] = 1;
		layout.rowWeights = weights;
		return new GridBagConstraints(0, rows++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, fill, new Insets(2, left, 2, right), 0, 0);
	}

	private <C extends Component> C addRow(int left, int right, C c, int fill) {
		add(c, row(left, right, fill));
		return c;
	}

	public void add(int left, int right, Component c) {
		addRow(left, right, c, GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Adds the components side by side on one row.
	 */
	public void add(int left, int right, Component[] row) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		panel.setOpaque(false);
		for (Component c : row)
			panel.add(c);
		add(left, right, panel);
	}

	public JLabel addTitle(String text) {
		JLabel label = addLabel(0, 0, text);
		label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() * 1.2f));
		return label;
	}

	public JLabel addLabel(String text) {
		return addLabel(0, 0, text);
	}

	public JLabel addLabel(int left, int right, String text) {
		return addRow(left, right, new JLabel(text), GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Adds a vertical gap of the given height.
	 */
	public void addEmpty(int height) {
		add(0, 0, Box.createVerticalStrut(height));
	}

	public JTextField addTextField(int left, int right, String text) {
		return addRow(left, right, new JTextField(text), GridBagConstraints.HORIZONTAL);
	}

	public JCheckBox addCheckBox(int left, int right, String text) {
		return addRow(left, right, new JCheckBox(text), GridBagConstraints.HORIZONTAL);
	}

	public JComboBox<String> addComboBox(int left, int right, String[] items) {
		return addRow(left, right, new JComboBox<String>(items), GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Creates the combo box without adding it (to be placed with add(int, int, Component[])).
	 */
	public JComboBox<Object> addComboBox(Object[] items) {
		return new JComboBox<Object>(items);
	}

	public JRadioButton addRadioButton(int left, int right, String text, ButtonGroup group) {
		return addRow(left, right, addRadioButton(text, group), GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Creates the radio button in the group without adding it (to be placed with add(int, int,
	 * Component[])).
	 */
	public JRadioButton addRadioButton(String text, ButtonGroup group) {
		JRadioButton button = new JRadioButton(text);
		group.add(button);
		return button;
	}

	/**
	 * @param fill GridBagConstraints fill: NONE keeps the button's size, HORIZONTAL stretches it
	 */
	public JButton addButton(int left, int right, Action action, int fill) {
		return addRow(left, right, new JButton(action), fill);
	}

	public JButton addButton(String text, int fill) {
		return addRow(20, 20, new JButton(text), fill);
	}

	public JProgressBar addProgressBar(int left, int right, int min, int max) {
		return addRow(left, right, new JProgressBar(min, max), GridBagConstraints.HORIZONTAL);
	}
}
