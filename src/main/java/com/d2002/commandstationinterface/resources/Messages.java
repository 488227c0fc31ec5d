/*
 * Holds the localised interface strings as public static fields that Eclipse NLS fills by key from
 * the messages bundle when the class is first used. The static block loads the base bundle, then
 * checks whether a bundle for the default locale's language exists. If it does, the fields are
 * loaded again from that bundle; otherwise the base bundle is loaded a second time. The chosen
 * language and bundle name are logged under the nls channel.
 */
package com.d2002.commandstationinterface.resources;

import com.d2002.misc.Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each public field name is a key in it.
	 */
	private static final String BUNDLE_NAME = "com.d2002.commandstationinterface.resources.messages"; //$NON-NLS-1$

	public static String EmulatorCSI_0;
	public static String JPanelSettingsConnection_0;
	public static String JPanelSettingsConnection_1;
	public static String JPanelSettingsConnection_2;
	public static String JPanelSettingsMX130_0;
	public static String JPanelSettingsMX130_14;
	public static String JPanelSettingsMX130_17;
	public static String JPanelSettingsMX130_2;
	public static String JPanelSettingsMX130_4;
	public static String JPanelSettingsServerLIUSB_1;
	public static String JPanelSettingsServerLIUSB_2;
	public static String JPanelSettingsServerLIUSB_0;
	public static String JPanelSettingsSPP_0;
	public static String JPanelSettingsSPP_10;
	public static String JPanelSettingsSPP_2;
	public static String JPanelSettingsSPP_26;
	public static String JPanelSettingsSPP_28;
	public static String JPanelSettingsSPP_1;
	public static String JPanelSettingsSPP_3;
	public static String JPanelSettingsXN_0;
	public static String JPanelSettingsXN_2;
	public static String JPanelSettingsXN_20;
	public static String JPanelSettingsXN_23;
	public static String JPanelSettingsXN_26;
	public static String JPanelSettingsXN_4;
	public static String JPanelSettingsXN_6;
	public static String MX130CSI_DescriptionHTML1;
	public static String MX130CSI_DescriptionHTML2;
	public static String MX130CSI_DescriptionTXT1;
	public static String MX130CSI_DescriptionTXT2;
	public static String MX130CSI_DisplayName;
	public static String XN3CSI_DisplayName;
	public static String XN3CSI_Unknown;
	public static String XN3CSI_0;
	public static String XN3CSI_1;
	public static String JPanelSettingsXN_1;
	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		Logger.log("nls", "NLS Local language: " + Locale.getDefault().getLanguage() + "\n");
		// With a German default locale, the language is "de", so this probes the messages_de
		// bundle.
		String resource = BUNDLE_NAME + "_" + Locale.getDefault().getLanguage();
		try {
			// Used only as an existence check; getBundle throws MissingResourceException when no
			// bundle of that name is found.
			ResourceBundle.getBundle(resource);
		} catch (MissingResourceException e) {
			resource = BUNDLE_NAME;
		}
		Logger.log("nls", "NLS Bundle resource: " + resource + "\n");
		// The values from the chosen bundle replace those written by the first call.
		NLS.initializeMessages(resource, Messages.class);
	}

	/**
	 * Only static fields are used, so no instances are created.
	 */
	private Messages() {
	}

	static void checkMessages() {
	}
}
