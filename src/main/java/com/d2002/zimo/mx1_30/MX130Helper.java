/*
 * Static helpers for MX1 frames held as int arrays. concat joins pieces, buildHeaderStream lays
 * out the header, and buildStream puts a PC-originated header in front of a payload. The other
 * methods translate between protocol fields and the DCC address and speed-step types. The first
 * header byte is a placeholder 0; MX130MessageOutgoing.completeMarshall overwrites it with a
 * sequence id.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;

public class MX130Helper {

	public static int[] concat(int[] ... substreams)
	{
		// Two passes: the first sums the lengths of the non-null pieces, the second copies each
		// piece in order. So concat(null, {1,2}) gives {1,2}, and no arguments give an empty
		// array.
		int len = 0;
		for (int[] substream : substreams)
			if (substream != null)
				len += substream.length;

		int[] stream = new int[len];
		len = 0;
		for (int[] substream : substreams)
		{
			if (substream != null)
			{
				if (substream.length > 0)
				{
					System.arraycopy(substream, 0, stream, len, substream.length);
					len += substream.length;
				}
			}
		}

		return stream;
	}
	
	/** Convert a byte[] to an int[] */
	public static int[] convert(byte[] stream)
	{	
		// Each signed byte is widened with its sign, so a byte 0xFF becomes -1, not 255.
		int[] stream2 = new int[stream.length];
		
		for (int i = 0; i < stream2.length; i++)
			stream2[i] = stream[i];
		
		return stream2;
	}
	
	/** Build the header without the data, extra field length is specified by the presence of longFrame */
	public static int[] buildHeaderStream(EMX130MessageType messageType, EMX130MessageOriginator originator, EMX130InstructionType instructionType, int instructionCode, boolean longFrame)
	{
		if (longFrame)
		{
			// A long frame sets bit 7 (128) of the second byte and adds a fourth byte holding the
			// header's own length, 4.
			int[] header = new int[] {0,
									  128 + messageType.getHeaderByte1() + originator.getHeaderByte1() + instructionType.getHeaderByte1(), 
									  instructionCode, 
									  0 };
			// length byte of the long frame header
			header[3] = header.length;
			return header;
		}
		else
		{
			int[] header = new int[] {0,
									  messageType.getHeaderByte1() + originator.getHeaderByte1() + instructionType.getHeaderByte1(), 
									  instructionCode};
			return header;
		}
	}

	public static int[] buildStream(EMX130MessageType messageType, EMX130InstructionType instructionType, int instructionCode, boolean longFrame, int[] data)
	{			
		// A null payload is treated as empty, so the result is the bare header.
		if (data == null)
			data = new int[0];		
		return concat(MX130Helper.buildHeaderStream(messageType, EMX130MessageOriginator.PC, instructionType, instructionCode, longFrame), 
					  data);
	}

	public static String getAddressProtocol(int value)
	{
		// Only the low two bits count; for example, 6 (binary 110) gives "DCC".
		switch(value & 3)
		{
			case 0:
				return "Previous";	
			case 1:
				return "Motorola";
			case 2:
				return "DCC";
			default:
				return "Reserved";
		}
	}
	
	public static EDCCSpeedStepMode getSpeedStepMode(int value)
	{
		// Only the low two bits count. A value of 0 has no speed-step mode and throws, and the
		// default branch is reached only by 3, for example from 7.
		switch(value & 3)
		{
			case 0:
				throw new RuntimeException("No convertible");
			case 1:
				return EDCCSpeedStepMode.STEP14;
			case 2:
				return EDCCSpeedStepMode.STEP28;
			default:
				return EDCCSpeedStepMode.STEP128;
		}
	}	

	/** MX1 only supports 7-bit and 14-bit addresses; 14-bit addresses below 128 are rejected. */
	public static int convertLocomotiveAddress(DCCAddress address) throws ExAddressNotSupported
	{
		switch(address.getAddressType())
		{
			case MF7:
				// A 7-bit address keeps only its low eight bits.
				return address.getAddressValue() & 0x00FF;
			case MF14:
				// A 14-bit address below 128 is refused: the int overload below would turn such a
				// value back into a 7-bit address.
				if (address.getAddressValue() < 128)
					throw new ExAddressNotSupported(String.format("Invalid address %s", address));
				return address.getAddressValue() & 0x0000FFFF;
			// Any other address type is refused with the type named in the message.
			default:
				throw new ExAddressNotSupported(String.format("Invalid address type %s", address.getAddressType()));				
		}
	}
	
	public static DCCAddress convertLocomotiveAddress(int address) throws ExAddressNotSupported
	{
		// Values up to 127 become MF7 and values from 128 become MF14, so 127 gives MF7 and 128
		// gives MF14.
		if (address < 128)
			return DCCAddress.newInstance(EDCCAddressType.MF7, address);
		else
			return DCCAddress.newInstance(EDCCAddressType.MF14, address);
	}	
	
}
