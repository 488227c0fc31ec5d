package com.d2002.misc.swing2.wizard;

import com.d2002.misc.swing2.JPanelBasic;

/**
 * A page of a {@link JWizard}. The hooks are called by the wizard when it navigates; during
 * them, {@link JWizard#getAction()} tells the direction.
 *
 * @param <W>	type of the wizard
 */
public abstract class JPanelWizardBasic<W extends JWizard> extends JPanelBasic {

	private static final long serialVersionUID = 1L;
	private W jWizard;

	/**
	 * @return	the wizard the page was added to
	 */
	public W getJWizard() {
		return jWizard;
	}

	@SuppressWarnings("unchecked")
	void setJWizard(JWizard jWizard) {
		this.jWizard = (W) jWizard;
	}

	/** Called before the page is displayed. */
	protected void prepareShowPanel() {
	}

	/** Called once the page is displayed. */
	protected void showPanel() {
	}

	/**
	 * Called before the page is left by Back, Next or Finish.
	 *
	 * @return	<code>false</code> to stay on the page
	 */
	protected boolean prepareHidePanel() {
		return true;
	}

	/** Called when the page is left (also by Cancel). */
	protected void hidePanel() {
	}
}
