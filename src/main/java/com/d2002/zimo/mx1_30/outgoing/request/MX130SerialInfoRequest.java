/*
 * Builds an MX1 instruction 17 request whose two payload bytes are the ordinals of the chosen tool
 * and action. With the defaults DEFAULT and STOP, the payload is {0, 1}.
 */
package com.d2002.zimo.mx1_30.outgoing.request;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.EMX130InstructionType;
import com.d2002.zimo.mx1_30.basics.MX130L1AnswerWithErrorCodeMessage;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessage;

public class MX130SerialInfoRequest extends MX130RequestMessage<MX130L1AnswerWithErrorCodeMessage>
{
	/**
	 * The ordinal is the value sent, so reordering or inserting constants changes the bytes on the
	 * wire. Here DEFAULT is 0 and ZIR is 6.
	 */
	public enum EMX1SerialInfoTool
	{
		DEFAULT, ZST, FTC, KAM, ADA, STP, ZIR
	}

	public enum EMX1SerialInfoAction
	{
		START, STOP, TIMEOUTREFRESH
	}

	public MX130SerialInfoRequest()
	{
		super(EMX130InstructionType.MX1, 17, false, 5000);
	}

	@Override
	public int[] marshall() throws MessageException
	{
		// If a setter stored a null tool or action, this line throws NullPointerException.
		return completeMarshall(new int[] { tool.ordinal(), action.ordinal() });
	}

	@Override
	public String toString()
	{
		return String.format("%s Serial info [%s,%s] request", super.toString(), getTool(), getAction());
	}

	private EMX1SerialInfoTool tool = EMX1SerialInfoTool.DEFAULT;

	public EMX1SerialInfoTool getTool()
	{
		return tool;
	}

	public void setTool(EMX1SerialInfoTool tool)
	{
		this.tool = tool;
	}

	private EMX1SerialInfoAction action = EMX1SerialInfoAction.STOP;

	public EMX1SerialInfoAction getAction()
	{
		return action;
	}

	public void setAction(EMX1SerialInfoAction action)
	{
		this.action = action;
	}
}
