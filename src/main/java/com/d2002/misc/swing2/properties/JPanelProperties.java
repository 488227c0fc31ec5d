package com.d2002.misc.swing2.properties;

import javax.swing.Icon;

/**
 * A page of a properties dialog.
 */
public interface JPanelProperties {

	/** Loads the fields from the properties holder. */
	void load();

	/** Saves the fields to the properties holder. */
	void save();

	/**
	 * @return	<code>true</code> when the fields may be saved
	 */
	boolean verify();

	/**
	 * @return	the page title
	 */
	String getTitle();

	/**
	 * @return	the page icon
	 */
	Icon getIcon();
}
