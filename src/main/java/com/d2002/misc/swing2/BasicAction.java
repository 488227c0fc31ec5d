package com.d2002.misc.swing2;

import com.d2002.misc.ErrorBox;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action delegating its work to an {@link IActionPerformer}. Exceptions of the performer are shown
 * in an error box.
 */
public class BasicAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final IActionPerformer performer;
	private final boolean background;

	private BasicAction(String name, Icon icon, boolean background, IActionPerformer performer) {
		super(name, icon);
		this.background = background;
		this.performer = performer;
	}

	/**
	 * Creates an action.
	 *
	 * @param name			action name (menu and button text)
	 * @param icon			small icon, or <code>null</code>
	 * @param enabled		initial enabled state
	 * @param background	<code>true</code> to run the performer on its own thread instead of the
	 * 						event dispatch thread (long or blocking work)
	 * @param performer		the work to do
	 * @return	the action
	 */
	public static BasicAction newAction(String name, Icon icon, boolean enabled, boolean background, IActionPerformer performer) {
		BasicAction action = new BasicAction(name, icon, background, performer);
		action.setEnabled(enabled);
		return action;
	}

	/**
	 * @return	the action name
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (background)
			new Thread(() -> perform(e), getName()).start();
		else
			perform(e);
	}

	/**
	 * Triggers the action from another kind of event (e.g. a mouse double-click).
	 *
	 * @param e	the event
	 */
	public void actionPerformed(AWTEvent e) {
		actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, getName()));
	}

	private void perform(ActionEvent e) {
		try {
			performer.actionPerformed(this, e);
		} catch (Exception ex) {
			ErrorBox.display(ex);
		}
	}
}
