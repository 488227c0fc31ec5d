/*
 * Parses locomotive information replies by trying four header bytes in order: 0xE4 normal, 0xE5
 * multi-unit locomotive, 0xE2 multi-unit and 0xE6 double header. On the first match it records the
 * type, the speed, direction and step mode, and the operated-by-another-device flag. Where the
 * frame carries them, it also records the functions and one extra address, then returns a summary
 * string. A frame that matches none goes to the inherited request and service error checks.
 * Results live in fields that persist between calls, so values the matched format does not carry
 * keep whatever an earlier parse left.
 */
package com.d2002.lenz.xpressnet30.incoming.answer;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.misc.Misc;

public class XncsLocomotiveInformation extends XncsBasicRequestAnswer {

	public enum eLocomotiveType{
		normalLocomotive,
		multiUnitLocomotive,
		multiUnit,
		doubleHeader
	}

	@Override
	public String unmarshall(AbstractMessageOutgoing command, int[] bytes) throws MessageException {
		//2.1.14.1 Response XNCS Locomotive Information: Normal Locomotive
		int[] normalLocomotive={0xE4,0xFF,0xFF,0xFF,0xFF};
		// Only byte 0 is compared, because the mask zeroes the other positions, so the 0xFF
		// placeholders never have to match.
		int[] normalLocomotiveMask={0xFF,0x00,0x00,0x00,0x00};
		// For the function bitmap, the low nibble of byte 3 is shifted to bits 1..4,
		// Misc.Bit2(bytes[3], 4) is added, and byte 4 is shifted to bits 5 and up; for example,
		// bytes[3]=0x03 and bytes[4]=0x02 give 6 + 64 = 70 before the Misc.Bit2 term.
		if(Misc.compareArray(bytes, normalLocomotive, normalLocomotiveMask)) {
			//Normal locomotive
			this.locomotiveType=eLocomotiveType.normalLocomotive;
			//(SADIOBAD)
			sadiobad(bytes);
			//(FUNCT)
			function = ((bytes[3] & 0x0F) << 1) + Misc.Bit2(bytes[3], 4) + ((bytes[4] & 0xFF) << 5);
			// The functions are reported in binary, so the bit positions built above can be read
			// directly.
			return String.format("(2.1.14.1) XNCS %s Information: Speed=%s"
					+ " OBAD=%s FUNCT=%s",
					getLocomotiveType(),getSpeedAndDirection(),isOperatedByAnotherDevice(),
					Integer.toBinaryString(getFunctions()));
		}
		
		//2.1.14.2 Response XNCS Locomotive Information: Multi-unit locomotive
		int[] multiUnitLocomotive={0xE5,0xFF,0xFF,0xFF,0xFF,0xFF};
		int[] multiUnitLocomotiveMask={0xFF,0x00,0x00,0x00,0x00,0x00};
		// MTR is read from a single byte through toDCCAddress(int), so 0..99 becomes a short
		// address, while 100..255 falls below the 0xC000 long-address prefix and throws
		// ExAddressNotSupported.
		if(Misc.compareArray(bytes, multiUnitLocomotive, multiUnitLocomotiveMask)) {
			//Multi-Unit Locomotive
			locomotiveType=eLocomotiveType.multiUnitLocomotive;
			//(SADIOBAD)
			sadiobad(bytes);
			//(FUNCT)
			function = ((bytes[3] & 0x0F) << 1) + Misc.Bit2(bytes[3], 4) + ((bytes[4] & 0xFF) << 5);
			//(MTR)
			mtrEngine = XN3Helper.toDCCAddress(bytes[5]) ;
			return String.format("(2.1.14.2) XNCS %s Information: Speed=%s"
					+ " OBAD=%s FUNCT=%s MTR=%s",
					getLocomotiveType(),getSpeedAndDirection(),isOperatedByAnotherDevice(),
					Integer.toBinaryString(getFunctions()),getMTRAddress());
		}
		
		//2.1.14.3 Response XNCS Locomotive Information: Multi-unit
		int[] multiUnit={0xE2,0xFF,0xFF};
		int[] multiUnitMask={0xFF,0x00,0x00};
		// This three-byte format carries only speed and the OBAD flag, so function, mtrEngine and
		// secondEngine are left untouched.
		if(Misc.compareArray(bytes, multiUnit, multiUnitMask)) {
			//Multi-Unit
			locomotiveType=eLocomotiveType.multiUnit;
			//(SADIOBAD)
			sadiobad(bytes);
			return String.format("(2.1.14.3) XNCS %s Information: Speed=%s OBAD=%s",
					getLocomotiveType(),getSpeedAndDirection(),isOperatedByAnotherDevice());
		}
		
		//2.1.14.4 Response XNCS Locomotive Information: Double Header
		int[] doubleHeader={0xE6,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF};
		int[] doubleHeaderMask={0xFF,0x00,0x00,0x00,0x00,0x00,0x00};
		// The second engine is a 16-bit system address with byte 5 as the high byte and byte 6 as
		// the low byte; for example, 0xC0 0x64 is 0xC064 = 49252, which decodes to long address
		// 100, and 0x00 0x03 decodes to short address 3.
		if(Misc.compareArray(bytes, doubleHeader, doubleHeaderMask)) {
			//DoubleHeader
			locomotiveType=eLocomotiveType.doubleHeader;
			//(SADIOBAD)
			sadiobad(bytes);
			//(FUNCT)
			function = ((bytes[3] & 0x0F) << 1) + Misc.Bit2(bytes[3], 4) + ((bytes[4] & 0xFF) << 5);
			//(Second engine)
			secondEngine = XN3Helper.toDCCAddress( ((bytes[5] & 0xFF) << 8) + (bytes[6] & 0xFF) );
			return String.format("(2.1.14.4) XNCS %s Information: Speed=%s"
					+ " OBAD=%s FUNCT=%s secondEngine=%s",
					getLocomotiveType(),getSpeedAndDirection(),isOperatedByAnotherDevice(),
					Integer.toBinaryString(getFunctions()),getSecondEngineAddress());
		}
		
		// With no locomotive header matched, the frame is checked for the noTimeslot reply and
		// then the service errors.
		return super.unmarshall(command, bytes);
	}

