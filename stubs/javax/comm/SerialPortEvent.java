/*
 * Stand-in for the Java Communications API (javax.comm): a serial port event.
 */
package javax.comm;

import java.util.EventObject;

/**
 * An event of a serial port, with its type and the line's old and new values.
 */
public class SerialPortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int DATA_AVAILABLE = 1;
	public static final int OUTPUT_BUFFER_EMPTY = 2;
	public static final int CTS = 3;
	public static final int DSR = 4;
	public static final int RI = 5;
	public static final int CD = 6;
	public static final int OE = 7;
	public static final int PE = 8;
	public static final int FE = 9;
	public static final int BI = 10;

	private final int eventType;
	private final boolean oldValue;
	private final boolean newValue;

	public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
		super(source);
		this.eventType = eventType;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getEventType() {
		return eventType;
	}

	@Override
	public String toString() {
		return getSource() + " event " + eventType + " " + oldValue + "->" + newValue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
