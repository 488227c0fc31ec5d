/*
 * Settings page that edits two integers of the command-station settings: the POM retry count and
 * the inter-message delay. It reads and writes them through reflective invokeMethod calls on the
 * properties holder. load copies the getter values into the two text fields, verify checks their
 * ranges, and save writes them back through the setters. save does no range check of its own.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.commandstationinterface.resources.ResourceManager;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.Logger;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;

import javax.swing.JTextField;

public class JPanelSettingsMX130 extends JPanelSettings {

	private JTextField jTextFieldPOMRetry;
	private JTextField jTextFieldInterMessageDelay;
	public static final ImageIcon2 iconMX1 = new ImageIcon2(ResourceManager.pngSerial200, 32, 32, null);
	private static final long serialVersionUID = 1L;

	public JPanelSettingsMX130() {
		super();
		this.setTitle(Messages.JPanelSettingsMX130_0);
		this.setIcon(iconMX1);

		addLabel(20, 20, Messages.JPanelSettingsMX130_2);

		jTextFieldPOMRetry = addTextField(20, 20, "");
		addLabel(20, 20, Messages.JPanelSettingsMX130_4);

		jTextFieldInterMessageDelay = addTextField(20, 20, "");

	}

	public void load() {
		try {
			// invokeMethod gets the path "getSettings()" and a method name. Because toString is
			// called on the result, a null result ends in the catch and shows an error box.
			jTextFieldPOMRetry.setText(
					getPropertiesHolder().invokeMethod("getSettings()", "getPomIteration").toString());
			jTextFieldInterMessageDelay.setText(getPropertiesHolder()
					.invokeMethod("getSettings()", "getInterMessageDelay").toString());
		} catch (Exception e) {
			ErrorBox.display(e);
		}
	}

	public void refresh() {
		// Nothing to do to refresh this page
	}

	public void save() {
		try {
			// Integer.valueOf throws on non-numeric text. That exception is only logged, and a
			// failure on the second field leaves the first field already saved.
			getPropertiesHolder().invokeMethod("getSettings()", "setPomIteration",
					Integer.valueOf(jTextFieldPOMRetry.getText()));
			getPropertiesHolder().invokeMethod("getSettings()", "setInterMessageDelay",
					Integer.valueOf(jTextFieldInterMessageDelay.getText()));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean verify() {
		try {
			// The retry count must be 1 to 5. Non-numeric text reaches the same catch as an
			// out-of-range value, so both cases show message 14 and return false.
			int pomRetry = Integer.valueOf(jTextFieldPOMRetry.getText());
			if (pomRetry < 1 || pomRetry > 5)
				throw new Exception(Messages.JPanelSettingsMX130_14);
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsMX130_14, "", Color.RED);
			return false;
		}
		try {
			int delay = Integer.valueOf(jTextFieldInterMessageDelay.getText());
			// The delay must be 0 to 5000; for example, 150 passes and 6000 shows message 17.
			if (delay < 0 || delay > 5000)
				throw new Exception(Messages.JPanelSettingsMX130_17);
			return true;
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsMX130_17, "", Color.RED);
			return false;
		}

	}

}
