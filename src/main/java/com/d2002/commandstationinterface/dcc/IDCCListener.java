package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.ICommandStationInterfaceListener;

/**
 * Interface-wide listener. Every controller event names the DCCController involved. It also
 * reports mode changes and controllers or handlers being added or deleted. Because it extends
 * ICommandStationInterfaceListener, implementers must also supply that interface's methods. The
 * emulator sends onDCCModeChange on open and on every setDCCModeImpl call.
 */
public interface IDCCListener extends ICommandStationInterfaceListener  {
	/**
	 * notification on dcc controller status change
	 * @param controller invovlved DCC controller
	 * @param value new value
	 */
	public void onDCCControllerStatusChange(DCCController controller, EDCCControllerStatus value);
	
	/**
	 * notification on dcc mode change
	 * @param value new value
	 */
	public void onDCCModeChange(EDCCMode value);

	/**
	 * notification on dcc controller name change
	 * @param controller invovlved DCC controller
	 * @param value new value
	 */
	public void onDCCNameChange(DCCController controller, String value);
	
	/**
	 * notification on dcc controller address change
	 * @param controller invovlved DCC controller
	 * @param value new value
	 */
	public void onDCCAddressChange(DCCController controller, DCCAddress value);
	
	/**
	 * notification on dcc controller consist address change
	 * @param controller invovlved DCC controller
	 * @param value new value
	 */
	public void onDCCConsistAddressChange(DCCController controller, DCCAddressConsist value);
	
	/**
	 * notification on dcc controller speed and direction change
	 * @param controller invovlved DCC controller
	 * @param value new value
	 */
	public void onDCCSpeedAndDirectionChange(DCCController controller, DCCSpeedAndDirection value);
	
	/**
	 * notification on dcc controller function state change
	 * @param controller involved DCC controller
	 * @param value function state value
	 */
	public void onDCCFunctionStateChange(DCCController controller, int value);
	
	/**
	 * notification on dcc controller cv change
	 * @param controller involved DCC controller
	 * @param cv cv number
	 * @param value new value
	 * @param bits modifyied bit mask
	 */
	public void onDCCConfigurationVariableChange(DCCController controller, int cv, int value, int bits);	

	/**
	 * notification on dcc controller added or deleted
	 * @param controller controller
	 * @param added true if added, false if deleted
	 */
	public void onDCCControllerAddedDeleted(DCCController controller, boolean added);	

	/**
	 * notification on dcc controller handler added or deleted
	 * @param handler controller handler
	 * @param added true if added, false if deleted
	 */
	public void onDCCHandlerAddedDeleted(DCCControllerHandler handler, boolean added);	
}
