/*
 * Decodes the command station's version reply, a four-byte message starting 0x63 0x21, into
 * hardware and software version strings that are kept in fields and read through the getters. Any
 * other bytes go to the parent class's decoding. Both fields stay at "?" until a matching reply
 * arrives.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 2.1.6.2
 */
public class XncsVersionAnswer extends XncsBasicRequestAnswer {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // The mask array has 0x00 at positions 2 and 3, so those bytes may hold any value. Byte 3
        // selects the hardware name and byte 2 gives the software version.
        if (Misc.compareArray(bytes, new int[]{0x63, 0x21, 0xff, 0xff}, new int[]{0xff, 0xff, 0x00, 0x00})) {
            // Set hardware version
            switch (bytes[3]) {
                case 0x00:
                    hardwareVersion = "Lenz LZ100";
                    break;
                case 0x01:
                    hardwareVersion = "Lenz LH200";
                    break;
                case 0x02:
                    hardwareVersion = "Lenz DPC";
                    break;
                case 0x04:
                    hardwareVersion = "Roco Locomouse";
                    break;
                case 0xFE:
                    hardwareVersion = "EVA Xncs";
                    break;
                case 0xFF:
                    hardwareVersion = "XNCS Emulator";
                    break;
                // Unlisted codes keep their number as decimal text, so byte 3 of 0x03 gives "3".
                default:
                    hardwareVersion = String.valueOf(bytes[3]);
            }

            // Set software version
            softwareVersion = (bytes[2] >> 4) + "." + (bytes[2] & 0x0F);

            // The software version was built just above from byte 2's two nibbles: 0x36 gives
            // "3.6".
            return String.format("(2.1.6.2) XNCS version: HW=%s SW=%s", getHardwareVersion(), getSoftwareVersion());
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
