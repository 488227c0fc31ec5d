/*
 * Wraps a command station error in an exception. The nested enum pairs each known numeric error
 * code with a dotted ID and a description, and its toString becomes the exception message.
 * Building from an int looks the type up with fromErrorCode; a code with no match leaves the type
 * null and the message "Unknown error".
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.messages.MessageException;

public class MX130Exception extends MessageException {

	private static final long serialVersionUID = 5434490832059804305L;
	

	public enum EMX1ExceptionType {
		
		ERR_ADRESSE("4.7.1", "Not a valid address"), 
		ERR_INDEX("4.7.2", "Error with index of extended address"),
		ERR_FORWARD("4.7.3","Request couldn\u2019t be forwarded"), 
		ERR_BUSY("4.7.4","The command station is busy with an other accessory decoder command"), 
		ERR_NO_MOT("4.7.5","Motorola jumper off"),
		ERR_NO_DCC("4.7.6","DCC jumper off"),
		ERR_CV_ADRESSE("4.7.7","Not a valid CV address"), 
		ERR_SECTION("4.7.8","Not a valid section"), 
		
		ERR_NO_MODUL("4.7.9", "Module with given address doesn\u2019t exit"),
		ERR_MESSAGE("4.7.10", "Error within message"), 
		ERR_SPEED("4.7.11", "Given speed not valid"); 
				
		private String ID;
		private String description;
		
		private EMX1ExceptionType(String ID, String description)
		{
			this.ID = ID;
			this.description = description;
		}
		
		@Override
		public String toString()
		{
			// Gives, for example, "(4.7.4) The command station is busy with an other accessory
			// decoder command", which the constructors use as the exception message.
			return "("+ID + ") " + description;	
		}
		
		/**
		 * @return Returns the ID.
		 */
		public String getID() {
			return ID;
		}
		
		public int getErrorCode()
		{
			// Parses the ID from its fifth character on, so "4.7.10" gives 10 and "4.7.1" gives 1;
			// every constant's ID starts with "4.7.", so it is the four characters cut off.
			return Integer.valueOf(ID.substring(4));
		}
		/**
		 * @return Returns the description.
		 */
		public String getDescription() {
			return description;
		}
		
		/**
		 * Linear scan over the known constants; the first one whose error code equals the argument
		 * is returned. Any other code, 0 among them, gives null, which MX130Exception reports as
		 * "Unknown error".
		 */
		public static EMX1ExceptionType fromErrorCode(int errorCode)
		{		
			for (EMX1ExceptionType value : values())
				if (value.getErrorCode() == errorCode)
					return value;			
			return null;
		}
	}
	
	
	private EMX1ExceptionType exceptionType;
	 
	public MX130Exception(int errorCode)
	{
		this(EMX1ExceptionType.fromErrorCode(errorCode));
	}
	
	public MX130Exception(EMX1ExceptionType exceptionType)
	{
		// A null type still builds an exception, with message "Unknown error", and the stored type
		// stays null.
		super(exceptionType == null ? "Unknown error" : exceptionType.toString());
		this.exceptionType = exceptionType;		
	}
	
	public MX130Exception(EMX1ExceptionType exceptionType, Throwable cause)
	{
		// Unlike the one-argument constructor, this one calls toString on the type directly, so it
		// needs a non-null type.
		super(exceptionType.toString(), cause);
		this.exceptionType = exceptionType;		
	}

	/**
	 * @return Returns the exceptionType.
	 */
	EMX1ExceptionType getExceptionType() {
		return exceptionType;
	}
	
	@Override
	public String toString()
	{
		return "MX130Exception: " + getMessage();
	}
}
