package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

/**
 * Command class for the ESU ECOS CSI.
 */

public class ECOSCommand extends AbstractMessageOutgoing<ECOSAnswer> {
	/**
	 * ECOS class id
	 */
	static final int OBJECTID_ECOS = 1;
	/**
	 * ProgrammingTrack class id
	 */
	static final int OBJECTID_PROGRAMMINGTRACK = 5;
	/**
	 * LokManager class id
	 */
	static final int OBJECTID_LOKMANAGER = 10;
	/**
	 * DeviceManager class id
	 */
	static final int OBJECTID_DEVICEMANAGER = 20;
	/**
	 * Sniffer class id
	 */
	static final int OBJECTID_SNIFFER = 25;

	private EECOSCommandType commandType;
	private int objectID;
	private String[] parameters;

	/**
	 * Constructor.
	 * 
	 * @param timeout Maximum time to wait before an exception is thrown.
	 * @param commandType Type of command.
	 * @param objectID Id to handle while executing the command.
	 * @param parameters Array of command parameters to append.
	 */
	public ECOSCommand(long timeout, EECOSCommandType commandType, int objectID, String... parameters) {
		super(timeout);
		this.commandType = commandType;
		this.objectID = objectID;
		this.parameters = parameters;
	}

	@Override
	public int[] marshall() throws MessageException {
		// The wire form is the enum constant name, the object id and the comma-joined parameters,
		// ending in a newline. For example get, 10, {"name","addr"} gives "get(10,name,addr)\n".
		// getBytes() uses the platform default charset.
		return Misc.byte2Int(String.format("%s(%d,%s)\n", //$NON-NLS-1$
				commandType, objectID, Misc.join(",", parameters)).getBytes());
	}

	@Override
	public String toString() {
		// Same text as marshall(), without the trailing newline, for logging.
		return String.format("%s(%d,%s)", commandType, objectID, Misc.join(",", parameters)); //$NON-NLS-1$
	}
}
