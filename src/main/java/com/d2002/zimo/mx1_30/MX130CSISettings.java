/*
 * Mutable holder of the serial connection and protocol settings. The defaults are COM1 at 9600
 * baud, an open timeout of 2000, 3 POM iterations and an inter-message delay of 150. Setters store
 * values without any check. The settings pages call these getters and setters by their names as
 * strings, so renaming one breaks those reflective calls.
 */
package com.d2002.zimo.mx1_30;

public class MX130CSISettings {

	private String serialPortID = "COM1";
	/**
	 * 9600 is one of the six choices in the serial settings page's baud rate list.
	 */
	private int serialBaudRate = 9600;
	private int serialPortOpenTimeout = 2000;
	private int pomIteration = 3;
	private int interMessageDelay = 150;
	private boolean displayInformationOnCommandStation = true;

	public String getSerialPortID() {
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

	public boolean isDisplayInformationOnCommandStation() {
		return displayInformationOnCommandStation;
	}

	public void setDisplayInformationOnCommandStation(boolean displayInformationOnCommandStation) {
		this.displayInformationOnCommandStation = displayInformationOnCommandStation;
	}
}
