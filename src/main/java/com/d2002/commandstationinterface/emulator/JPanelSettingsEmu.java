/*
 * Settings panel for the emulator, holding an off-line checkbox and a text field for the address
 * of the decoder on the service track. load and save reach the settings through reflective
 * invokeMethod calls on the properties holder. Each call names a getter or setter and the path of
 * the object to call it on: the empty path for the off-line flag, and "getSettings()" for the
 * decoder address. verify shows the user a dialog when the address text does not parse, whereas
 * save only logs such a failure.
 */
package com.d2002.commandstationinterface.emulator;

import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.Logger;
import com.d2002.misc.resources.ResourceManager;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class JPanelSettingsEmu extends JPanelSettings {

    private JCheckBox	jCheckBox = null;
    private JTextField	jTextField = null;
    private static final long serialVersionUID = 1L;
    public static final ImageIcon2 iconD2002 = new ImageIcon2(ResourceManager.pngD200232, 32, 32);
    
    public JPanelSettingsEmu() {
    	super();
    	setTitle("Emulator");
    	setIcon(iconD2002);
    	
    	jCheckBox = addCheckBox(
				20, 
				20, 
				"Off-line");
    	addLabel(
				20, 
				20, 
				"Decoder on service track");
    	jTextField = addTextField(
    			20, 
    			20, 
    			"MF7.3");
    }
    
	@Override
	public void load() {
		try {
			jCheckBox.setSelected((boolean)getPropertiesHolder().invokeMethod("", "getOffLine"));
			DCCAddress addr = (DCCAddress)getPropertiesHolder().invokeMethod("getSettings()", "getDecoderOnTrack");
			// A null address is shown as an empty field rather than the text "null".
			if (addr==null) jTextField.setText("");
			else jTextField.setText(addr.toString());
		} catch (Exception e) {
			ErrorBox.display(e);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void save() {
		try {
			// The off-line flag is written first, so it is still saved when the address below
			// fails to parse and the logged exception skips only the address setter.
			getPropertiesHolder().invokeMethod("", "setOffLine",jCheckBox.isSelected());
			getPropertiesHolder().invokeMethod("getSettings()", "setDecoderOnTrack",DCCAddress.fromString(jTextField.getText()));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public boolean verify() {
		try {
			// The parsed value is discarded; only whether fromString throws decides the result.
			DCCAddress.fromString(jTextField.getText());
			return true;
		} catch (Exception e) {
			JProgressReportDialog.displayExclamation("Invalid address", "", Color.RED);
			return false;
		}
	}

}
