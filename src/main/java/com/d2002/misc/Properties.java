package com.d2002.misc;

import java.io.File;

/**
 * Locations of the files of the programs.
 */
public class Properties {
	/**
	 * @return the folder named by the system property com.d2002.misc.storingDirectory, else a
	 *         folder under the user's home; created if missing
	 */
	@SuppressWarnings("nls")
	public static File getDefaultStoringDirectory() {
		String path = System.getProperty("com.d2002.misc.storingDirectory");
		File dir = path != null ? new File(path) : new File(System.getProperty("user.home"), ".d2002");
		dir.mkdirs();
		return dir;
	}
}
