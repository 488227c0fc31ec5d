package com.d2002.commandstationinterface.emulator;

import com.d2002.commandstationinterface.dcc.DCCAddress;

/**
 * Emulator options. While decoderOnTrack is null, service-track access fails with "no decoder on
 * service track".
 */
public class EmulatorSettings {
	private DCCAddress decoderOnTrack = null;
	/**
	 * Read and written directly by EmulatorCSI when choosing between OPEN and OFFLINE.
	 */
	public boolean offLine = false;
	
	/**
	 * create an instance of this object
	 */
	public EmulatorSettings(){
		
	}

	/**
	 * get decoder on track
	 * @return decoder on track
	 */
	public DCCAddress getDecoderOnTrack() {
		return decoderOnTrack;
	}

	/**
	 * set decoder on track
	 * @param decoderOnTrack decoder on track
	 */
	public void setDecoderOnTrack(DCCAddress decoderOnTrack) {
		this.decoderOnTrack = decoderOnTrack;
	}	
}
