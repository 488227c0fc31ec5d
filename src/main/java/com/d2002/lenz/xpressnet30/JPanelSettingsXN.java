/*
 * Edits three integer XpressNet settings: slot, POM retry count and inter-message delay. load
 * reads them through invokeMethod on "getSettings()" into text fields. verify range-checks the
 * text, and save parses it and writes it back.
 */
package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.commandstationinterface.resources.ResourceManager;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;

import javax.swing.JTextField;

public class JPanelSettingsXN extends JPanelSettings {
	private static final long serialVersionUID = 1L;
	private JTextField jTextFieldXNSlot;
	private JTextField jTextFieldPOMRetry;
	private JTextField jTextFieldInterMessageDelay;

	final public static ImageIcon2 iconXN = new ImageIcon2(ResourceManager.pngXpressNet300, 32, 32, null);

	public JPanelSettingsXN() {
		setTitle(Messages.JPanelSettingsXN_0);
		setIcon(iconXN);

		Misc.setHtmlLabelPreferredSize(addLabel(Messages.JPanelSettingsXN_1), true, 250);
		addEmpty(10);
		addLabel(20, 20, Messages.JPanelSettingsXN_2);
		jTextFieldXNSlot = addTextField(20, 20, "");
		addLabel(20, 20, Messages.JPanelSettingsXN_4);
		jTextFieldPOMRetry = addTextField(20, 20, "");
		addLabel(20, 20, Messages.JPanelSettingsXN_6);
		jTextFieldInterMessageDelay = addTextField(20, 20, "");		
	}

	@Override
	public void load() {
		try {
			jTextFieldXNSlot.setText(getPropertiesHolder().invokeMethod("getSettings()", "getXpressNetSlot").toString());
			jTextFieldPOMRetry.setText(getPropertiesHolder().invokeMethod("getSettings()", "getPomIteration").toString());
			jTextFieldInterMessageDelay.setText(getPropertiesHolder().invokeMethod("getSettings()", "getInterMessageDelay").toString());
		} catch (Exception e) {
			// Unlike save, a failed load is shown to the user through ErrorBox rather than only
			// logged.
			ErrorBox.display(e);
		}
	}

	/**
	 * Nothing to do: no field's enabled state depends on another.
	 */
	public void refresh() {
	}

	public void save() {
		try {
			// Setters run in order, so a parse failure leaves earlier values written and later
			// ones unchanged, with the exception only logged.
			getPropertiesHolder().invokeMethod("getSettings()", "setXpressNetSlot", Integer.valueOf(jTextFieldXNSlot.getText()));
			getPropertiesHolder().invokeMethod("getSettings()", "setPomIteration", Integer.valueOf(jTextFieldPOMRetry.getText()));
			getPropertiesHolder().invokeMethod("getSettings()", "setInterMessageDelay", Integer.valueOf(jTextFieldInterMessageDelay.getText()));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Bounds are inclusive: slot 0 to 31, POM retries 1 to 5, delay 0 to 5000. Non-numeric text
	 * and out-of-range values end in the same catch with the same message. For example, slot "32"
	 * shows the slot message and returns false without checking the other fields.
	 */
	public boolean verify() {
		try {
			int val = Integer.valueOf(jTextFieldXNSlot.getText());
			if (val < 0 || val > 31 )
				throw new Exception(Messages.JPanelSettingsXN_20);
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsXN_20, "", Color.RED);
			return false;
		}
		try {
			int val = Integer.valueOf(jTextFieldPOMRetry.getText());
			if (val < 1 || val > 5)
				throw new Exception(Messages.JPanelSettingsXN_23);
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsXN_23, "", Color.RED);
			return false;
		}
		try {
			int val = Integer.valueOf(jTextFieldInterMessageDelay.getText());
			if (val < 0 || val > 5000)
				throw new Exception(Messages.JPanelSettingsXN_26);
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsXN_26, "", Color.RED);
			return false;
		}
		return true;
	}

}
