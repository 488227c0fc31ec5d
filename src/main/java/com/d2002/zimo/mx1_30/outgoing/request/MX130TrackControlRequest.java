/*
 * Builds a track control request that carries one condition action, NORMAL unless setCondition
 * changes it. When marshalled, the action becomes a single condition byte, which the inherited
 * completeMarshall turns into the returned int array.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130TrackControlL1Answer;

public class MX130TrackControlRequest extends MX130RequestMessage<MX130TrackControlL1Answer> {

    public enum EMX1TrackConditionAction {
        STOPBROADCAST, VOLTAGEOFF, NORMAL, QUERY
    }

    /**
     * With no setCondition call, marshalling sends condition byte 2.
     */
    private EMX1TrackConditionAction condition = EMX1TrackConditionAction.NORMAL;

    public MX130TrackControlRequest() {
        super(EMX130InstructionType.MX1, 2, false, 5000);
    }

    @Override
    public int[] marshall() throws MessageException {
        int conditionByte = 0;
        // STOPBROADCAST maps to 0, VOLTAGEOFF to 1 and NORMAL to 2; QUERY falls through to default
        // and maps to 3.
        switch (condition) {
        case STOPBROADCAST:
            conditionByte = 0;
            break;
        case VOLTAGEOFF:
            conditionByte = 1;
            break;
        case NORMAL:
            conditionByte = 2;
            break;
        default:
            conditionByte = 3;
            break;
        }

        // The condition byte is the only payload value given to completeMarshall.
        return completeMarshall(new int[] { conditionByte });
    }

    @Override
    public String toString() {
        // Adds the current condition name to the base class text, for example "... Track control
        // [QUERY] request".
        return String.format("%s Track control [%s] request", super.toString(), getCondition());
    }

    public void setCondition(EMX1TrackConditionAction condition) throws MessageException {
        this.condition = condition;
    }

    public EMX1TrackConditionAction getCondition() {
        return condition;
    }

}
