/*
 * Implements every IDCCListener callback with an empty body, so a listener can extend it and
 * override only the events it cares about. Events it leaves alone are silently ignored.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;

public class DCCListenerAdapter implements IDCCListener {

    public void onStateChange(ECommandStationInterfaceState state) {
    }

    public void onInternalException(Exception e) {
    }

    /**
     * The per-controller callbacks receive the controller the change belongs to, while mode and
     * state changes arrive without one.
     */
    public void onDCCControllerStatusChange(DCCController controller, EDCCControllerStatus status) {
    }

    public void onDCCModeChange(EDCCMode mode) {
    }

    public void onDCCNameChange(DCCController controller, String name) {
    }

    public void onDCCAddressChange(DCCController controller, DCCAddress address) {
    }

    public void onDCCConsistAddressChange(DCCController controller, DCCAddressConsist consistAddress) {
    }

    public void onDCCSpeedAndDirectionChange(DCCController controller, DCCSpeedAndDirection speedAndDirection) {
    }

    /**
     * The function state arrives as one int, the same form the handler's getFunctions returns.
     */
    public void onDCCFunctionStateChange( DCCController controller,int functions) {
    }

    @Override
    public void onDCCConfigurationVariableChange(DCCController controller, int CV, int value, int mask) {

    }

    public void onDCCControllerAddedDeleted(DCCController controller, boolean added) {
    }

    public void onDCCHandlerAddedDeleted(DCCControllerHandler handler, boolean added) {
    }
}
