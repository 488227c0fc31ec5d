/*
 * Exception with a fixed message for a negative acknowledgement from the command station; it
 * carries no error code.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.messages.MessageException;

public class MX130NegativeAcknowledgementException extends MessageException {

	private static final long serialVersionUID = -7836169006017360323L;

	public MX130NegativeAcknowledgementException()
	{
		super("Negative Acknowledgemen from command station");
	}

}
