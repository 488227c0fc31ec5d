package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;

/**
 * Xpressnet3 helper
 */
public class XN3Helper
{
	/**
	 * Convert DCC address to system address
	 * In Xpressnet3, short address range is [0..99], Long address range is [100..9999] [49252..59151]
	 * So a prefix is added to long address in communication format to avoid collision 
	 * @param address to convert
	 * @return system address
	 * @throws ExAddressNotSupported
	 */
	public static int toSystemAddress(DCCAddress address) throws ExAddressNotSupported {
		// Short (MF7) addresses must be below 100 and are sent unchanged. Long (MF14) addresses
		// must be 100..9999.
		switch(address.getAddressType()) {
		case MF7:
			if(address.getAddressValue()>=100) {
				throw new ExAddressNotSupported(String.format("Invalid address %s", address));
			} else {
				return address.getAddressValue()&0x00FF;
			}
		case MF14:
			if(address.getAddressValue()<100 || address.getAddressValue()>9999) {
				throw new ExAddressNotSupported(String.format("Invalid address %s", address));
			} else {
				// The 0xC000 offset puts long addresses at 49252..59151, above every short
				// address. For example, 1234 becomes 49152 + 1234 = 50386.
				return 0xC000 + (address.getAddressValue()&0xFFFF);
			}
		default:
			throw new ExAddressNotSupported(String.format("Invalid address type %s", address.getAddressType()));
		}
	}

	/**
	 * Convert DCC address to the address shown to the user
	 * @param address to convert
	 * @return address as text
	 * @throws ExAddressNotSupported
	 */
	public static String toGUIAddress(DCCAddress address) throws ExAddressNotSupported {
		// The text form drops the 0xC000 prefix, so long address 1234 is shown as "1234", the same
		// number the user types.
		switch(address.getAddressType()) {
		case MF7:
			if(address.getAddressValue()>=100) {
				throw new ExAddressNotSupported(String.format("Invalid address %s", address));
			} else {
				return Integer.toString(address.getAddressValue()&0x00FF);
			}
		case MF14:
			if(address.getAddressValue()<100 || address.getAddressValue()>9999) {
				throw new ExAddressNotSupported(String.format("Invalid address %s", address));
			} else {
				return Integer.toString(address.getAddressValue()&0xFFFF);
			}
		default:
			throw new ExAddressNotSupported(String.format("Invalid address type %s", address.getAddressType()));
		}
	}

	/**
	 * Convert system address to DCC address
	 * @param systemAddress to convert
	 * @return DCC address
	 * @throws ExAddressNotSupported
	 */
	public static DCCAddress toDCCAddress(int systemAddress) throws ExAddressNotSupported {
		// This reverses toSystemAddress. 0..99 decode as short addresses and 0xC000..0xC000+9999
		// as long addresses. 100..0xBFFF, values past that range and negative values are rejected.
		if(systemAddress<0) {
			throw new ExAddressNotSupported();
		}
		if(systemAddress<100) {
			return DCCAddress.newInstance(EDCCAddressType.MF7, systemAddress);
		}
		if(systemAddress<0xC000) {
			throw new ExAddressNotSupported();
		}
		if(systemAddress<0xC000+10000) {
			//Long address: remove the prefix
			return DCCAddress.newInstance(EDCCAddressType.MF14, systemAddress-0xC000);
		}
		throw new ExAddressNotSupported();
	}

	/**
	 * Convert the address shown to the user to DCC address
	 * @param guiAddress to convert
	 * @return DCC address
	 * @throws ExAddressNotSupported
	 */
	public static DCCAddress toDCCAddress(String guiAddress) throws ExAddressNotSupported {
		// Integer.valueOf throws NumberFormatException, not ExAddressNotSupported, for null or
		// non-numeric text. No 0xC000 prefix is expected here.
		int address=Integer.valueOf(guiAddress);
		if(address<0) {
			throw new ExAddressNotSupported("XN3 address range[1..9999]");
		}
		if(address<100) {
			return DCCAddress.newInstance(EDCCAddressType.MF7, address);
		}
		if(address<10000) {
			return DCCAddress.newInstance(EDCCAddressType.MF14, address);
		}
		throw new ExAddressNotSupported("XN3 address range[1..9999]");
	}
}
