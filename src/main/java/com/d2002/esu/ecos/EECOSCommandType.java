package com.d2002.esu.ecos;

/**
 * ESU ECOS command types.
 */
public enum EECOSCommandType {
	/**
	 * Constant names go verbatim into command text, so keep their exact case.
	 */
	request,
	release,
	get,
	set,
	queryObjects,
	create,
	delete
}
