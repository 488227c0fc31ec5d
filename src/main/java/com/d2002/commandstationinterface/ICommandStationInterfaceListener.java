/*
 * Callbacks invoked by name: onStateChange fires only on an actual state change, and
 * onInternalException fires for reported failures, including those raised during closeOnException.
 */
package com.d2002.commandstationinterface;

public interface ICommandStationInterfaceListener {

	/* ****************************************************************************** */
	/* METHODES ABSTRAITES */
	/* ****************************************************************************** */

	/**
	 * @param state
	 */
	public void onStateChange(ECommandStationInterfaceState state);

	/**
	 * @param e
	 */
	public void onInternalException(Exception e);
}
