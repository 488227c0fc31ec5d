/*
 * Decodes the interface's time-slot reply, which starts with the bytes 0xf2 0x01, and stores byte
 * 2 as the slot number read through getXpressNetSlot. Other bytes go to the parent class's
 * decoding.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 1.5.5
 */
public class XniSlotAnswer extends XncsBasicRequestAnswer {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // Byte 2 is unmasked and stored as it is. The slot reads 0 until a matching reply arrives.
        if (Misc.compareArray(bytes, new int[]{0xf2, 0x01, 0xff}, new int[]{0xff, 0xff, 0x00})) {
            // Time slot assigned
            slot = bytes[2];

            return String.format("(1.5.5) XNI slot %d", getXpressNetSlot());
        }

        return super.unmarshall(command, bytes);
    }

    /**
     * Slot
     */
    private int slot = 0;

    /**
     * @return Slot within XpressNet
     */
    public int getXpressNetSlot() {
        return slot;
    }
}
