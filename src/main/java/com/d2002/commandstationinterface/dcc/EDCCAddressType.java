/*
 * Lists the DCC address kinds, each with a display description, a byte length and an inclusive
 * range of valid address values that isAdressValueValid tests against. fromString accepts either
 * the description or the constant name and returns null for anything else. detect reads CV29 to
 * choose among the four kinds that selectableValues offers.
 */
package com.d2002.commandstationinterface.dcc;

import com.d2002.misc.Misc;

public enum EDCCAddressType {

    IDLE("Idle",1,0xFF,0xFF),
    BROADCAST("Broadcast",1,0x00,0x00),
    MF7("Multi Function 7-bit address",1,1,127),
    MF14("Multi Function 14-bit address",2,0,10239),
    BA9("Basic Accessory 9-bit address",2,0,511),
    EA11("Extended Accessory 11-bit address",2,0,2047);

    private int byteLen;
    private String description;
    private int min;
    private int max;
    EDCCAddressType(String description, int byteLen, int min, int max) {
    this.description = description;
    this.byteLen = byteLen;
    this.min=min;
    this.max=max;
    }

    public String toString(){
        return name();
    }
    public String getDescription() {
        return description;
    }

    public int getByteLen() {
        return byteLen;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean isAccessory() {
        if (equals(BA9) || equals(EA11)) return true;
        return false;
    }

    public boolean isAdressValueValid(int address) {
        if ((address < min) || (address > max)) return false;
        return true;
    }

    public static EDCCAddressType fromString(String value) {
        for(EDCCAddressType type:values() ) {
            if(value.equals(type.getDescription())) return type;
            if(value.equals(type.toString())) return type;
        }
        return null;
    }

    public static EDCCAddressType[] selectableValues() {
        return new  EDCCAddressType[]{MF7,MF14,BA9,EA11};
    }

    public static EDCCAddressType detect(IDCCConfigurationVariableReader reader) throws Exception {
     // Only bits 7 and 5 are requested through the mask. Bit 7 picks an accessory kind, and bit 5
     // then picks the wider address, so both bits set give EA11 and neither gives MF7.
     int cv29 = reader.getDCCConfigurationVariable(29,0b10100000);
        if(Misc.Bit(cv29,7)) {
            if (Misc.Bit(cv29, 5))  return EA11;
            return BA9;
        } else {
            if (Misc.Bit(cv29, 5))  return MF14;
            return MF7;

        }
    }
}
