package com.d2002.commandstationinterface.dcc;

/**
 * Write counterpart of IDCCConfigurationVariableReader; implementations may throw any exception.
 */
public interface IDCCConfigurationVariableWriter {
	/**
	 * set configuration variable value in direct mode
	 * @param cv configuration variable
	 * @param values value
	 * @param mask mask
	 * @throws Exception catch all
	 */
	public void setDCCConfigurationVariable(int cv, int values, int mask) throws Exception;
}
