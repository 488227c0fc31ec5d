/*
 * Builds a settings panel with one text field for the command station's host address. load() fills
 * the field through the properties holder's invokeMethod, naming getSettings() and getEcosHost,
 * and save() writes the field back through setEcosHost. A failure in either call is logged and
 * swallowed, so the field or the stored value stays as it was.
 */
package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ImageIcon2;

import javax.swing.JTextField;

/**
 * ECOS home connection settings panel Connects to the
 * {@link ECOSCSI#getSettings()}'s methods :
 * <ul>
 * <li>{@link ECOSCSISettings#getEcosHost()}</li>
 * <li>{@link ECOSCSISettings#setEcosHost(String)}</li>
 * </ul>
 * 
 */
public class JPanelSettingsEcosConnection extends JPanelSettings {
	private JTextField jTextFieldHost;
	/**
	 * ESU image.
	 */
	static public final ImageIcon2 iconESU = new ImageIcon2(JPanelSettingsEcosConnection.class.getResource("ESU.png"), 32, 32, null); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public JPanelSettingsEcosConnection() {
		super();
		setTitle("Connection settings");
		setIcon(iconESU);
		Misc.setHtmlLabelPreferredSize(addLabel("<html>Please indicate below the settings to connect with your ECOS command station :"), true, 250);
		addEmpty(20);
		addLabel(20, 20, "ECOS IP address");
		// Starts empty; load() fills it with the stored host.
		jTextFieldHost = addTextField(20, 20, "");
	}

	@Override
	public void load() {
		try {
			jTextFieldHost.setText(getPropertiesHolder().invokeMethod("getSettings()", "getEcosHost").toString());
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void save() {
		try {
			// Passes the raw text with no trimming or check, since verify() accepts any value.
			getPropertiesHolder().invokeMethod("getSettings()", "setEcosHost", jTextFieldHost.getText());
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	@Override
	public boolean verify() {
		return true;
	}
}
