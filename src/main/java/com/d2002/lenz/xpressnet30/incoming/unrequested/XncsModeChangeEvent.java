/*
 * Follows the command station's operating mode from its unrequested mode-change messages, storing
 * the new EDCCMode and returning a description that names it. Four fixed two-byte patterns are
 * checked. Each one sets mode before the description is built, because the text reads it back
 * through getMode.
 */
package com.d2002.lenz.xpressnet30.incoming.unrequested;

import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * 2.1.4
 */
public class XncsModeChangeEvent extends AbstractMessageIncoming {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // 2.1.4 XNCS Mode change event

        if (Misc.compareArray(bytes, new int[]{0x61, 0x01}, new int[]{0xff, 0xff})) {
            // 2.1.4.1 XNCS Mode changed to NORMAL
            mode = EDCCMode.NORMAL;
            return String.format("(2.1.4.1) XNCS Mode changed to %s", getMode());
        } else if (Misc.compareArray(bytes, new int[]{0x61, 0x0}, new int[]{0xff, 0xff})) {
            // 2.1.4.2 XNCS Mode changed to POWER_OFF
            mode = EDCCMode.POWER_OFF;
            return String.format("(2.1.4.2) XNCS Mode changed to %s", getMode());
        } else if (Misc.compareArray(bytes, new int[]{0x81, 0x0}, new int[]{0xff, 0xff})) {
            // 2.1.4.3 Mode changed to EMERGENCY
            mode = EDCCMode.EMERGENCY;
            // Only this pattern starts with 0x81; the other three share 0x61 and differ only in
            // the second byte.
            return String.format("(2.1.4.3) XNCS Mode changed to %s", getMode());
        } else if (Misc.compareArray(bytes, new int[]{0x61, 0x02}, new int[]{0xff, 0xff})) {
            // 2.1.4.4 Service mode
            mode = EDCCMode.SERVICE;
            return String.format("(2.1.4.4) XNCS Mode changed to %s", getMode());
        }

        // Unmatched bytes return null and keep the previous mode.
        return null;
    }

    /**
     * Mode reads POWER_OFF until the first matching message arrives.
     */
    private EDCCMode mode = EDCCMode.POWER_OFF;

    public EDCCMode getMode() {
        return mode;
    }
}
