/*
 * Decodes the interface's baud-rate reply, which starts with the bytes 0xf2 0x02, and turns its
 * code byte into bits per second for getBaudRate. Other replies fall through to the parent class's
 * decoding.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 1.5.6
 */
public class XniBaudRateAnswer extends XncsBasicRequestAnswer {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // Only byte 2 is left unmasked, and it carries the rate code. For example, 0x03 maps to
        // 57600.
        if (Misc.compareArray(bytes, new int[]{0xf2, 0x02, 0xff}, new int[]{0xff, 0xff, 0x00})) {
            // Decode baud rate code
            switch (bytes[2]) {
                case 0x01:
                    baudRate = 19200;
                    break;
                case 0x02:
                    baudRate = 38400;
                    break;
                case 0x03:
                    baudRate = 57600;
                    break;
                case 0x04:
                    baudRate = 115200;
                    break;
                // Codes outside 0x01 to 0x04 store -1, which is the same value the field holds
                // before any reply.
                default:
                    baudRate = -1;
            }

            return String.format("(1.5.6) XNI baud rate: %d", getBaudRate());
        }

        return super.unmarshall(command, bytes);
    }

    /**
     * Baud rate, -1 if unknown
     */
    private int baudRate = -1;

    /**
     * @return XNI baud rate, -1 if unknown
     */
    public int getBaudRate() {
        return baudRate;
    }
}
