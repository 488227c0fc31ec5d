package com.d2002.commandstationinterface.dcc;

/**
 *	Represents a consist DCC address with the direction of the loco in the consist
 */
public class DCCAddressConsist extends DCCAddress
{
	/**
	 * NOCONSIST (BROADCAST 0, FORWARD) is the marker for a loco that is not in a consist.
	 */
	public static final DCCAddressConsist	NOCONSIST		= new DCCAddressConsist ();
	private EDCCDirection		directionInConsist;

	public DCCAddressConsist (int address, EDCCDirection directionInConsist)
	{
		// Consist addresses are always MF7. This constructor does not call isValid().
		super (EDCCAddressType.MF7, address);
		this.directionInConsist = directionInConsist;
	}

	public DCCAddressConsist ()
	{
		// Create an empty consist
		super (EDCCAddressType.BROADCAST, 0);
		this.directionInConsist = EDCCDirection.FORWARD;
	}

	public EDCCDirection getDirectionInConsist ()
	{
		return directionInConsist;
	}
}
