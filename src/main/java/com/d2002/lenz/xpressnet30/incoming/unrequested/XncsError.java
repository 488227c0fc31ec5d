/*
 * Turns the command station's unrequested error messages into exceptions. Each of five two-byte
 * patterns maps to one XN3Exception type, which is thrown from unmarshall instead of returning a
 * description. The patterns differ in at least one byte, so the order of the checks does not
 * change which type is thrown.
 */
package com.d2002.lenz.xpressnet30.incoming.unrequested;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Exception;
import com.d2002.misc.Misc;

/**
 * XNCS error messages
 */
public class XncsError extends AbstractMessageIncoming {

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        // XNCS: IO error at the command station
        if (Misc.compareArray(bytes, new int[]{0x01, 0x02}, new int[]{0xff, 0xff})) {
            // A match never returns, so the exception type is the only result, and callers must
            // catch it to see which error occurred.
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsIO);
        }
        // XNCS: Instruction error
        if (Misc.compareArray(bytes, new int[]{0x01, 0x03}, new int[]{0xff, 0xff})) {
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.commError);
        }
        // XNCS: Buffer overflow
        if (Misc.compareArray(bytes, new int[]{0x01, 0x06}, new int[]{0xff, 0xff})) {
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.bufferOverflow);
        }
        // XNCS: Data transfer error
        if (Misc.compareArray(bytes, new int[]{0x61, 0x80}, new int[]{0xff, 0xff})) {
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.transfertError);
        }

        // Command station busy
        if (Misc.compareArray(bytes, new int[]{0x61, 0x81}, new int[]{0xff, 0xff})) {
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.xncsBusy);
        }

        // Bytes that match none of the five patterns return null without throwing.
        return null;
    }

}
