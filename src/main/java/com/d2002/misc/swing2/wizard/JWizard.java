package com.d2002.misc.swing2.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog leading through pages in the order they were added, with Back, Next (Finish on the last
 * page) and Cancel buttons.
 * <p>
 * Leaving a page calls its <code>prepareHidePanel()</code> (may veto) then
 * <code>hidePanel()</code>; entering one calls <code>prepareShowPanel()</code>, displays it, then
 * calls <code>showPanel()</code>. Cancel and closing the window only call <code>hidePanel()</code>.
 */
@SuppressWarnings("nls")
public class JWizard extends JDialog {

	private static final long serialVersionUID = 1L;
	/** {@link #getAction()} value while going forward (Next, Finish). */
	private static final int FORWARD = 1;
	/** {@link #getAction()} value while going backward (Back, Cancel). */
	private static final int BACKWARD = 2;

	private final ArrayList<JPanelWizardBasic<?>> pages = new ArrayList<JPanelWizardBasic<?>>();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel jPanelPages = new JPanel(cardLayout);
	private final JLabel jLabelTitle = new JLabel();
	private final JLabel jLabelIcon = new JLabel();
	private final JButton jButtonBack = new JButton("< Back");
	private final JButton jButtonNext = new JButton("Next >");
	private final JButton jButtonCancel = new JButton("Cancel");
	private int current = -1;
	private int action = FORWARD;

	/**
	 * @param owner	the dialog owner
	 */
	public JWizard(Frame owner) {
		super(owner);
		JPanel jPanelHeader = new JPanel(new BorderLayout());
		jPanelHeader.setBackground(Color.WHITE);
		jPanelHeader.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY), BorderFactory.createEmptyBorder(5, 10, 5, 10)));
		jPanelHeader.add(jLabelTitle, BorderLayout.CENTER);
		jPanelHeader.add(jLabelIcon, BorderLayout.EAST);

		jPanelPages.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		jPanelButtons.add(jButtonBack);
		jPanelButtons.add(jButtonNext);
		jPanelButtons.add(jButtonCancel);
		jButtonBack.addActionListener(e -> navigate(current - 1, BACKWARD));
		jButtonNext.addActionListener(e -> navigate(current + 1, FORWARD));
		jButtonCancel.addActionListener(e -> cancel());

		add(jPanelHeader, BorderLayout.NORTH);
		add(jPanelPages, BorderLayout.CENTER);
		add(jPanelButtons, BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public void setWizardIcon(Icon icon) {
		jLabelIcon.setIcon(icon);
	}

	/**
	 * @param title	header title (HTML allowed)
	 */
	public void setWizardTitle(String title) {
		jLabelTitle.setText(title);
	}

	public void setCancelButtonVisible(boolean visible) {
		jButtonCancel.setVisible(visible);
	}

	/**
	 * Adds a page after the others.
	 *
	 * @param name	page name
	 * @param panel	the page
	 */
	public void addPanel(String name, JPanelWizardBasic<?> panel) {
		panel.setJWizard(this);
		panel.setName(name);
		pages.add(panel);
		jPanelPages.add(panel, name);
	}

	/**
	 * @return	direction of the navigation in progress or last done: 1 forward (Next, Finish), 2
	 * 			backward (Back, Cancel)
	 */
	public int getAction() {
		return action;
	}

	/**
	 * @param enabled	enabled state of Next (Finish on the last page)
	 */
	public void setNextButtonEnabled(boolean enabled) {
		jButtonNext.setEnabled(enabled);
	}

	/** Enters the first page before the dialog is first shown. */
	@Override
	public void setVisible(boolean visible) {
		if (visible && current < 0) {
			enter(0);
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}

	private void navigate(int index, int direction) {
		action = direction;
		JPanelWizardBasic<?> page = pages.get(current);
		if (!page.prepareHidePanel())
			return;
		page.hidePanel();
		if (index < pages.size())
			enter(index);
		else
			dispose();
	}

	private void enter(int index) {
		current = index;
		JPanelWizardBasic<?> page = pages.get(index);
		page.prepareShowPanel();
		cardLayout.show(jPanelPages, page.getName());
		jButtonBack.setEnabled(index > 0);
		jButtonNext.setText(index == pages.size() - 1 ? "Finish" : "Next >");
		page.showPanel();
	}

	private void cancel() {
		action = BACKWARD;
		if (current >= 0)
			pages.get(current).hidePanel();
		dispose();
	}
}
