/*
 * Carries command station traffic over a TCP socket by wrapping a SocketController. The
 * constructor registers a listener that logs socket events, passes received bytes to processRxData
 * and forwards exceptions to the command station interface. open, write and close simply delegate
 * to the controller. Only a close reported by the host or by an error makes the interface close
 * itself.
 */
package com.d2002.commandstationinterface.connector;

import com.d2002.commandstationinterface.AbstractCSIConnector;
import com.d2002.commandstationinterface.AbstractCommandStationInterface;
import com.d2002.misc.ECloseRaison;
import com.d2002.misc.ISocketControllerListener;
import com.d2002.misc.Logger;
import com.d2002.misc.SocketController;

import java.net.SocketException;

/**
 * Provide a TCP socket to communicate with a {@link AbstractCommandStationInterface} implementation
 *
 */
public class SocketConnector extends AbstractCSIConnector
{
	private SocketController socketController;

	/**
	 * Create a new socket controller
	 * @param csi
	 * @param ip IP Address of the socket
	 * @param port TCP port for the socket
	 */
	public SocketConnector (AbstractCommandStationInterface csi, String ip, int port)
	{
		super (csi);

		socketController = new SocketController (ip, port, false, 0);
		// The listener is registered in the constructor, so it is already in place when open is
		// called and the first bytes arrive.
		socketController.addListener (new ISocketControllerListener ()
		{
			@Override
			public void onException (SocketController socket, Exception e)
			{
				// Each socket exception is both written to the global log and passed to the
				// interface.
				Logger.logException (new Exception ("Exception on socket " + socket, e));
				getCSI ().notifyOnInternalException (new Exception ("Exception on socket " + socket,
					e));
			}

			@Override
			public void onDataAvailable (SocketController socket, byte[] data)
			{
				getLog ().logln ("Socket %s rx %s", socket,
					getCSI ().toString (data));
				processRxData (data);
			}

			@Override
			public void onClose (SocketController socket, ECloseRaison raison)
			{
				getLog ().logln ("Socket %s closed by %s", socket, raison);
				// Host and error closes become a SocketException handed to closeOnException. A
				// failure there is caught and only logged, so it never escapes this callback.
				switch (raison)
				{
					case host:
					case error:
						try
						{
							getCSI ().closeOnException (new SocketException ("Connection closed by " + raison));
						}
						catch (Exception e)
						{
							Logger.logException (e);
						}
						break;

					// Timeout and user closes get only the log line above.
					case timeout:
					case user:
						break;
				}
			}

			@Override
			public void onOpen (SocketController socket, boolean reopening)
			{
				getLog ().logln ("Socket %s open done reopening=%s", socket, Boolean.toString (reopening));
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#write(byte[])
	 */
	@Override
	public void write (byte[] data) throws Exception
	{
		getLog ().logln ("Socket %s tx %s", socketController, getCSI ().toString (data));
		// The tx line is logged before the write, so it appears even if the write throws.
		socketController.write (data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#open()
	 */
	@Override
	public void open () throws Exception
	{
		socketController.open ();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.d2002.commandstationinterface.AbstractCSIConnector#close()
	 */
	@Override
	public void close ()
	{
		socketController.close ();
	}
}
