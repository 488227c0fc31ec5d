package com.d2002.commandstationinterface.dcc;

import com.d2002.misc.Misc;

import java.security.InvalidParameterException;
import java.util.Objects;

/**
 * This class provides way to encode / decode a DCC address from / to a variety of format
 * It also provides a double way to store the DCC address:
 * <ul>
 * <li>On is the user readable address (value/type).</li>
 * <li>One is how the address is stored in a CV (obvious difference in value, i.e. 1000 becomes 0x3e8 / EA11)</li>
 * </ul>
 * 
 */
public class DCCAddress
{
	/**
	 * Special address used for DCC idle packets
	 */
	public static final DCCAddress				IDLE							= new DCCAddress (EDCCAddressType.IDLE, 0xff);

	/**
	 * If you want to send a DCC packet to all loco you can use this broadcast address
	 */
	public static final DCCAddress				BROADCAST						= new DCCAddress (EDCCAddressType.BROADCAST, 0x00);

	/**
	 * type is null only for instances made with the package-private no-arg constructor; equals
	 * returns false for those.
	 */
	private EDCCAddressType	type;
	/**
	 * Value of the address
	 */
	private int			address;

	/**
	 * dccAddress is in CV/DCC byte form: the first address byte goes in bits 8-15 and the second
	 * in bits 0-7. For example, 0x0300 decodes to MF7 3, while 0x0003 decodes to BROADCAST. 0xA804
	 * decodes to EA11 1000.
	 */
	public static DCCAddress newInstance (int dccAddress) throws ExAddressNotSupported
	{
		// Examine the dccValue (which is already in the CV / DCC format)
		byte[] data = new byte[] { (byte) ((dccAddress >> 8) & 0xff),
			(byte) (dccAddress & 0xff) };
		DCCAddress addr = decodeAddressFromPacket (data, 0);
		if (!addr.isValid ())
		{
			throw new ExAddressNotSupported ("Invalid address " + addr);
		}

		return addr;
	}

	/**
	 * Factory method to provide DCC address
	 * @param addressType
	 * @param address
	 * @return
	 * @throws ExAddressNotSupported
	 */
	public static DCCAddress newInstance (EDCCAddressType addressType, int address)
		throws ExAddressNotSupported
	{
		DCCAddress addr = new DCCAddress (addressType, address);

		if (!addr.isValid ())
		{
			throw new ExAddressNotSupported ("Invalid address " + addr);
		}

		return addr;
	}

	/**
	 * Factory method to provide DCC address, no exception is thrown
	 * @param addressType
	 * @param address
	 * @return
	 */
	public static DCCAddress newInstanceNoException (EDCCAddressType addressType, int address)
	{
		// No validation is done here, so callers must check isValid() before using the result.
		return new DCCAddress (addressType, address);
	}

	DCCAddress ()
	{
		// Empty address, fields are left unset
	}

	/**
	 * Create a new DCC address
	 * @param addressType
	 * @param address The address value in user format
	 */
	protected DCCAddress (EDCCAddressType addressType, int address)
	{
		this.type = addressType;
		this.address = address;

		// The fields are assigned before this check, but a null type still makes construction
		// fail.
		if (addressType == null)
		{
			throw new InvalidParameterException ("type parameter cannot be null");
		}
	}

	/**
	 * Check if an address is correctly formed
	 * @return True if the address is a valid address, false otherwise
	 */
	public boolean isValid ()
	{
		return type.isAdressValueValid (address);
	}

	/**
	 * @return The address type
	 */
	public EDCCAddressType getAddressType ()
	{
		return type;
	}

	/**
	 * @return The address value in user format
	 */
	public int getAddressValue ()
	{
		return address;
	}

	/**
	 * @return The address value in DCC format
	 */
	public int getDCCAddressValue ()
	{
		// One-byte types (MF7, IDLE, BROADCAST) leave the second byte at 0.
		byte data[] = new byte[2];
		encodeAddressToPacket (data, 0);

		return Misc.byte2Int (data[0], data[1]);
	}

