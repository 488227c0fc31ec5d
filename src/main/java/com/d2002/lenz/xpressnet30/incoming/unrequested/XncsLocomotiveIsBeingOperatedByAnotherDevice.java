/*
 * Decodes the unrequested notice that a locomotive is being operated by another device. The
 * message starts with the bytes 0xE3 0x40 and is followed by a two-byte address that is stored for
 * getAddress.
 */
package com.d2002.lenz.xpressnet30.incoming.unrequested;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.misc.Misc;

public class XncsLocomotiveIsBeingOperatedByAnotherDevice extends AbstractMessageIncoming {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // Bytes 2 and 3 form a big-endian 16-bit value, which XN3Helper converts to a DCC address.
        // For example, 0x00 0x03 gives 3 and 0xC0 0x10 gives 49168.
        if (Misc.compareArray(bytes, new int[]{0xE3, 0x40, 0xff, 0xff}, new int[]{0xff, 0xff, 0x00, 0x00})) {
            // 2.1.15 Locomotive is being operated by another device
            address = XN3Helper.toDCCAddress(((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff));

            return String.format("(2.1.15) XNCS Locomotive is being operated by another device @=%s", getAddress());
        }

        return null;
    }

    /**
     * Holds BROADCAST until a matching message arrives. A non-matching call returns null and
     * leaves it untouched.
     */
    private DCCAddress address = DCCAddress.BROADCAST;

    public DCCAddress getAddress() {
        return address;
    }
}
