/*
 * Builds the two-value request 0x21, 0x10 that asks for the result of a service-mode programming
 * operation, and it is typed with XncsProgrammingInfoResult. It holds no fields, so every call to
 * marshall returns the same contents.
 */
package com.d2002.lenz.xpressnet30.outgoing.request;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.lenz.xpressnet30.incoming.answer.XncsProgrammingInfoResult;

/**
 * ----
 * Xpressnet 2.2.10
 * 
 * Request for the programming mode result
 * ----
 */
public class XncsRequestForServiceModeResult extends AbstractMessageOutgoing<XncsProgrammingInfoResult>{

	public XncsRequestForServiceModeResult() {
		// 30000L is passed here, while every other request in these files passes 5000L.
		super(30000L);
	}
	
	@Override
	public int[] marshall() throws MessageException {
		int [] bytes = new int[2];
		
		bytes[0] = 0x21;				//33 Byte						
		bytes[1] = 0x10;				//16 Byte
		return bytes;
	}
	
	@Override
	public String toString() {
		return "(2.2.10) XNCS Request for service mode result";
	}

}