	/**
	 * @param obj
	 * @return True if obj is a DCCAddress and is equal to this DCCAddress
	 */
	@Override
	public boolean equals (Object obj)
	{
		if (obj instanceof DCCAddress)
		{
			DCCAddress addr = (DCCAddress) obj;
			if (obj == null) return false;
			else if (type == null) return false;
			else if (!type.equals (addr.type)) return false;
			else if (address != addr.address) return false;
			else return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return A hash code built from the fields equals compares
	 */
	@Override
	public int hashCode ()
	{
		return Objects.hash (type, address);
	}

	/**
	 * @return The string format to represent the DCC address: &lt;type&gt;.&lt;value&gt;
	 */
	@Override
	public String toString ()
	{
		// fromString expects this same "<type>.<value>" layout.
		return String.format ("%s.%s", type.toString (), Integer.toString (address));
	}

	/**
	 * Allow to split DCC address from string
	 * @param addr
	 * @return The DCC address from a string
	 * @throws ExAddressNotSupported if DCC address is not supported
	 */
	public static DCCAddress fromString (String addr) throws ExAddressNotSupported
	{
		// A null or empty string gives null, not an exception. A string without '.' throws
		// ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
		if ((addr == null) || (addr.length () == 0)) return null;
		else
		{
			// Address format is
			// <Address type>.<Address value>
			String[] elements = addr.split ("\\.");

			// Check if address can be mapped
			EDCCAddressType type = EDCCAddressType.fromString (elements[0]);
			if (type == null)
			{
				throw new ExAddressNotSupported
					("Invalid address " + addr);
			}

			return DCCAddress.newInstance (type, Integer.valueOf (elements[1]));
		}
	}

	/**
	 * Decode a DCC address from a DCC encoded packet
	 * @param data The data to decode
	 * @param offset The DCC address to decode is at data[offset]
	 * @return the decoded address object
	 * @throws ExAddressNotSupported
	 */
	public static DCCAddress decodeAddressFromPacket (byte[] data, int offset) throws ExAddressNotSupported
	{
		// 0x00 and 0xff are tested first. Otherwise 0x00 would match the MF7 test and 0xff the
		// MF14 test.
		if (data[offset] == Misc.int2Byte (0x00))
		{
			return newInstance (EDCCAddressType.BROADCAST, 0);
		}
		else if (data[offset] == Misc.int2Byte (0xff))
		{
			return newInstance (EDCCAddressType.IDLE, 0xff);
		}
		else if ((data[offset] & 0x80) == 0x00)
		{
			// MF7 reads only data[offset], so a one-byte array is enough here. All other types
			// read data[offset + 1].
			return newInstance (EDCCAddressType.MF7, data[offset] & 0x7f);
		}
		else if ((data[offset] & 0xc0) == 0x80)
		{
			if (Misc.Bit (data[offset + 1], 7) == true)
			{
				// BA9 (bit 7 of second byte is set)
				// address bits 0-5 come from the first byte
				// address bits 6-8 are stored inverted in bits 4-6 of the second byte
				return newInstance (EDCCAddressType.BA9,
					(data[offset] & 0x3f)
						+ (((data[offset + 1] >> 4) & 0x07) ^ 0x07) * 64);
			}
			else
			{
				// EA11 (bit 7 of second byte is clear)
				// address bits 0-5 come from the first byte
				// address bits 6-8 are stored inverted in bits 4-6 of the second byte
				// address bits 9-10 are stored inverted in bits 1-2 of the second byte
				return newInstance (EDCCAddressType.EA11,
					(data[offset] & 0x3f)
						+ (((data[offset + 1] >> 4) & 0x07) ^ 0x07) * 64
						+ (((data[offset + 1] >> 1) & 0x03) ^ 0x03) * 512);
			}
		}
		else if ((data[offset] & 0xc0) == 0xc0)
		{
			// MF14: 14 bit address made of the 6 low bits of the first byte and the second byte
			return newInstance (EDCCAddressType.MF14,
				(Misc.byte2Int (data[offset], data[offset + 1])) & 0x3fff);
		}
		else
		{
			// Unable to decode address
			throw new ExAddressNotSupported
				(String.format ("Invalid address value %04x", Misc.byte2Int (data[offset], data[offset + 1])));
		}
	}

	/**
	 * Encode DCC address into a byte array
	 * @param data The data for storing teh encoded address
	 * @param offset Where is the encoded value to be stored
	 */
	public void encodeAddressToPacket (byte[] data, int offset)
	{
		// MF14, BA9 and EA11 write two bytes, so the check uses the type's byte length.
		if (offset + type.getByteLen () > data.length)
		{
			throw new InvalidParameterException ("Invalid data parameter length");
		}

		// Depending on type, encode the address
		switch (type)
		{
			case IDLE:
				// Return special address for idle packet
				data[offset] = Misc.int2Byte (0xff);
				break;

			case BROADCAST:
				// Return special address for broadcast address
				data[offset] = Misc.int2Byte (0x00);
				break;

			case MF7:
				// Store data as is
				data[offset] = (byte) address;
				break;

			case MF14:
				// Store data as 0xc0 + <address msb>, <address lsb>
				data[offset] = Misc.int2Byte (0xc0 + (address >> 8));
				data[offset + 1] = Misc.int2Byte (address);
				break;

			case BA9:
				// Store data as 0x80 + <address bits 0-5>, then 0x80 + inverted address bits 6-8 in bits 4-6
				data[offset] = Misc.int2Byte (0x80 + (address & 0x3f));
				// Bit 7 of the second byte marks BA9. Example: 300 encodes as 0xAC, 0xB0 (44 + (3
				// ^ 7) * 64 = 300).
				data[offset + 1] = Misc.int2Byte (0x80 + (((address >> 6) ^ 7) << 4));
				break;

			case EA11:
				// Store data as 0x80 + <address bits 0-5>, then inverted address bits 6-8 in bits 4-6
				// and inverted address bits 9-10 in bits 1-2
				data[offset] = Misc.int2Byte (0x80 + (address & 0x3f));
				// Bit 7 of the second byte stays clear, which marks EA11. Example: 1000 encodes as
				// 0xA8, 0x04 (40 + 7 * 64 + 1 * 512 = 1000).
				data[offset + 1] = Misc.int2Byte (((((address >> 6) & 7) ^ 7) << 4) + (((address >> 9) ^ 3) << 1));
				break;
		}
	}

	/**
	 * Detect DCC address by reading CV(1) (and CV(9)) of a loco without an active address
	 * @param reader Accessor for reading CV value
	 * @return Detected address
	 * @throws Exception when accessing the DCC address (does not exist, no response, ...)
	 */
	public static DCCAddress detect (IDCCConfigurationVariableReader reader) throws Exception
	{
		// Get type of address
		return detect (EDCCAddressType.detect (reader), reader);
	}

	/**
	 * Detect DCC address by reading CV(1) (and CV(9)) of a loco without an active address
	 * @param addressType The address type (MF7, BA9, ...) that is set
	 * @param reader Accessor for reading CV value
	 * @return Detected address
	 * @throws Exception when accessing the DCC address (does not exist, no response, ...)
	 */
	public static DCCAddress detect (EDCCAddressType addressType, IDCCConfigurationVariableReader reader)  throws Exception
	{
		// Read current address depending on type
		byte[] encodedValue = new byte[2];
		switch (addressType)
		{
			// IDLE, BROADCAST and any other type give null rather than an exception.
			default:
				// Return an unknown address
				return null;

			case MF7:
				// The second byte is 0 because MF7 decoding reads only the first byte. A CV1 of 0
				// decodes as BROADCAST.
				encodedValue[0] = Misc.int2Byte (reader.getDCCConfigurationVariable (1, 0xff));
				encodedValue[1] = 0;
				break;

			case BA9:
			case EA11:
				// appropriate for both BA9 & EA11
				encodedValue[0] = Misc.int2Byte (reader.getDCCConfigurationVariable (1, 0xff));
				// Bit 7 of CV9 decides between BA9 and EA11 when decoding, not addressType.
				encodedValue[1] = Misc.int2Byte (reader.getDCCConfigurationVariable (9, 0xff));
				break;

			case MF14:
				// The result is MF14 only when CV17 has both top bits set.
				encodedValue[0] = Misc.int2Byte (reader.getDCCConfigurationVariable (17, 0xff));
				encodedValue[1] = Misc.int2Byte (reader.getDCCConfigurationVariable (18, 0xff));
				break;
		}

		// The returned type comes from the CV bytes and can differ from addressType.
		return decodeAddressFromPacket (encodedValue, 0);
	}
}
