/*
 * Decodes the interface's unrequested error messages. A parity error on the call byte is thrown as
 * an XN3Exception, while the internal-error message stores a bit field in errorCode.
 * getErrorCodeString then turns that field into text using the six single-bit constants. Each bit
 * is tested on its own, so several errors can be reported at once.
 */
package com.d2002.lenz.xpressnet30.incoming.unrequested;

import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Exception;
import com.d2002.misc.Misc;

/**
 * 1.5.2.z
 */
public class XniError extends AbstractMessageIncoming {

    /**
     * Each constant is a distinct power of two, standing for one bit of the error byte from bit 0
     * to bit 5.
     */
    public static final int _USB_OUTPUT_BUFFEROVERFLOW = 1;
    public static final int _RS_OUTPUT_BUFFEROVERFLOW = 2;
    public static final int _USB_INPUT_BUFFEROVERFLOW = 4;
    public static final int _RS_INPUT_BUFFEROVERFLOW = 8;
    public static final int _RS_ANSWEROVERLAP = 16;
    public static final int _USART_OVERFLOW = 32;

    @Override
    public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
        if (Misc.compareArray(bytes, new int[]{0x01, 0x07}, new int[]{0xff, 0xff})) {
            // The parity error is reported only by throwing, and nothing is stored.
            throw new XN3Exception(XN3Exception.eXn3ExceptionType.xniCallByteParityError);
        } else if (Misc.compareArray(bytes, new int[]{0x02, 0x06, 0x00}, new int[]{0xff, 0xff, 0x00})) {
            // Third byte carries the error bit field
            errorCode = bytes[2];

            // The internal-error pattern masks out byte 2, so it may hold any value. errorCode was
            // set from that byte just above, so the text below describes this message's bits.
            return String.format("(1.5.2.z) EXNI internal error code: %s", getErrorCodeString());
        }

        return null;
    }

    /**
     * Stays zero until an internal-error message arrives, and a parity error leaves it unchanged.
     */
    private int errorCode = 0;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Appends one phrase for each set bit in the order of the constants, each followed by a comma
     * and a space.
     */
    public String getErrorCodeString() {
        String res = "";

        if ((errorCode & _USB_OUTPUT_BUFFEROVERFLOW) > 0) {
            res += "USB output buffer overflow, ";
        }
        if ((errorCode & _RS_OUTPUT_BUFFEROVERFLOW) > 0) {
            res += "RS output buffer overflow, ";
        }
        if ((errorCode & _USB_INPUT_BUFFEROVERFLOW) > 0) {
            res += "USB input buffer overflow, ";
        }
        if ((errorCode & _RS_INPUT_BUFFEROVERFLOW) > 0) {
            res += "RS input buffer overflow, ";
        }
        if ((errorCode & _RS_ANSWEROVERLAP) > 0) {
            res += "RS answer overlap, ";
        }
        if ((errorCode & _USART_OVERFLOW) > 0) {
            res += "USART overflow, ";
        }

        // The binary form ends the text. For example, errorCode 5 gives "USB output buffer
        // overflow, USB input buffer overflow,  (101)", and 0 gives " (0)".
        return res + " (" + Integer.toBinaryString(errorCode) + ")";
    }
}
