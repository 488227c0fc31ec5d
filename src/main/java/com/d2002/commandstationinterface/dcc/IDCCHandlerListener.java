package com.d2002.commandstationinterface.dcc;

/**
 * Per-handler notifications carrying only the new value. Unlike IDCCListener, no DCCController
 * argument is passed, so the receiver must already know which controller it follows.
 */
public interface IDCCHandlerListener {
	/**
	 * notification on controller status change
	 * @param value new value
	 */
	public void onDCCControllerStatusChange(EDCCControllerStatus value);
	
	/**
	 * notification on controller name change
	 * @param value new value
	 */
	public void onDCCNameChange(String value);
	
	
	/**
	 * notification on controller address change 
	 * @param value new value
	 */
	public void onDCCAddressChange(DCCAddress value);
	
	/**
	 * notification on controller consist address change 
	 * @param value new value
	 */
	public void onDCCConsistAddressChange(DCCAddressConsist value);
	
	/**
	 * notification on controller speed change
	 * @param value new value
	 */
	public void onDCCSpeedAndDirectionChange(DCCSpeedAndDirection value);
	
	/**
	 * notification on controller function state change
	 * @param value new value
	 */
	public void onDCCFunctionStateChange(int value);
	
	/**
	 * notification on controller cv change 
	 * @param cv cv number
	 * @param value new value
	 * @param bits modifyied bits
	 */
	public void onDCCConfigurationVariableChange(int cv, int value, int bits);
}
