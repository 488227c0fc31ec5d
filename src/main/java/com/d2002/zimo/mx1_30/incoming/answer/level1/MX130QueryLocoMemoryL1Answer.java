/*
 * Decodes the level 1 reply to a loco memory query (MX1 code 0x08) into address, protocol, speed
 * with direction, function bits and a signal-override flag, kept in fields for the getters. Fields
 * change only on a matching reply; anything else is handed to the superclass unmarshall.
 */
package com.d2002.zimo.mx1_30.incoming.answer.level1;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.MX130Helper;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130QueryLocoMemoryL1Answer extends MX130L1AnswerWithErrorCodeMessage {
	@Override
	public String unmarshall ( MX130RequestMessage command, int[] bytes ) throws MessageException {
		if ( compareMessage ( EMX130InstructionType.MX1, 0x08, command, bytes, new int[8], new int[8] ) ) {
			/*
			 * DCC address
			 */
			locomotiveAddress = MX130Helper.convertLocomotiveAddress ( ( ( bytes[5] & 0x3f ) << 8 ) + ( bytes[6] & 0xff ) );
			// The address above takes the low six bits of byte 5 as its high part and byte 6 as
			// its low part, while the top two bits pick the protocol: 0x83 and 0x10 give 0x310 and
			// protocol value 2.
			protocol = MX130Helper.getAddressProtocol ( bytes[5] >> 6 );
			/*
			 * Speed and direction
			 */
			EDCCDirection dir = Misc.Bit ( bytes[8], 5 ) ? EDCCDirection.REVERSE : EDCCDirection.FORWARD;
			EDCCSpeedStepMode mode = EDCCSpeedStepMode.STEP128;
			// Bits 3..2 of byte 8 give the step mode: 11 is 128, 10 is 28 and 01 is 14 steps.
			switch ( bytes[8] & 0x0c ) {
				case 0x0c:
					mode = EDCCSpeedStepMode.STEP128;
				break;
				case 0x08:
					mode = EDCCSpeedStepMode.STEP28;
				break;
				case 0x04:
					mode = EDCCSpeedStepMode.STEP14;
				break;
				// A value of 00 is only logged, and the mode stays at 128 steps.
				default:
					Logger.logWarning ( new MessageException ( "Invalid byte 8 bits 3..2 value" ));
				break;
			}
			// Bit 7 of byte 7 marks an emergency stop; otherwise the whole byte, below 128 here,
			// is the numeric speed.
			if ( Misc.Bit ( bytes[7], 7 ) )
				speedAndDirection = DCCSpeedAndDirection.buildEmergencyStop ( mode, dir );
			else
				speedAndDirection = DCCSpeedAndDirection.buildFromNumericValue ( mode, dir, bytes[7] );
			
			/*
			 * Functions
			 */
			
			function = ( ( bytes[10]&0x0f ) << 9 ) + ( ( bytes[9] & 0xff ) << 1 ) + ( ( bytes[8] & 0x10 ) >> 4 );
			overrideSignalSpeed = Misc.Bit ( bytes[8], 7 );			
			
			return String.format ( "Query Loco Memory Reply AddressProtocol=%s, @=%s, speed=%s", getAddressProtocol ( ), getLocomotiveAddress ( ),
					getDCCSpeedAndDirection ( ) );
		}
		else
		return super.unmarshall ( command, bytes );
	}
	
	private DCCAddress locomotiveAddress = DCCAddress.IDLE;	
	public DCCAddress getLocomotiveAddress () {
		return locomotiveAddress;
	}

	private String protocol = "?";
	public String getAddressProtocol () {
		return protocol;
	}

	
	private DCCSpeedAndDirection speedAndDirection = DCCSpeedAndDirection.buildDefault (  );
	public DCCSpeedAndDirection getDCCSpeedAndDirection () {
		return speedAndDirection;
	}

	/**
	 * Bit 4 of byte 8 is bit 0, byte 9 fills bits 1..8 and the low nibble of byte 10 bits 9..12;
	 * byte 10 of 0x01, byte 9 of 0x80 and byte 8 bit 4 set give 769.
	 */
	private int function = 0;
	public int getFunction () {
		return function;
	}
	
	private boolean overrideSignalSpeed = false;
	public boolean isOverrideSignalSpeed () {
		return overrideSignalSpeed;
	}
}
