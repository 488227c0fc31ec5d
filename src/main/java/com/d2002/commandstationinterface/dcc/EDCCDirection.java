/*
 * Travel directions; fromString matches the constant name exactly and returns null otherwise.
 */
package com.d2002.commandstationinterface.dcc;

public enum EDCCDirection {
	FORWARD,
	REVERSE;

	public static EDCCDirection fromString(String  value) {
		for (EDCCDirection dir : values()) {
			if (dir.toString().equals(value)) return dir;
		}
		return null;
	}
}