	/**
	 * The low three bits of byte 1 select the step mode: 0 gives 14, 1 gives 27, 2 gives 28, and
	 * any value from 3 to 7 gives 128. Direction is FORWARD when Misc.Bit(bytes[2], 7) holds, and
	 * the low seven bits of byte 2 are the speed value. Bit 3 of byte 1 is the OBAD flag, so
	 * byte1=0x0A gives 28 steps and operated by another device.
	 */
	private void sadiobad(int[] bytes) {
		//(SADIO)
		switch(bytes[1] & 0x07) {
		case 0x00:
			//14 step
			speedAndDirection=DCCSpeedAndDirection.buildFromNMRAcValue(EDCCSpeedStepMode.STEP14, (Misc.Bit(bytes[2], 7))?EDCCDirection.FORWARD:EDCCDirection.REVERSE, bytes[2] & 0x7F );
			break;
		case 0x01:
			//27 step
			speedAndDirection=DCCSpeedAndDirection.buildFromNMRAcValue(EDCCSpeedStepMode.STEP27, (Misc.Bit(bytes[2], 7))?EDCCDirection.FORWARD:EDCCDirection.REVERSE, bytes[2] & 0x7F );
			break;
		case 0x02:
			//28 step
			speedAndDirection=DCCSpeedAndDirection.buildFromNMRAcValue(EDCCSpeedStepMode.STEP28, (Misc.Bit(bytes[2], 7))?EDCCDirection.FORWARD:EDCCDirection.REVERSE, bytes[2] & 0x7F );
			break;
		default:
			//128 step
			speedAndDirection=DCCSpeedAndDirection.buildFromNMRAcValue(EDCCSpeedStepMode.STEP128, (Misc.Bit(bytes[2], 7))?EDCCDirection.FORWARD:EDCCDirection.REVERSE, bytes[2] & 0x7F );
			break;
		}
		//(OBAD)
		operatedByAnotherDevice = (bytes[1] & 0x08) == 0x08; 
	}

	/**
	 * These initial values are what the getters return before any matching frame has been parsed.
	 */
	private eLocomotiveType locomotiveType=eLocomotiveType.normalLocomotive;
	private DCCSpeedAndDirection speedAndDirection=DCCSpeedAndDirection.buildDefault();
	private boolean operatedByAnotherDevice=false;
	private int function=0;

	//Aliases -- depends on info type
	private DCCAddress mtrEngine=DCCAddress.BROADCAST;
	/**
	 * Each alias starts as BROADCAST and is replaced only by its own frame type, so reading the
	 * other alias gives the default or a value from an earlier parse.
	 */
	private DCCAddress secondEngine=DCCAddress.BROADCAST;
	
	/**
	 * @return the locomotive type
	 */
	public eLocomotiveType getLocomotiveType() {
		return locomotiveType;
	}

	public DCCSpeedAndDirection getSpeedAndDirection() {
		return speedAndDirection;
	}

	public boolean isOperatedByAnotherDevice() {
		return operatedByAnotherDevice;
	}

	public int getFunctions() {
		return function;
	}

	
	// Aliases -- depends on info type
	// For Multi-Unit Locomotive
	public DCCAddress getMTRAddress() {
		return mtrEngine;
	}

	// For Double Header
	public DCCAddress getSecondEngineAddress() {
		return secondEngine;
	}

}
