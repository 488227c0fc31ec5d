/*
 * Command station modes, each a bit at its ordinal; getCode sums the modes' bits into a mask that
 * isSupported tests.
 */
package com.d2002.commandstationinterface.dcc;

public enum EDCCMode {
	NORMAL,
	POWER_OFF,
	EMERGENCY,
	SERVICE;

	public boolean isSupported(long code) {
	 if ((code & (1L<<this.ordinal())) > 0) return true;
	 return false;
	}

	public static long getCode(EDCCMode ... modes) {
	long code=0;
		for(EDCCMode mode:modes) {
			code+=1<<mode.ordinal();
		}
	return code;
	}

}
