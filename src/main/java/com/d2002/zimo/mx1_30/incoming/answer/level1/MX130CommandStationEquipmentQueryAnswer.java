/*
 * Decodes the command station's reply to an equipment query into hardware, software and boot
 * versions, memory sizes, CAN address, switch setting and software date, kept in fields for the
 * getters. unmarshall fills them only when compareMessage accepts the bytes for instruction 13;
 * any other message goes to the superclass, and the fields keep their defaults until a matching
 * reply is parsed.
 */
package com.d2002.zimo.mx1_30.incoming.answer.level1;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

import java.util.Date;
import java.util.GregorianCalendar;

public class MX130CommandStationEquipmentQueryAnswer extends MX130L1AnswerWithErrorCodeMessage {
	@Override
		public String unmarshall ( MX130RequestMessage command,  int[] bytes ) throws MessageException {
		if ( compareMessage ( EMX130InstructionType.MX1, 13, command, bytes, new int[19], new int[19]) ) {
			// Byte 4 is the high part and byte 5 the low part; bytes 2 and 17 give 529, which the
			// summary prints back as 2.17.
			cANAddress = (bytes[4] << 8) + bytes[5];
			deviceID = bytes[6];
			// Sizes arrive as counts of 32, so a byte of 4 gives 128, shown as 128k.
			rOMSize = bytes[7] * 32;
			rAMSize = bytes[8] * 32;
			hwVersion = bytes[9] + "." + bytes[10];
			// The release byte 18 is appended, so 1.2 with release 98 reads 1.2b and with release
			// 3 reads 1.23.
			swVersion = bytes[11] + "." + bytes[12] + release ( bytes[18] );
			bootVersion =  bytes[19] + "." + bytes[20] + release ( bytes[21] );
			// The year is built as byte 16 times 100 plus byte 15; the month comes 1-based, as the
			// day does.
			dateOfSwVersion = new GregorianCalendar ( bytes[16]*100+bytes[15], bytes[14] - 1, bytes[13] ).getTime ( );
			switches = bytes[17];
			return String.format ("Command station equipment: HW=%s, SW=%s, BOOT=%s, DATE=%s, SW=%s, ROM=%dk, RAM=%dk, CAN=%d.%d",
					hwVersion, swVersion, bootVersion, dateOfSwVersion, switches, rOMSize, rAMSize,
					cANAddress >> 8, cANAddress & 0xff);
		}
		else return super.unmarshall ( command, bytes );
	}

	private int cANAddress = 0;

	public int getCANAddress () {
		return cANAddress;
	}

	private int deviceID = 0;

	public int getDeviceID () {
		return deviceID;
	}

	private int rOMSize = 0;

	public int getROMSize () {
		return rOMSize;
	}

	private int rAMSize = 0;

	public int getRAMSize () {
		return rAMSize;
	}

	private String hwVersion = "?";

	public String getHwVersion () {
		return hwVersion;
	}

	private String swVersion = "?";

	public String getSwVersion () {
		return swVersion;
	}

	private Date dateOfSwVersion = new Date ( );

	public Date getDateOfSwVersion () {
		return dateOfSwVersion;
	}

	private int switches = 0;

	public int getSwitchesPostion () {
		return switches;
	}

	private String bootVersion = "?";

	public String getBootVersion () {
		return bootVersion;
	}

	/**
	 * Values from 97 ('a') up become that single character; lower values become their decimal
	 * digits.
	 */
	private String release ( int value ) {
		if ( value >= (int) 'a' )
			return new String ( new byte[] { (byte) (value & 0xff) });

		else
			return Integer.toString ( value );
	}
}
