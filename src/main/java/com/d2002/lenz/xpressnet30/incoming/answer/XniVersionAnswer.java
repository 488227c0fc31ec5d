/*
 * Decodes the interface's version reply, whose first byte is 0x02, into hardware and software
 * strings held for the getters. Byte 1 carries the hardware version and byte 2 the software
 * version, each written as high nibble, dot, low nibble. Other replies go to the parent class's
 * decoding.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 1.5.4
 */
public class XniVersionAnswer extends XncsBasicRequestAnswer {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // The mask fixes only the first byte, while bytes 1 and 2 carry the version data.
        if (Misc.compareArray(bytes, new int[]{0x02, 0xff, 0xff}, new int[]{0xff, 0x00, 0x00})) {
            // Set hardware version
            switch (bytes[1] >> 4) {
                // The high nibble of byte 1 picks the model name, and both nibbles are appended.
                // For example, 0x31 selects case 3 and gives "Lenz LI101F (3.1)".
                case 1:
                    hardwareVersion = "Lenz LI100F (" + (bytes[1] >> 4) + "." + (bytes[1] & 0x0F) + ")";
                    break;
                case 3:
                    hardwareVersion = "Lenz LI101F (" + (bytes[1] >> 4) + "." + (bytes[1] & 0x0F) + ")";
                    break;
                case 4:
                    hardwareVersion = "Eva XNI (" + (bytes[1] >> 4) + "." + (bytes[1] & 0x0F) + ")";
                    break;
                case 15:
                    hardwareVersion = "XNI Emulator (" + (bytes[1] >> 4) + "." + (bytes[1] & 0x0F) + ")";
                    break;
                // An unlisted high nibble gives just the number, so 0x25 gives "2.5".
                default:
                    hardwareVersion = (bytes[1] >> 4) + "." + (bytes[1] & 0x0F);
            }

            // Set software version
            softwareVersion = (bytes[2] >> 4) + "." + (bytes[2] & 0x0F);

            return String.format("(1.5.4) XNI version: HW=%s SW=%s", getHardwareVersion(), getSoftwareVersion());
        }

        return super.unmarshall(command, bytes);
    }

    private String hardwareVersion = "?";

    private String softwareVersion = "?";

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}
