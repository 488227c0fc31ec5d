/*
 * Holds a locomotive speed in two forms kept in step: a plain step number and the step code sent
 * in the NMRA packet. Instances come only from the static builders, which set mode and direction
 * first and then one of the two forms. Each setter converts into the other form through
 * updateNMRAValue or updateNumericValue. If that conversion throws, the setter restores its own
 * old value. The mode must be set before either setter runs, because both conversions switch on
 * it.
 */
package com.d2002.commandstationinterface.dcc;

import java.security.InvalidParameterException;

public class DCCSpeedAndDirection {

    private int numericValue;
    private int nmraValue;
    private EDCCSpeedStepMode mode;
    private EDCCDirection direction;

    /**
     * Sentinels in each encoding: emergency is -1 as a step number but 1 as an NMRA code, while
     * stop is 0 in both.
     */
    private final static int NUMERICEMERGENCY = -1;
    private final static int NUMERICSTOP = 0;
    private final static int NMRAEMERGENCY = 1;
    private final static int NMRASTOP = 0;

    public static DCCSpeedAndDirection buildFromNumericValue(EDCCSpeedStepMode mode,EDCCDirection direction,int numericValue) {
        DCCSpeedAndDirection step = new DCCSpeedAndDirection();
        step.mode=mode;
        step.setDirection(direction);
        step.setNumericValue(numericValue);
        return step;
    }

    public static DCCSpeedAndDirection buildFromNMRAcValue(EDCCSpeedStepMode mode,EDCCDirection direction,int nmraValue) {
        DCCSpeedAndDirection step = new DCCSpeedAndDirection();
        step.mode=mode;
        step.setDirection(direction);
        step.setNmraValue(nmraValue);
        return step;
    }

    public static DCCSpeedAndDirection buildEmergencyStop(EDCCSpeedStepMode mode,EDCCDirection direction) {
        DCCSpeedAndDirection step = new DCCSpeedAndDirection();
        step.mode  = mode;
        step.setDirection(direction);
        step.setNumericValue(NUMERICEMERGENCY);
        return step;
    }

    public static DCCSpeedAndDirection buildDefault() {
        // The default is an emergency stop in 28-step mode, going forward.
        DCCSpeedAndDirection step = new DCCSpeedAndDirection();
        step.mode  = EDCCSpeedStepMode.STEP28;
        step.setDirection(EDCCDirection.FORWARD);
        step.setNumericValue(NUMERICEMERGENCY);
        return step;
    }

    private DCCSpeedAndDirection() {
    }

    /**
     * Speed as a plain step number: -1 = emergency stop, 0 = stop,
     * 1 up to the maximum step of the mode = running.
     **/
    public int getNumericValue() {
        return this.numericValue;
    }

    /**
     * Sets the speed as a plain step number; any negative value means emergency stop.
     **/
    public void setNumericValue(int numericValue) throws InvalidParameterException {
        // The field is assigned before conversion; if conversion throws, it gets its previous
        // value back, so both forms still agree.
        int previous = this.numericValue;
        this.numericValue = numericValue;
        try {
            updateNMRAValue();
        } catch (InvalidParameterException e) {
            this.numericValue = previous;
            throw e;
        }
    }

    /**
     * Speed step as encoded for the NMRA packet: 0 = stop, 1 = emergency stop.
     */
    public int getNmraValue() {
        return this.nmraValue;
    }

    /**
     * Sets the speed step as encoded for the NMRA packet: 0 = stop, 1 = emergency stop.
     */
    public void setNmraValue(int nmraValue) throws InvalidParameterException {
        // A value the conversion rejects is put back to the previous one, as in setNumericValue.
        int previous = this.nmraValue;
        this.nmraValue = nmraValue;
        try {
            updateNumericValue();
        } catch (InvalidParameterException e) {
            this.nmraValue = previous;
            throw e;
        }
    }

    public EDCCSpeedStepMode getMode() {
        return mode;
    }

    public EDCCDirection getDirection() {
        return direction;
    }

    public void setDirection(EDCCDirection direction) {
        this.direction = direction;
    }

    public boolean isEmergency() {
        // Based on the NMRA code, which any negative step number also maps to 1.
        if (nmraValue == NMRAEMERGENCY) return true;
        return false;
    }

    /**
     * Sets the speed to emergency stop.
     */
    public void setEmergencyStop() {
        setNmraValue(NMRAEMERGENCY);
    }

    public String toString() {
        // Emergency is shown as a word rather than as -1; both forms include the mode's maximum
        // step.
        if (isEmergency()) return String.format("%s EMERGENCY out of %d", direction.toString(), mode.getMaxStep());
        return String.format("%s %d out of %d", direction.toString(), numericValue, mode.getMaxStep());
    }


