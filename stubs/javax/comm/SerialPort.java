/*
 * Stand-in for the Java Communications API (javax.comm): a serial port over jSerialComm.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * An opened serial port; data-available and output-empty notifications reach one listener.
 */
public class SerialPort extends CommPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private final com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;
	private boolean dataAvailable;
	private boolean outputEmpty;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		if (!port.setComPortParameters(baud, dataBits, stopBits, parity)) {
			throw new UnsupportedCommOperationException(baud + " " + dataBits + " " + stopBits + " " + parity); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
		listen();
	}

	public void removeEventListener() {
		listener = null;
		listen();
	}

	public void notifyOnDataAvailable(boolean b) {
		dataAvailable = b;
		listen();
	}

	public void notifyOnOutputEmpty(boolean b) {
		outputEmpty = b;
		listen();
	}

	/**
	 * Registers with jSerialComm the events asked for, or none.
	 */
	private void listen() {
		port.removeDataListener();
		final int events = (dataAvailable ? com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE : 0)
				| (outputEmpty ? com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_WRITTEN : 0);
		if (listener == null || events == 0) {
			return;
		}
		port.addDataListener(new SerialPortDataListener() {
			@Override
			public int getListeningEvents() {
				return events;
			}

			@Override
			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent e) {
				SerialPortEventListener l = listener;
				if (l != null) {
					// Any event that is not data-available is reported as OUTPUT_BUFFER_EMPTY, so
					// this stub delivers only two of the ten event types SerialPortEvent defines.
					// The Java Communications API can also notify line changes such as CTS or DSR.
					boolean data = e.getEventType() == com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
					l.serialEvent(new SerialPortEvent(SerialPort.this,
							data ? SerialPortEvent.DATA_AVAILABLE : SerialPortEvent.OUTPUT_BUFFER_EMPTY, false, true));
				}
			}
		});
	}

	@Override
	public InputStream getInputStream() {
		return port.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

	@Override
	public void close() {
		port.removeDataListener();
		port.closePort();
	}

	@Override
	public String toString() {
		return port.getSystemPortPath();
	}
}
