package com.d2002.commandstationinterface.dcc;

/**
 * Read side of direct-mode configuration variable access; implementations may throw any exception.
 */
public interface IDCCConfigurationVariableReader {
	/**
	 * get a configuration variable value in direct mode
	 * @param cv configuration variable
	 * @param mask mask value
	 * @return the read value
	 * @throws Exception catch all
	 */
	public int getDCCConfigurationVariable(int cv, int mask) throws Exception;
}
