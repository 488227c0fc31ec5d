/*
 * Base for every message: subclasses give a text form and their owning processor, and getLog
 * reaches that processor's log through it.
 */
package com.d2002.commandstationinterface.messages;

import com.d2002.misc.Log;

public abstract class AbstractMessage {

	public abstract String toString();

	public abstract IMessageProcessor getMessageProcessor();
	
	public final Log getLog() {
		return getMessageProcessor().getMessageProcessorLog();
	}

	
}
