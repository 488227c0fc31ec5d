/*
 * Provides a titled box for editing a DCC controller's address. Radio buttons choose short form,
 * long form or command station form, and a text field holds the value. The constructor builds the
 * box and fills it from the controller's current address. setDCCAddress shows an address, and
 * getDCCAddress turns the selection and text back into one. A failure while showing an address
 * writes the exception message into the field in red, so the field can hold text that is not a
 * number.
 */
package com.d2002.commandstationinterface.tester;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.misc.swing2.JPanelBasicGrid;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

class JPanelChangeAddrName extends JPanelBasicGrid {
	private DCCController controller = null;
	JPanelChangeAddrName(DCCController controller){
		this.controller = controller;
		// The fields must exist before setDCCAddress writes to them; otherwise both the call and
		// its error handling fail with a NullPointerException.
		addComponent(2, 1, getJPanelAddress());
		// setDCCAddress catches its own errors, so this catch only handles a failure in
		// controller.getAddress().
		try {
			setDCCAddress(controller.getAddress());
		} catch (Exception e) {
			jTextFieldAddressValue.setText(e.getMessage());
			jTextFieldAddressValue.setForeground(Color.red);
		}
	}
	private JPanelBasicGrid jPanelAddress = null;
	/**
	 * Makes the three radio buttons mutually exclusive; it is created with the panel so that
	 * getJPanelAddress can use it.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jButtonMF7 = null;
	private JRadioButton jButtonMF14 = null;
	private JRadioButton jButtonCS = null;
	private JTextField jTextFieldAddressValue = null;
	private JPanelBasicGrid getJPanelAddress(){
		if (jPanelAddress == null){
			jPanelAddress = new JPanelBasicGrid();
			jPanelAddress.setOpaque(false);
			jPanelAddress.setBorder(BorderFactory.createTitledBorder("Address")); //$NON-NLS-1$
		
			jButtonMF7 = jPanelAddress.addRadioButton(1, 1, String.format("Short form Address (%d..%d)", EDCCAddressType.MF7.getMin(), EDCCAddressType.MF7.getMax()), buttonGroup); //$NON-NLS-1$
			jButtonMF14 = jPanelAddress.addRadioButton(1, 1, String.format("Long form Address (%d..%d)", EDCCAddressType.MF14.getMin(), EDCCAddressType.MF14.getMax()), buttonGroup); //$NON-NLS-1$
			jButtonCS = jPanelAddress.addRadioButton(1, 1, String.format("Command Station Address"), buttonGroup); //$NON-NLS-1$
			// A default selection means getDCCAddress has a form to use before any address is
			// shown.
			jButtonMF7.setSelected(true);
			jPanelAddress.nextLine();
			jTextFieldAddressValue = jPanelAddress.addTextField(2, 1, "Address", 2, "3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			jPanelAddress.nextLine();
		}
		return jPanelAddress;
	}
	void setDCCAddress(DCCAddress addr){
		try {
			jTextFieldAddressValue.setText(Integer.toString(addr.getAddressValue()));
			// A valid address after a failed one is no longer shown in red.
			jTextFieldAddressValue.setForeground(UIManager.getColor("TextField.foreground"));
			// In a button group, setSelected(false) on the selected button is ignored, so only the
			// true call moves the selection. For a type that is neither MF7 nor MF14, the previous
			// selection stays.
			jButtonMF7.setSelected(addr.getAddressType().equals(EDCCAddressType.MF7));
			jButtonMF14.setSelected(addr.getAddressType().equals(EDCCAddressType.MF14));
		} catch (Exception e) {
			jTextFieldAddressValue.setText(e.getMessage());
			jTextFieldAddressValue.setForeground(Color.red);
		}
		
	}
	DCCAddress getDCCAddress() throws Exception{
		// Integer.valueOf throws NumberFormatException for text that is not a number, including an
		// error message left in the field.
		if (jButtonMF7.isSelected()) return DCCAddress.newInstance(EDCCAddressType.MF7, Integer.valueOf(jTextFieldAddressValue.getText()));
		if (jButtonMF14.isSelected()) return DCCAddress.newInstance(EDCCAddressType.MF14, Integer.valueOf(jTextFieldAddressValue.getText()));
		// In command station form, the interface parses the text itself, so it need not be a plain
		// number.
		if (jButtonCS.isSelected()) return controller.getCSI().toDCCAddress(jTextFieldAddressValue.getText());
		// Reached only when no button is selected.
		return null;
	}
	
}
