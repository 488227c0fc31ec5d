/*
 * Lets the user choose between a serial-port link and a LIUSB server link, and edit the port, baud
 * rate, open timeout and server host. load reads each value through the properties holder's
 * reflective invokeMethod calls on "getSettings()", and fills the port list from
 * "getSerialPortList". It then enables only the fields that belong to the selected mode, and
 * refresh repeats that enabling from the radio buttons' current state. verify only checks that
 * baud rate and timeout parse as integers, and save writes all four fields back before the mode.
 * Failures in load and save are logged, not shown to the user.
 */
package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.commandstationinterface.resources.ResourceManager;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class JPanelSettingsConnection extends JPanelSettings {
	private static final long serialVersionUID = 1L;
	/**
	 * Puts the two mode radio buttons in one group, so selecting one deselects the other.
	 */
	private ButtonGroup connectionModeButtonGroup = new ButtonGroup();
	private JRadioButton serialPortModeRadioButton;
	private JRadioButton serverLIUSBModeRadioButton;
	private JTextField jTextFieldHost;
	private JComboBox jComboBoxPort;
	private JComboBox jComboBoxBaudRate;
	private JTextField jTextFieldTimeout;	

	final public static ImageIcon2 iconSPP = new ImageIcon2(ResourceManager.pngSerial200, 32, 32, null);

	public JPanelSettingsConnection() {
		setTitle(Messages.JPanelSettingsSPP_0);
		setIcon(iconSPP);

		Misc.setHtmlLabelPreferredSize(addLabel(Messages.JPanelSettingsSPP_1), true, 250);
		addEmpty(20);
		addLabel(20, 20, Messages.JPanelSettingsConnection_0);
		
		serverLIUSBModeRadioButton = addRadioButton(40, 20, Messages.JPanelSettingsConnection_2, connectionModeButtonGroup);
		// Both mode buttons get the listener from getRefreshActionListener, so switching mode can
		// re-enable the fields without a reload.
		serverLIUSBModeRadioButton.addActionListener(getRefreshActionListener());
		serialPortModeRadioButton = addRadioButton(40, 20, Messages.JPanelSettingsConnection_1, connectionModeButtonGroup);		
		serialPortModeRadioButton.addActionListener(getRefreshActionListener());
		
		addEmpty(10);
		
		addLabel(20, 20, Messages.JPanelSettingsServerLIUSB_2);
		jTextFieldHost = addTextField(20, 20, "");
		
		addLabel(20, 20, Messages.JPanelSettingsSPP_2);
		jComboBoxPort = addComboBox(20, 20, new String[] {});
		// Editable so the user can type a port that getSerialPortList did not return.
		jComboBoxPort.setEditable(true);		
		addLabel(20, 20, Messages.JPanelSettingsSPP_3);
		// Items are Strings, so load must pass a String for setSelectedItem to match one of them.
		jComboBoxBaudRate = addComboBox(20, 20, new String[] {
				"19200", "38400", "57600", "115200"
		});		
		addLabel(20, 20, Messages.JPanelSettingsSPP_10);
		// "2000" is shown only until load replaces it with the stored timeout.
		jTextFieldTimeout = addTextField(20, 20, "2000");
	}

	@Override
	public void load() {
		try {
			// The result is cast to the enum; a null mode makes the switch throw
			// NullPointerException, which the catch logs, so none of the later fields are loaded.
			XN3CSISettings.eConnectionMode mode = (XN3CSISettings.eConnectionMode) getPropertiesHolder().invokeMethod("getSettings()", "getConnectionMode");
			switch (mode) {
			case serialPort:
				this.serialPortModeRadioButton.setSelected(true);
					this.jComboBoxPort.setEnabled(true);
					this.jComboBoxBaudRate.setEnabled(true);
					this.jTextFieldTimeout.setEnabled(true);
					this.jTextFieldHost.setEnabled(false);
				break;
			case serverLIUSB:
				this.serverLIUSBModeRadioButton.setSelected(true);
					this.jComboBoxPort.setEnabled(false);
					this.jComboBoxBaudRate.setEnabled(false);
					this.jTextFieldTimeout.setEnabled(false);
					this.jTextFieldHost.setEnabled(true);
				break;
			}
			// Cleared first so that calling load again does not append duplicate port entries.
			jComboBoxPort.removeAllItems();
			for (String option : (String[]) getPropertiesHolder().invokeMethod("this", "getSerialPortList"))
				jComboBoxPort.addItem(option);
			// On an editable combo this accepts a stored port ID even when it is not in the fresh
			// list.
			jComboBoxPort.setSelectedItem(getPropertiesHolder().invokeMethod("getSettings()", "getSerialPortID"));
			// toString turns the stored number into text, so a stored 57600 selects the "57600"
			// item; an Integer would match no item.
			jComboBoxBaudRate.setSelectedItem(getPropertiesHolder().invokeMethod("getSettings()", "getSerialBaudRate").toString());
			jTextFieldTimeout.setText(getPropertiesHolder().invokeMethod("getSettings()", "getSerialPortOpenTimeout").toString());
			jTextFieldHost.setText(getPropertiesHolder().invokeMethod("getSettings()", "getServerLIUSBHost").toString());				
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void refresh() {
		if (serialPortModeRadioButton.isSelected()) {
			this.jComboBoxPort.setEnabled(true);
			this.jComboBoxBaudRate.setEnabled(true);
			this.jTextFieldTimeout.setEnabled(true);
			this.jTextFieldHost.setEnabled(false);
		}
		if (serverLIUSBModeRadioButton.isSelected()) {
			this.jComboBoxPort.setEnabled(false);
			this.jComboBoxBaudRate.setEnabled(false);
			this.jTextFieldTimeout.setEnabled(false);
			this.jTextFieldHost.setEnabled(true);
		}
	}

	public void save() {
		try {
			// Values for both modes are saved whatever the mode, so switching back keeps the
			// inactive mode's settings.
			getPropertiesHolder().invokeMethod("getSettings()", "setSerialPortID", jComboBoxPort.getSelectedItem().toString());
			// An unparsable baud rate or timeout throws here, and the catch skips every later
			// setter, including the mode; verify checks exactly these two parses.
			getPropertiesHolder().invokeMethod("getSettings()", "setSerialBaudRate", Integer.valueOf(jComboBoxBaudRate.getSelectedItem().toString()));
			getPropertiesHolder().invokeMethod("getSettings()", "setSerialPortOpenTimeout", Integer.valueOf(jTextFieldTimeout.getText()));
			getPropertiesHolder().invokeMethod("getSettings()", "setServerLIUSBHost", jTextFieldHost.getText());
			if (serialPortModeRadioButton.isSelected()) 
				getPropertiesHolder().invokeMethod("getSettings()", "setConnectionMode", XN3CSISettings.eConnectionMode.serialPort);
			if (serverLIUSBModeRadioButton.isSelected())
				getPropertiesHolder().invokeMethod("getSettings()", "setConnectionMode", XN3CSISettings.eConnectionMode.serverLIUSB);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Checks only that the values parse, not their range. It stops at the first failure after
	 * showing its message. A null selected baud item throws too and counts as a failure.
	 */
	public boolean verify() {
		try {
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
