/*
 * Decodes the status reply 0x62 0x22 <status>, choosing one mode by priority and reading two
 * independent flags from the status byte. Any other frame is passed down the request and service
 * error chain.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

public class XncsStatusAnswer extends XncsBasicRequestAnswer {

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		//2.1.7 Response XNCS status
		if(Misc.compareArray(bytes, new int[] {0x62,0x22,0xFF}, new int[] {0xFF,0xFF,0x00})) {
			// Mode bits are checked in priority order: bit 0 (power off), then bit 1 (emergency),
			// then bit 3 (service). For example, status 0x0A has bits 1 and 3 set and yields
			// EMERGENCY. Bits 7 and 2 are read separately, whatever the mode.
			if ((bytes[2] & 0x01) > 0) {
				mode = EDCCMode.POWER_OFF;
			} else if ((bytes[2] & 0x02) > 0) {
				mode = EDCCMode.EMERGENCY;
			} else if ((bytes[2] & 0x08) > 0) {
				mode = EDCCMode.SERVICE;
			} else {
				mode = EDCCMode.NORMAL;
			}
			ramCheckError = (bytes[2] & 0x80) > 0;
			autoStart = (bytes[2] & 0x04) > 0;
			return String.format("(2.1.7) XNCS status: Mode=%s RamError=%s AutoStart=%s",
					getMode(),isRAMCheckError(),isAutomaticStartMode());
		} 
		
		return super.unmarshall(command, bytes);
	}

	/**
	 * Mode reads as POWER_OFF until a status frame has been parsed.
	 */
	private EDCCMode mode = EDCCMode.POWER_OFF;
	private boolean ramCheckError = false;
	private boolean autoStart = false;

	public EDCCMode getMode() {
		return mode;
	}

	public boolean isRAMCheckError() {
		return ramCheckError;
	}

	public boolean isAutomaticStartMode() {
		return autoStart;
	}

}
