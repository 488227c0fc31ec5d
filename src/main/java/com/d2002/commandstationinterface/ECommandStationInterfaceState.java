/*
 * Interface states; getState treats a missing state as CLOSED.
 */
package com.d2002.commandstationinterface;

public enum ECommandStationInterfaceState {

	CLOSED, OFFLINE, OPEN;

}
