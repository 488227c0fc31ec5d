/*
 * Names the configuration variables used here, each with its CV number and a default value; for
 * example, CONFIG is CV 29 with default 6.
 */
package com.d2002.commandstationinterface.dcc;

public enum EDCCConfigurationVariable {
    SHORTADDRESS(1,3),
    ACCELERATION(3,6),
    DECELERATION(4,5),
    VMAX(5,255),
    VMID(6,48),
    CONFIG(29,6),
    SPEEDTABLE(67,0);
    private int cvIndex;
    private int defaultValue;

    EDCCConfigurationVariable(int cvIndex,int defaultValue) {
        this.cvIndex = cvIndex;
        this.defaultValue = defaultValue;
    }


    public int getCvIndex() {
        return cvIndex;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

}
