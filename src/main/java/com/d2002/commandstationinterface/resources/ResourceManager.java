/*
 * Turns image files stored beside this class into URLs. Two fixed icons are resolved at class
 * initialisation, and a flag image is looked up by language.
 */
package com.d2002.commandstationinterface.resources;

import java.net.URL;

public class ResourceManager {
	public static final URL pngXpressNet300 = getResource("xpressnet.png"); //$NON-NLS-1$
	public static final URL pngSerial200 = getResource("serial.png"); //$NON-NLS-1$

    /**
     * Names resolve relative to this class's package; null comes back when the file is absent or
     * the class lookup fails.
     */
    private static URL getResource(String resourceName) {
		try {
			Class<?> clazz = Class.forName("com.d2002.commandstationinterface.resources.ResourceManager"); //$NON-NLS-1$
			return clazz.getResource(resourceName);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

    /**
     * For example, lang "en" looks up en.png.
     */
    public static URL pngFlag32(String lang) {
    	return getResource(lang+".png"); //$NON-NLS-1$
    }
}
