/*
 * Stand-in for the Java Communications API (javax.comm): port lookup over jSerialComm.
 */
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names a serial port: one listed by jSerialComm, or any device path (e.g. a pseudo terminal).
 */
public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * @return the serial ports jSerialComm lists, named by their system path
	 */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			ports.add(new CommPortIdentifier(p.getSystemPortPath()));
		}
		return ports.elements();
	}

	/**
	 * @param name a listed port name, a system port name or a device path
	 * @return its identifier
	 * @throws NoSuchPortException when the port is neither listed nor an existing device path
	 */
	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			if (name.equals(p.getSystemPortPath()) || name.equals(p.getSystemPortName())) {
				return new CommPortIdentifier(p.getSystemPortPath());
			}
		}
		if (new File(name).exists()) {
			return new CommPortIdentifier(name);
		}
		throw new NoSuchPortException(name);
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * @param appName owner name
	 * @param timeout time allowed to open, in ms (a port that is not free fails at once)
	 * @return the opened serial port
	 * @throws PortInUseException when the port cannot be opened
	 */
	public synchronized CommPort open(String appName, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		if (!port.openPort(0)) {
			throw new PortInUseException(name + " cannot be opened by " + appName); //$NON-NLS-1$
		}
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
		return new SerialPort(port);
	}
}
