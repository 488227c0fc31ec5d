/*
 * Settings page for a serial port with three inputs. A port combo box is filled at load time from
 * the holder's serial port list. A baud rate combo box offers six fixed choices. An open timeout
 * text field starts at 2000. load and save exchange values with the settings through reflective
 * invokeMethod calls on the properties holder. Errors during load and save are logged, not shown
 * to the user; verify is the step that displays messages.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.commandstationinterface.resources.ResourceManager;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class JPanelSettingsSPP extends JPanelSettings {

	private JComboBox jComboBoxPort;
	private JComboBox jComboBoxBaudRate;
	private JTextField jTextFieldTimeout;
	public static final ImageIcon2 iconSPP = new ImageIcon2(ResourceManager.pngSerial200, 32, 32, null);
	private static final long serialVersionUID = 1L;

	public JPanelSettingsSPP() {
		super();
		this.setTitle(Messages.JPanelSettingsSPP_0);
		this.setIcon(iconSPP);

		Misc.setHtmlLabelPreferredSize(addLabel(Messages.JPanelSettingsSPP_1), true, 250);
		addEmpty(20);
		addLabel(20, 20, Messages.JPanelSettingsSPP_2);
		jComboBoxPort = addComboBox(20, 20, new String[] {});

		addLabel(20, 20, Messages.JPanelSettingsSPP_3);
		jComboBoxBaudRate = addComboBox(20, 20, new String[] { "1200", "2400", "4800", "9600", "19200", "38400" });

		addLabel(20, 20, Messages.JPanelSettingsSPP_10);
		jTextFieldTimeout = addTextField(20, 20, "2000");

	}

	public void load() {
		try {
			// The list is cleared before refilling, so repeated loads do not add the same ports
			// twice.
			jComboBoxPort.removeAllItems();
			for (String option : (String[]) getPropertiesHolder().invokeMethod("this",
					"getSerialPortList")) {
				jComboBoxPort.addItem(option);
			}

			jComboBoxPort
					.setSelectedItem(getPropertiesHolder().invokeMethod("getSettings()", "getSerialPortID"));
			// The stored integer is converted to a string because the choices are strings; for
			// example, 9600 matches the choice "9600".
			jComboBoxBaudRate.setSelectedItem(getPropertiesHolder().invokeMethod("getSettings()",
					"getSerialBaudRate").toString());
			jTextFieldTimeout.setText(getPropertiesHolder().invokeMethod("getSettings()",
					"getSerialPortOpenTimeout").toString());
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void refresh() {
		// Nothing to do to refresh this page
	}

	/**
	 * With an empty port list nothing is selected, so the stored port is kept and only the baud
	 * rate and the timeout are saved.
	 */
	public void save() {
		try {
			if (jComboBoxPort.getSelectedItem() != null)
				getPropertiesHolder().invokeMethod("getSettings()", "setSerialPortID",
						jComboBoxPort.getSelectedItem().toString());
			// toString on a null selection throws. The exception is only logged, after the port
			// may already have been saved.
			getPropertiesHolder().invokeMethod("getSettings()", "setSerialBaudRate",
					Integer.valueOf(jComboBoxBaudRate.getSelectedItem().toString()));
			getPropertiesHolder().invokeMethod("getSettings()", "setSerialPortOpenTimeout",
					Integer.valueOf(jTextFieldTimeout.getText()));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean verify() {
		try {
			// Only parsability is checked here. Neither the baud rate nor the timeout has a range
			// check, so a negative timeout passes.
			Integer.valueOf(jComboBoxBaudRate.getSelectedItem().toString());
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsSPP_26, "", Color.RED);
			return false;
		}
		try {
			Integer.valueOf(jTextFieldTimeout.getText());
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation(Messages.JPanelSettingsSPP_28, "", Color.RED);
			return false;
		}

		return true;

	}

}
