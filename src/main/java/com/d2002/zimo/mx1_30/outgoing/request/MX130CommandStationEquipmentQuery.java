/*
 * Builds the MX1 instruction 13 request that queries the command station's equipment. Its answer
 * is typed as MX130CommandStationEquipmentQueryAnswer.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130CommandStationEquipmentQueryAnswer;

public class MX130CommandStationEquipmentQuery extends MX130RequestMessage<MX130CommandStationEquipmentQueryAnswer>
{
	public MX130CommandStationEquipmentQuery()
	{
		super(EMX130InstructionType.MX1, 13, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		// The payload is a single byte of value 0, because Java zero-initialises new int arrays.
		return completeMarshall(new int[1]);
	}

	@Override
	public String toString()
	{
		return super.toString() + " Command Station Equipment Query request";
	}
}
