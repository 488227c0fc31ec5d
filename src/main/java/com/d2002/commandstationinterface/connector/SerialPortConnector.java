package com.d2002.commandstationinterface.connector;

import com.d2002.commandstationinterface.AbstractCSIConnector;
import com.d2002.commandstationinterface.AbstractCommandStationInterface;
import com.d2002.misc.Misc;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Connector used for all Serial Port access, including IP-Serial converter
 * <br>
 * Example:
 * <ul>
 * <li>simple serial port:		nCSIConnector		= new SerialPortConnector (this, serialPortName, 115200, 0/* use infinite timeout * /);</li>
 * <li>Piko Smart Controller IP serial port converter (LanBox):		nCSIConnector		= new SerialPortConnector (this, "ipsps:&lt;ip address&gt;:&lt;tcp port&gt;", 115200, 0/* use infinite timeout * /);</li>
 * </ul>
 *
 */
public class SerialPortConnector extends AbstractCSIConnector implements
	SerialPortEventListener
{

	/**
	 * Serial port object (used to read and write)
	 */
	private SerialPort serialPort				= null;

	/**
	 * Serial port identifier (used to read and write)
	 */
	private String serialPortID;

	/**
	 * Serial port baud rate (bits per seconds)
	 */
	private int baudRate;

	/**
	 * Serial port open timeout
	 */
	private int openTimeout;

	/**
	 * If the connection is done using a serial IP converter then a SocketConnector is used
	 */
	private SocketConnector socketConnector;

	/**
	 * Create a serial port connector
	 * @param csi
	 * @param serialPort serial port identifier
	 * @param baudRate baud rate (in bits per second)
	 * @param openTimeout timeout in ms for serial port opening (0 for infinite)
	 */
	public SerialPortConnector (AbstractCommandStationInterface csi, String serialPort, int baudRate, int openTimeout)
	{
		super (csi);
		this.serialPortID = serialPort;
		this.baudRate = baudRate;
		this.openTimeout = openTimeout;
	}

	/*
	 * (non-Javadoc)
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#open()
	 */
	@Override
	public void open () throws Exception
	{
		// The "ipsps:" prefix selects the IP converter path, where all traffic goes through a
		// SocketConnector and baudRate is only logged. Splitting on ':' gives args[1] as the host
		// and args[2] as the TCP port.
		if (serialPortID.startsWith ("ipsps:"))
		{
			// This is a serial port converted through IP like Piko Smart Controller LanBox
			// format is   ipsps:<ip address>:<tcp port>
			String[] args = serialPortID.split (":");
			getLog ().logln ("Open IP serial link %s:%s at %d bauds", args[1], args[2], baudRate);

			// Integer.valueOf throws NumberFormatException if the port part is not a number, and
			// open() fails with it.
			socketConnector = new SocketConnector (getCSI (), args[1], Integer.valueOf (args[2]));
			socketConnector.open ();
		}
		else
		{
			getLog ().logln ("Open serial link %s at %d bauds", serialPortID, baudRate);

			// Open serial port
			CommPortIdentifier portId = CommPortIdentifier
				.getPortIdentifier (serialPortID);
			// Ports that exist but are not serial, such as parallel ports, are rejected before
			// they are opened.
			if (portId.getPortType () != CommPortIdentifier.PORT_SERIAL)
			{
				throw new Exception ("Invalid port type: serial port required");
			}
			// "csi" is the owner name given to javax.comm, and openTimeout is in ms, as described
			// on the constructor.
			serialPort = (SerialPort) portId.open ("csi", openTimeout);
			// The line is set to 8 data bits, 1 stop bit and no parity (8N1). Only the baud rate
			// can be configured.
			serialPort.setSerialPortParams (baudRate,
				SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);

			// add event listeners
			serialPort.addEventListener (this);
			// Data-available events drive serialEvent. Output-empty events are also enabled, but
			// serialEvent ignores them in its default branch.
			serialPort.notifyOnDataAvailable (true);
			serialPort.notifyOnOutputEmpty (true);

			// Flush receiver
			getLog ().log ("Flush serial port: ");
			// Bytes already waiting at open are read once and only logged, never passed to
			// processRxData. Anything that arrives later goes through serialEvent.
			if (serialPort.getInputStream ().available () > 0)
			{
				byte[] data = new byte[serialPort.getInputStream ().available ()];

				serialPort.getInputStream ().read (data);
				getLog ().logln (Misc.byteArrayToString (data));
			}
			else
			{
				getLog ().logln ("No data");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#close()
	 */
	@Override
	public void close ()
	{
		// Only one of the two paths is active. Each reference is set to null after closing, so a
		// second close() does nothing.
		if (socketConnector != null)
		{
			getLog ().logln ("Close IP serial link");

			socketConnector.close ();
			socketConnector = null;
		}
		if (serialPort != null)
		{
			getLog ().logln ("Close serial link");

			// Notifications are turned off and the listener removed before the port closes, so no
			// further event reaches serialEvent.
			serialPort.notifyOnDataAvailable (false);
			serialPort.notifyOnOutputEmpty (false);
			serialPort.removeEventListener ();
			serialPort.close ();
			serialPort = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#write(byte[])
	 */
	@Override
	public void write (byte[] data) throws Exception
	{
		// The mode is chosen by socketConnector being non-null. Otherwise open() must already have
		// opened serialPort.
		if (socketConnector != null)
		{
			// write to socket
			socketConnector.write (data);
		}
		else
		{
			// Write to serial port
			serialPort.getOutputStream ().write (data);
		}
	}

	/**
	 * Manage serial port events
	 * @param event Event issued by serial port
	 */
	public void serialEvent (SerialPortEvent event)
	{
		byte[] data;

		switch (event.getEventType ())
		{
			case SerialPortEvent.DATA_AVAILABLE:
				try
				{
					InputStream in = serialPort.getInputStream ();

					// Get data from input buffer
					while (in.available () > 0)
					{
						// available() is checked again after each chunk, so bytes that arrive
						// while one chunk is processed are read in the same event.
						data = new byte[in.available ()];
						in.read (data);
						processRxData (data);
					}
				}
				catch (IOException e)
				{
					// serialEvent cannot throw checked exceptions, so read errors go to the CSI
					// instead.
					getCSI ().notifyOnInternalException (new Exception (
						"Unable to process input stream", e));
				}
				break;

			// Line-status and error events are only reported to the CSI; none of them closes the
			// port.
			case SerialPortEvent.CTS:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event CTS:" + event.toString ()));
				break;

			case SerialPortEvent.DSR:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event DSR:" + event.toString ()));
				break;

			case SerialPortEvent.RI:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event RI:" + event.toString ()));
				break;

			case SerialPortEvent.CD:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event CD:" + event.toString ()));
				break;

			case SerialPortEvent.OE:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event OE:" + event.toString ()));
				break;

			case SerialPortEvent.PE:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event PE:" + event.toString ()));
				break;

			case SerialPortEvent.FE:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event FE:" + event.toString ()));
				break;

			case SerialPortEvent.BI:
				getCSI ().notifyOnInternalException (
					new Exception ("Serial Event:" + event.toString ()));
				break;

			default:
				// Output buffer empty: nothing to do
				break;
		}
	}
}
