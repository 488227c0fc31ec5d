/*
 * Wraps the identifier a controller is known by, which may be any object. setID can replace it,
 * and it can be read back as text, as an int parsed from that text, or as a DCCAddress by cast.
 */
package com.d2002.commandstationinterface.dcc;

public class DCCControllerID{

    private Object controllerID;

    DCCControllerID(Object controllerID) {
        this.controllerID = controllerID;
    }

    void setID(Object controllerID) {
        this.controllerID = controllerID;
    }

    public String toString() {
        return controllerID.toString();
    }

    public Object toObject() {
        return controllerID;
    }

    public int toInt() {
        return Integer.valueOf(controllerID.toString());
    }

    public DCCAddress toDCCAddress() {
        return (DCCAddress) controllerID;
    }

}