    private void updateNumericValue() {
        // Inverse of updateNMRAValue: codes 1 and 0 map straight to -1 and 0, and any other code
        // must fall inside the mode's code range, checked before mapping.
        if (nmraValue == NMRAEMERGENCY) {
            numericValue = NUMERICEMERGENCY;
        } else if (nmraValue == NMRASTOP) {
            numericValue = NUMERICSTOP;
        } else switch (mode) {
            case STEP14:
                if ((nmraValue < 2) || (nmraValue > 15))
                    throw new InvalidParameterException(String.format("invalid NMRA step value %s range [0..15]", nmraValue));
                else {
                    // 14-step codes 2..15 map to steps 1..14.
                    numericValue = nmraValue - 1;
                }
                break;
            case STEP27:
                if ((nmraValue < 2) || (nmraValue > 30))
                    throw new InvalidParameterException(String.format("invalid NMRA step value %s range [0..30]", nmraValue));
                else {
                    if (nmraValue == NMRAEMERGENCY) {
                        numericValue = NUMERICEMERGENCY;
                    } else if (nmraValue == NMRASTOP) {
                        numericValue = NUMERICSTOP;
                    } else {
                        // bit 4 carries the intermediate step
                        numericValue = (nmraValue & 0b00001111) * 2 + (((nmraValue & 0b00010000) == 0b00010000) ? 1 : 0) - 3;
                    }
                }
                break;
            case STEP28:
                if ((nmraValue < 2) || (nmraValue > 31))
                    throw new InvalidParameterException(String.format("invalid NMRA step value %s range [0..31]", nmraValue));
                else {
                    if (nmraValue == NMRAEMERGENCY) {
                        numericValue = NUMERICEMERGENCY;
                    } else if (nmraValue == NMRASTOP) {
                        numericValue = NUMERICSTOP;
                    } else {
                        // The low four bits give the coarse step and bit 4 adds one finer step.
                        // For example, code 18 gives 2*2+1-3 = 2, and code 31 gives 15*2+1-3 = 28.
                        numericValue = (nmraValue & 0b00001111) * 2 + (((nmraValue & 0b00010000) == 0b00010000) ? 1 : 0) - 3;
                    }
                }
                break;
            case STEP128:
                if ((nmraValue < 2) || (nmraValue > 127))
                    throw new InvalidParameterException(String.format("invalid NMRA step value %s range [0..127]", nmraValue));
                else {
                    // 128-step codes 2..127 map to steps 1..126.
                    numericValue = nmraValue - 1;
                }
                break;
            default:
                throw new InvalidParameterException(String.format("invalid Step mode value %s ", mode.ordinal()));
        }

    }

    private void updateNMRAValue() {
        // Any negative number counts as emergency, not only -1.
        if (numericValue <= NUMERICEMERGENCY) {
            nmraValue = NMRAEMERGENCY;
        } else if (numericValue == NUMERICSTOP) {
            nmraValue = NMRASTOP;
        } else {

            // Only the upper bound is checked here, since 0 and negatives were handled above.
            if (numericValue > mode.getMaxStep())
                throw new InvalidParameterException(String.format("invalid step value %d range [0..%d]", numericValue, mode.getMaxStep()));
            switch (mode) {
                case STEP14:
                    nmraValue = (numericValue + 1);
                    break;
                case STEP27:
                    nmraValue = ((numericValue + 1) >> 1) + 1 + (((numericValue & 1) == 0b000000001) ? 0 : 0b00010000);
                    break;
                case STEP28:
                    // Odd steps leave bit 4 clear and even steps set it. Step 1 gives (2>>1)+1 =
                    // 2, step 2 gives (3>>1)+1+16 = 18, step 27 gives 15, and step 28 gives 15+16
                    // = 31.
                    nmraValue = ((numericValue + 1) >> 1) + 1 + (((numericValue & 1) == 0b000000001) ? 0 : 0b00010000);
                    break;
                case STEP128:
                    nmraValue = (numericValue + 1);
                    break;
                default:
                    throw new InvalidParameterException(String.format("invalid Step mode value %s ", mode.ordinal()));
            }
        }
    }

    /**
     * Two values are equal when their toString texts match. That compares direction, the mode's
     * maximum step, and either the step number or the emergency word.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DCCSpeedAndDirection)  {
            DCCSpeedAndDirection sad = (DCCSpeedAndDirection) obj;
            System.out.println(this.toString());
            System.out.println(sad.toString());
            System.out.println(this.toString().equals(sad.toString()));
            return this.toString().equals(sad.toString());
        }
        return false;
    }
}
