/*
 * Decodes the level 1 reply to MX1 track control (code 2) into five flags read from single bits of
 * byte 4, returns them as a summary line, and hands any other message to the superclass.
 */
package com.d2002.zimo.mx1_30.incoming.answer.level1;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130TrackControlL1Answer extends MX130L1AnswerMessage {
	@Override
	public String unmarshall ( MX130RequestMessage command, int[] bytes ) throws MessageException {
		if ( compareMessage( EMX130InstructionType.MX1, 2, command, bytes, new int[1], new int[1] ) ) {
			// Bits 7, 6, 2, 1 and 0 hold DCC, Motorola, UES, power off and broadcasting; 0x82
			// means DCC enabled and power off.
			dCCEnabled = Misc.Bit(bytes[4], 7); 
			motorolaEnabled = Misc.Bit(bytes[4], 6); 
			uESEnabled = Misc.Bit(bytes[4], 2); 
			powerOff = Misc.Bit(bytes[4], 1); 
			broadcasting = Misc.Bit(bytes[4], 0);
			return String.format ( "Track control reply DCC=%s, MOTOROLA=%s, UES=%s, PowerOff=%s, Broadcasting=%s", 
					isDCCEnabled(), isMotorolaEnabled(), isUESEnabled(), isPowerOff(), isBroadcasting() );
		}
		else return super.unmarshall ( command, bytes );
	}

	private boolean dCCEnabled = false;
	public boolean isDCCEnabled() {
		return dCCEnabled;
	}

	private boolean motorolaEnabled = false;
	public boolean isMotorolaEnabled() {
		return motorolaEnabled;
	}

	private boolean uESEnabled = false;
	public boolean isUESEnabled() {
		return uESEnabled;
	}

	/**
	 * Power off reads true until a matching reply clears it.
	 */
	private boolean powerOff = true;
	public boolean isPowerOff() {
		return powerOff;
	}

	private boolean broadcasting = false;
	public boolean isBroadcasting () {
		return broadcasting;
	}
}
