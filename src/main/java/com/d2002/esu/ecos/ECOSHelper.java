package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ImageIcon2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ESU ECOS command station interface help class.
 */

public class ECOSHelper {
	/**
	 * ECOS class id
	 */
	static public final int BASE_OBJECTID = 1;
	/**
	 * ProgrammingTrack class id
	 */
	static public final int PROGTRACK_OBJECTID = 5;
	/**
	 * LokManager class id
	 */
	static public final int LOKMANAGER_OBJECTID = 10;
	/**
	 * DeviceManager class id
	 */
	static public final int DEVICEMANAGER_OBJECTID = 20;

	/**
	 * Method to calculate a system address from a {@link DCCAddress}.
	 * 
	 * @param address from which you seek a system address.
	 * @return the desired system address.
	 * @throws ExAddressNotSupported in case of unsupported type address.
	 */
	static public int toSystemAddress(DCCAddress address) throws ExAddressNotSupported {
		// MF7 keeps the low 8 bits. MF14 must be at least 128 and keeps the low 16 bits, e.g. 200
		// gives 200. Other types throw.
		switch (address.getAddressType()) {
		case MF7:
			return address.getAddressValue() & 0xff;
		case MF14:
			if (address.getAddressValue() < 128)
				throw new ExAddressNotSupported(String.format("Invalid address %s", address)); //$NON-NLS-1$
			return address.getAddressValue() & 0xffff;
		default:
			throw new ExAddressNotSupported(String.format("Invalid address type %s", address.getAddressType())); //$NON-NLS-1$
		}
	}

	/**
	 * Method to calculate a system address for user from a {@link DCCAddress}.
	 * 
	 * @param address from which you seek a system address for user.
	 * @return the desired system address.
	 * @throws ExAddressNotSupported in case of unsupported type address.
	 */
	static public String toGUIAddress(DCCAddress address) throws ExAddressNotSupported {
		// Same rules as toSystemAddress, returned as decimal text for display.
		switch (address.getAddressType()) {
		case MF7:
			return Integer.toString(address.getAddressValue() & 0xff);
		case MF14:
			if (address.getAddressValue() < 128)
				throw new ExAddressNotSupported(String.format("Invalid address %s", address)); //$NON-NLS-1$
			return Integer.toString(address.getAddressValue() & 0xffff);
		default:
			throw new ExAddressNotSupported(String.format("Invalid address type %s", address.getAddressType())); //$NON-NLS-1$
		}
	}

	/**
	 * Method to calculate a {@link DCCAddress} from a system address.
	 * 
	 * @param systemAddress from which you seek a {@link DCCAddress}.
	 * @return the desired {@link DCCAddress}.
	 * @throws ExAddressNotSupported in case of unsupported type address.
	 */
	static public DCCAddress toDCCAddress(int systemAddress) throws ExAddressNotSupported {
		// Negative values throw, 0..127 is MF7, 128..10239 is MF14, and 10240 or above throws;
		// e.g. 5000 gives MF14 5000.
		if (systemAddress < 0)
			throw new ExAddressNotSupported();
		else
			if (systemAddress < 128)
				return DCCAddress.newInstance(EDCCAddressType.MF7, systemAddress);
			else
				if (systemAddress < 10240)
					return DCCAddress.newInstance(EDCCAddressType.MF14, systemAddress);
				else
					throw new ExAddressNotSupported();
	}

	/**
	 * Method to calculate a {@link DCCAddress} from a system address for user.
	 * 
	 * @param guiAddress from which you seek a {@link DCCAddress}.
	 * @return the desired {@link DCCAddress}.
	 * @throws ExAddressNotSupported in case of unsupported type address.
	 */
	static public DCCAddress toDCCAddress(String guiAddress) throws ExAddressNotSupported {
		// Non-numeric or null text throws NumberFormatException from Integer.valueOf before the
		// range checks, which match the int overload.
		int address = Integer.valueOf(guiAddress);
		if (address < 0)
			throw new ExAddressNotSupported("XN3 address range[1..10239]"); //$NON-NLS-1$
		else
			if (address < 128)
				return DCCAddress.newInstance(EDCCAddressType.MF7, address);
			else
				if (address < 10240)
					return DCCAddress.newInstance(EDCCAddressType.MF14, address);
				else
					throw new ExAddressNotSupported("XN3 address range[1..10239]"); //$NON-NLS-1$
	}

