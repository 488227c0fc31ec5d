/*
 * Tracks whether the command station currently grants the interface a time slot. It reads the
 * unrequested two-byte messages 0x01 0x04 (slot granted) and 0x01 0x05 (slot withdrawn). Each
 * match updates linkOpen and returns a description, and the flag starts false.
 */
package com.d2002.lenz.xpressnet30.incoming.unrequested;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 1.5.2.4 to 1.5.2.5
 */
public class XncsCommandStationLinkStateChange extends AbstractMessageIncoming {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        if (Misc.compareArray(bytes, new int[]{0x01, 0x04}, new int[]{0xff, 0xff})) {
            // 1.5.2.4 XNI link is now open
            linkOpen = true;

            return "(1.5.2.4) The Command Station provides timeslot for communication";
        } else if (Misc.compareArray(bytes, new int[]{0x01, 0x05}, new int[]{0xff, 0xff})) {
            // 1.5.2.5 XNI link is now closed
            linkOpen = false;

            return "(1.5.2.5) The Command Station is no longer providing the LI100 a timeslot for communication";
        }

        // Any other message leaves linkOpen unchanged and yields null rather than an exception.
        return null;
    }

    private boolean linkOpen = false;

    public boolean isLinkOpen() {
        return linkOpen;
    }
}
