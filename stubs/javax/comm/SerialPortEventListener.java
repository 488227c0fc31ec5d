/*
 * Stand-in for the Java Communications API (javax.comm): the listener of a serial port's events.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent ev);
}
