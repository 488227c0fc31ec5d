/*
 * Outgoing acknowledgement of a received message. It reuses that message's instruction type and
 * code and takes the message type its type maps to for acknowledgements. The payload is the
 * received sequence id followed by a return code. Short frame and a timeout of 5000 are fixed.
 */
package com.d2002.zimo.mx1_30.basics;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.zimo.mx1_30.MX130Exception;

public class MX130Acknowledgement extends MX130MessageOutgoing {
	
	private MX130Exception.EMX1ExceptionType returnCode;
	private MX130MessageIncoming acknowledgedMsg;
	
	public MX130Acknowledgement(MX130MessageIncoming msg, MX130Exception.EMX1ExceptionType returnCode) throws MessageException {
		super(msg.getMessageType().getAcknowledgementMessageType(), msg.getInstructionType(), msg.getInstructionCode(), false, 5000);
		this.acknowledgedMsg = msg;
		this.returnCode = returnCode;
	}

	@Override
	public int[] marshall() throws MessageException {
		// A null return code goes out as 0, otherwise the enum's numeric code, so ERR_BUSY is sent
		// as 4.
		int returnCode = 0;
		if (this.returnCode != null)
			returnCode = this.returnCode.getErrorCode();
		// completeMarshall adds the header and gives this message its own new sequence id; the
		// acknowledged message's id travels in the first payload byte.
		return completeMarshall(new int[] { acknowledgedMsg.getSequenceID(), returnCode });
	}
	
	@Override
	public String toString()
	{		
		return String.format("%s Acknowledgement of %s", super.toString(), acknowledgedMsg);
	}

	/**
	 * @return Returns the returnCode.
	 */
	public MX130Exception.EMX1ExceptionType getReturnCode() {
		return returnCode;
	}

	/**
	 * @param returnCode The returnCode to set.
	 */
	public void setReturnCode(MX130Exception.EMX1ExceptionType returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * @return Returns the acknowledgedMsg.
	 */
	public MX130MessageIncoming getAcknowledgedMsg() {
		return acknowledgedMsg;
	}
}
