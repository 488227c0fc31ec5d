package com.d2002.misc.swing2.properties;

import com.d2002.misc.swing2.JPanelBasic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Properties page editing the properties of a holder object.
 *
 * @param <T>	type of the properties holder
 */
public abstract class JPanelPropertiesBasic<T> extends JPanelBasic implements JPanelProperties {

	private static final long serialVersionUID = 1L;
	private T propertiesHolder;
	private String title;
	private Icon icon;

	public T getPropertiesHolder() {
		return propertiesHolder;
	}

	public void setPropertiesHolder(T propertiesHolder) {
		this.propertiesHolder = propertiesHolder;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	/**
	 * @return	a listener calling {@link #refresh()}
	 */
	public ActionListener getRefreshActionListener() {
		return e -> refresh();
	}

	@Override
	public abstract void load();

	@Override
	public abstract void save();

	/** Updates the fields (e.g. enabled state) after a change. */
	public abstract void refresh();

	@Override
	public abstract boolean verify();

	/**
	 * Shows the pages in a dialog, one tab each, loaded on opening. OK verifies all the pages then
	 * saves them all; Cancel saves nothing.
	 *
	 * @param title			dialog title
	 * @param owner			dialog owner, or <code>null</code>
	 * @param modal			<code>true</code> for a modal dialog
	 * @param cancelButton	<code>true</code> to offer a Cancel button
	 * @param panels		the pages (components)
	 * @return	<code>true</code> when the pages were saved (modal dialog)
	 */
	@SuppressWarnings("nls")
	public static boolean showInDialog(String title, Window owner, boolean modal, boolean cancelButton, JPanelProperties... panels) {
		JDialog dialog = new JDialog(owner, title);
		dialog.setModal(modal);
		JTabbedPane jTabbedPane = new JTabbedPane();
		for (JPanelProperties panel : panels) {
			panel.load();
			jTabbedPane.addTab(panel.getTitle(), panel.getIcon(), (Component) panel);
		}
		boolean[] saved = { false };
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(e -> {
			for (JPanelProperties panel : panels) {
				if (!panel.verify()) {
					jTabbedPane.setSelectedComponent((Component) panel);
					return;
				}
			}
			for (JPanelProperties panel : panels)
				panel.save();
			saved[0] = true;
			dialog.dispose();
		});
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		if (cancelButton) {
			JButton jButtonCancel = new JButton("Cancel");
			jButtonCancel.addActionListener(e -> dialog.dispose());
			jPanelButtons.add(jButtonCancel);
		}
		dialog.add(jTabbedPane, BorderLayout.CENTER);
		dialog.add(jPanelButtons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(jButtonOK);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return saved[0];
	}
}