	/**
	 * Method to get the system equivalent of a direction.
	 * 
	 * @param dir : direction.
	 * @return system value of the {@link EDCCDirection}.
	 */
	static public int toSystemDirection(EDCCDirection dir) {
		// REVERSE maps to 1 and every other direction to 0.
		return dir.equals(EDCCDirection.REVERSE) ? 1 : 0;
	}

	/**
	 * Method to get a {@link EDCCDirection} from a system direction.
	 * 
	 * @param dir
	 * @return {@link EDCCDirection}.
	 */
	static public EDCCDirection fromSystemDirection(int dir) {
		// Only 1 means REVERSE; any other value reads as FORWARD.
		return dir == 1 ? EDCCDirection.REVERSE : EDCCDirection.FORWARD;
	}

	/**
	 * Method to get the system equivalent of a speedStepMode.
	 * 
	 * @param mode :
	 * @return system value of the {@link EDCCSpeedStepMode}.
	 * @throws MessageException in case of error.
	 */
	static public String toSystemSpeedStepMode(EDCCSpeedStepMode mode) throws MessageException {
		// Returns a complete "protocol[...]" parameter string; any other mode throws.
		switch (mode) {
		case STEP14:
			return "protocol[DCC14]"; //$NON-NLS-1$
		case STEP28:
			return "protocol[DCC28]"; //$NON-NLS-1$
		case STEP128:
			return "protocol[DCC128]"; //$NON-NLS-1$
		default:
			throw new MessageException("Unknown protocol for " + mode); //$NON-NLS-1$
		}
	}

	/**
	 * Method to get a {@link EDCCSpeedStepMode} from a system protocol.
	 * 
	 * @param protocol : protocol found in the message received from the server.
	 * @return {@link EDCCSpeedStepMode}.
	 * @throws MessageException in case of corrupted protocol.
	 */
	static public EDCCSpeedStepMode fromSystemSpeedStepMode(String protocol) throws MessageException {
		EDCCSpeedStepMode mode = null;
		// Expects the bare value such as "DCC28", not the "protocol[DCC28]" form built above.
		// Matching is case-sensitive, and a null protocol throws NullPointerException.
		if (protocol.equals("DCC28"))
			mode = EDCCSpeedStepMode.STEP28;
		else if (protocol.equals("DCC128"))
			mode = EDCCSpeedStepMode.STEP128;
		else if (protocol.equals("DCC14"))
			mode = EDCCSpeedStepMode.STEP14;
		else
			throw new MessageException("Unknown SpeedStepMode for protocol " + protocol); //$NON-NLS-1$
		return mode;
	}

	/**
	 * Loads an image and scales it to fit 190x40, keeping its ratio over a grey background. It
	 * shows the original and the result in a dialog, then saves the scaled image as BMP beside the
	 * source.
	 */
	static public void convertImage(File file) throws Exception {
		Color esuBackGroundColor = new Color(182, 182, 182);
		ImageIcon2 image = new ImageIcon2(file.toURI().toURL(), null);
		ImageIcon2 esuImage = image.resizeWithPreserveRatio(190, 40, esuBackGroundColor);

		JPanel outerPanel = new JPanel(new BorderLayout());
		JPanel imagePanel = new JPanel(new BorderLayout());
		imagePanel.setBackground(Color.RED);
		imagePanel.add(new JLabel(image), BorderLayout.CENTER);
		JPanel esuPanel = new JPanel(new BorderLayout());
		esuPanel.setBackground(Color.BLUE);
		esuPanel.add(new JLabel(esuImage), BorderLayout.CENTER);
		outerPanel.add(imagePanel, BorderLayout.NORTH);
		outerPanel.add(esuPanel, BorderLayout.SOUTH);
		int w = esuImage.getIconWidth(), h = esuImage.getIconHeight();
		System.out.println("Image size: " + w + ":" + h);
		JDialog dlg = Misc.showInDialog("", true, outerPanel, new JButton[0]);
		dlg.setVisible(true);

		// Transparency is replaced with the same grey used as padding before saving as BMP.
		esuImage.removeTransparency(esuBackGroundColor);
		// The file name must contain a dot, otherwise lastIndexOf returns -1 and substring throws;
		// e.g. logo.png becomes logo.bmp.
		File bmpFile = new File(file.getCanonicalPath().substring(0, file.getCanonicalPath().lastIndexOf('.')) + ".bmp");
		System.out.println(bmpFile);
		esuImage.save("BMP", bmpFile);
	}
}
