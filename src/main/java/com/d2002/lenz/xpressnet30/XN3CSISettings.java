/*
 * Holds the connection and timing options for an Xpressnet3 command station interface as a mutable
 * bean. The connection mode chooses between a serial port and an LI-USB server host. The other
 * fields give the serial parameters, slot index, POM repeat count and delay between messages. The
 * getters for connection mode, host and serial port fill in a default when the field is null, so
 * passing null to one of those setters resets it to its default on the next read. The numeric
 * options have no such fallback and no range checks.
 */
package com.d2002.lenz.xpressnet30;

/**
 * Xpressnet3 settings
 */
public class XN3CSISettings
{
	enum eConnectionMode {
		serialPort,
		serverLIUSB
	}

	/**
	 * These defaults are used only by getServerLIUSBHost and getSerialPortID when their fields are
	 * null, and both fields start out null.
	 */
	private static final String DEFAULTSERVERLIUSBHOST="localhost";
	private static final String DEFAULTSERIALPORTID="COM1";
	

	private eConnectionMode connectionMode=eConnectionMode.serialPort;	//Connection Mode
	private String serverLIUSBHost=null;					//LI-USB host
	private String serialPortID=null;						//Serial port number
	private int serialBaudRate=19200;						//Serial port baud rate
	private int serialPortOpenTimeout=2000;					//Serial port open timeout in ms
	private int xpressnetSlot=0;							//Xpressnet Slot index
	private int pomIteration=3;								//Number of POM (Programming On Main) iteration
	private int interMessageDelay=150;						//Inter message delay in ms
	
	public eConnectionMode getConnectionMode() {
		// The default is written back into the field, so a null passed to setConnectionMode reads
		// as serialPort from then on.
		if(connectionMode==null) connectionMode=eConnectionMode.serialPort;
		return connectionMode;
	}

	public void setConnectionMode(eConnectionMode connectionMode) {
		this.connectionMode = connectionMode;
	}

	public String getServerLIUSBHost() {
		if(serverLIUSBHost==null) serverLIUSBHost=DEFAULTSERVERLIUSBHOST;
		return serverLIUSBHost;
	}

	public void setServerLIUSBHost(String serverLIUSBHost) {
		this.serverLIUSBHost = serverLIUSBHost;
	}

	public String getSerialPortID() {
		if(serialPortID==null) serialPortID=DEFAULTSERIALPORTID;
		return serialPortID;
	}

	public void setSerialPortID(String serialPortID) {
		this.serialPortID = serialPortID;
	}

	public int getSerialBaudRate() {
		return serialBaudRate;
	}

	public void setSerialBaudRate(int serialBaudRate) {
		this.serialBaudRate = serialBaudRate;
	}

	public int getSerialPortOpenTimeout() {
		return serialPortOpenTimeout;
	}

	public void setSerialPortOpenTimeout(int serialPortOpenTimeout) {
		this.serialPortOpenTimeout = serialPortOpenTimeout;
	}

	public int getXpressNetSlot() {
		return xpressnetSlot;
	}

	public void setXpressNetSlot(int xpressnetSlot) {
		this.xpressnetSlot = xpressnetSlot;
	}

	public int getPomIteration() {
		return pomIteration;
	}

	public void setPomIteration(int pomIteration) {
		this.pomIteration = pomIteration;
	}

	public int getInterMessageDelay() {
		return interMessageDelay;
	}

	public void setInterMessageDelay(int interMessageDelay) {
		this.interMessageDelay = interMessageDelay;
	}

}
