/*
 * Connects the command station interface to a LIUSB server over two TCP sockets on one host, ports
 * 5550 and 5551. Commands go out on 5550 as hex text lines, and data arriving on either socket is
 * decoded from hex and passed to processRxData. Port 5551 is opened first; if the host or an error
 * closes it, the whole CSI is closed. In SERVICE DCC mode, 5550 is closed and write answers
 * locally. A ping thread sends CRLF on 5551 each round, and on 5550 only when no command went out
 * since the last round.
 */
package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.AbstractCSIConnector;
import com.d2002.commandstationinterface.AbstractCommandStationInterface;
import com.d2002.commandstationinterface.dcc.DCCListenerAdapter;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.misc.ECloseRaison;
import com.d2002.misc.ExtendedThread;
import com.d2002.misc.ISocketControllerListener;
import com.d2002.misc.Misc;
import com.d2002.misc.SocketController;
import com.d2002.misc.swing2.JPanelBasicGrid;

import java.net.SocketException;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class LIUSBConnector extends AbstractCSIConnector {
	@SuppressWarnings("ucd")
	private static final byte[] CRLF = "\r\n".getBytes();

	private SocketController socketController5550;
	private SocketController socketController5551;
	private JPanelLIUSBConnector jPanel;
	private SocketControllerListener listener;
	/**
	 * Set by CSIListener on DCC mode changes; write and open read it to decide whether port 5550
	 * may be opened.
	 */
	private boolean serviceMode = false;

	private ExtendedThread pingThread = null;
	/**
	 * Cleared by write and set again after each ping round, so it records whether any command went
	 * out during the last round.
	 */
	private boolean noCmdSent = true;
	
	public LIUSBConnector(AbstractCommandStationInterface csi, String host) {
		super(csi);
		listener = new SocketControllerListener();
		socketController5550 = new SocketController(host, 5550, false, 0);
		socketController5550.addListener(listener);
		socketController5551 = new SocketController(host, 5551, false, 0);
		socketController5551.addListener(listener);
		getCSI().addListener(0, new CSIListener());
		jPanel = new JPanelLIUSBConnector();
		pingThread = new ExtendedThread("Ping", 5000) {
			@Override protected void run() {
				getLog().logln("PING START");
				// Each round waits through Misc.waitTimeout(25000), and the loop ends once that
				// call returns false.
				while (Misc.waitTimeout(25000)) {
					try {
						getLog().logln("PING 5551");
						socketController5551.write(CRLF);
						if (noCmdSent && socketController5550.isOpen()) {
							getLog().logln("PING 5550");
							socketController5550.write(CRLF);
						}
						// Re-armed after every round, so 5550 gets pinged next time unless write
						// runs in between.
						noCmdSent = true;
					} catch (Exception e) {
						getLog().logException(e);
					}
				}
				getLog().logln("PING STOP");
			}
		};			
	}
	
	@Override
	public JComponent getControlPanel() {
		return jPanel;
	}

	@Override
	public void write(byte[] data) throws Exception {
		// Outside service mode a closed 5550 is opened on demand, which is how it comes back after
		// service mode ends.
		if (!socketController5550.isOpen()) {
			if (serviceMode) {
				getLog().logln("Socket tx %s returns not supported in service mode", Misc.byteArrayToString(data));
				// Answer locally with a "not supported" reply while port 5550 is closed in service mode
				processRxData(new int[] {97, 130, 227});
				return;
			}
			socketController5550.open();
		}
		// Each byte becomes two lowercase hex digits, followed by CRLF: {0x21, 0x24, 0x05} becomes
		// "212405\r\n". Formatting a Byte with %x adds 256 to negative values, so (byte) 0x83
		// prints "83".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) 
			buffer.append(String.format("%02x", data[i]));
		buffer.append("\r\n");
		getLog().logln("Socket tx %s > %s", Misc.byteArrayToString(data), Misc.byteArrayToString(buffer.toString().getBytes()));
		socketController5550.write(buffer.toString().getBytes());
		noCmdSent = false;
	}

	@Override
	public void open() throws Exception {
		getLog().logln("Open connector");
		try {
			jPanel.jRadioButton5550Connected.setSelected(false);
			jPanel.jRadioButton5551Connected.setSelected(false);
			// Resets the state from any earlier session, so a reopened connector starts out of
			// service mode.
			noCmdSent = true;
			serviceMode = false;
			socketController5551.open();
			// A switch to SERVICE mode reported during this pause sets serviceMode, and 5550 then
			// stays closed.
			Misc.waitTimeout(250);
			if (!serviceMode)
				socketController5550.open();
			pingThread.start();
		} catch (Exception e) {
			getLog().logException(e);
			// Rethrown after logging so the caller sees that the open failed.
			throw e;
		}
		getLog().logln("Connector open");
	}

	@Override
	public void close() {
		getLog().logln("Close connector");
		try {
			// A failure stopping the ping thread is reported, but both sockets are still closed
			// afterwards.
			pingThread.stop();
		} catch (Exception e) {
			getCSI().notifyOnInternalException(e);
			if (getLog() != null)
				getLog().logException(e);
		}		
		socketController5550.close();
		socketController5551.close();	
		getLog().logln("Connector closed");
	}
	
	/**
	 * Shows two disabled radio buttons as status lights; the socket listener sets and clears them,
	 * and open clears them.
	 */
	class JPanelLIUSBConnector extends JPanelBasicGrid {
		private JRadioButton jRadioButton5550Connected = new JRadioButton("5550 connected");	
		private JRadioButton jRadioButton5551Connected = new JRadioButton("5551 connected");	

		JPanelLIUSBConnector() {
			setColumnWeight(0, 1);
			setColumnWeight(1, 1);
			jRadioButton5550Connected.setEnabled(false);
			jRadioButton5551Connected.setEnabled(false);
			addComponent(1, 1, jRadioButton5550Connected);
			addComponent(1, 1, jRadioButton5551Connected);
			nextLine();
		}
	}

	class SocketControllerListener implements ISocketControllerListener {
		@Override
		public void onOpen(SocketController socket, boolean reopening) {
			getLog().logln("Socket %s open done reopening=%s", socket, Boolean.toString(reopening));
			if (socket.equals(socketController5550))
				jPanel.jRadioButton5550Connected.setSelected(true);
			if (socket.equals(socketController5551))
				jPanel.jRadioButton5551Connected.setSelected(true);
		}

		@Override
		public void onClose(SocketController socket, ECloseRaison raison) {
			getLog().logln("Socket %s closed by %s", socket, raison);
			if (socket.equals(socketController5550))
				jPanel.jRadioButton5550Connected.setSelected(false);
			// Only 5551 closing by host or error tears down the CSI. 5550 closing, as on entering
			// service mode, only updates its indicator.
			if (socket.equals(socketController5551)) {
				jPanel.jRadioButton5551Connected.setSelected(false);
				switch (raison) {
				case host:
				case error:
					getCSI().closeOnException(new SocketException("Connection closed by " + raison));
					break;
				}
			}
		}

		@Override
		public void onDataAvailable(SocketController socket, byte[] data) {
			getLog().log("Socket %s rx %s >", socket, Misc.byteArrayToString(data));
			// Replies are hex text. CR and LF are removed, then each pair of digits becomes one
			// byte: "6182e3\r\n" gives {97, 130, 227}. An odd count of digits is reported, and the
			// division drops the trailing unpaired digit.
			String msg = new String(data).replace("\n", "").replace("\r", "");
			if (msg.length() % 2 != 0)
				getCSI().notifyOnInternalException(new Exception("LIUSB Invalid String length " + msg));
			int[] bytes = new int[msg.length() / 2];
			int index = 0;
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = Integer.valueOf(msg.substring(index = (i << 1), index + 2), 16);
			getLog().logln(" %s", Misc.byteArrayToString(bytes));
			processRxData(bytes);
		}	

		@Override
		public void onException(SocketController socket, Exception e) {
			getLog().logException(new Exception("Exception on socket " + socket, e));
			getCSI().notifyOnInternalException(new Exception("Exception on socket " + socket, e));
		}
	}

	class CSIListener extends DCCListenerAdapter {
		@SuppressWarnings("ucd")
		@Override
		public void onDCCModeChange(EDCCMode mode) {
			// Entering SERVICE closes 5550 once, and while the flag is set write answers locally
			// instead of reopening it.
			if (EDCCMode.SERVICE.equals(mode) && !serviceMode) {
				getLog().logln("Enter SERVICE mode");
				serviceMode = true;
				socketController5550.close();
			}
			// Leaving SERVICE only clears the flag; 5550 is reopened by the next write.
			if (!EDCCMode.SERVICE.equals(mode) && serviceMode) {
				getLog().logln("Exit SERVICE mode");
				serviceMode = false;
			}
		}
	}

}
