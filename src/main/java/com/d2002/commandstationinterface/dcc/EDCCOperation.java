package com.d2002.commandstationinterface.dcc;

/**
 * Each operation owns bit 2^ordinal of a support code; for example, readCVOnMainTrack (ordinal 6)
 * is 64, so constants must not be reordered.
 */
public enum EDCCOperation {

	readCVPageMode,
	writeCVPageMode,
	updateCVPageMode,
	readCVDirectMode,
	writeCVDirectMode,
	updateCVDirectMode,
	readCVOnMainTrack,
	writeCVOnMainTrack,
	updateCVOnMainTrack,
	speedAndDirectionMF7,
	functionMF7,
	speedAndDirectionMF14,
	functionMF14,
	basicAccessoryFunctionBA9,
	extendedAccessoryFunctionEA11,
	readCVRegisterMode,
	writeCVRegisterMode,
	updateCVRegisterMode,
	sendRawInformationToHardware,
	addressChange,
	controllerName;


	public long getOperationCode() {
		return getCode(this);
	}

	public boolean isSupported(long code) {
	return (code & (1L<<this.ordinal()))>0;
	}

	public static long getCode(EDCCOperation ... operations) {
		long code=0;
		for(EDCCOperation operation:operations) {
			// Bits are summed, so a repeated operation carries into the next bit instead of being
			// ignored.
			code+=1<<operation.ordinal();
		}
	return code;
	}

	/**
	 * to check if operation code supports read, use associated operation code
	 * @param opCode associated operation code
	 * @param service true => service mode, false => operation mode
	 * @return true if read cv is supported
	 */
	public static boolean isReadCVSupporter(boolean service, long opCode) {
		boolean res;
		if (service) {
			// In service mode, any one of direct, page or register read is enough.
			res = (opCode & getCode(readCVDirectMode, readCVPageMode, readCVRegisterMode))>0;
		} else {
			res = readCVOnMainTrack.isSupported(opCode);
		}
		return res;
	}
	/**
	 * to check if operation code supports write, use associated operation code
	 * @param opCode associated operation code
	 * @param service true => service mode, false => operation mode
	 * @return true if write cv is supported
	 */
	public static boolean isWriteCVSupporter(boolean service, long opCode) {
		boolean res;
		if (service) {
			// An update bit also counts as write support.
			res = ((opCode & getCode(writeCVDirectMode, writeCVPageMode, writeCVRegisterMode))>0)
					||
					((opCode & getCode(updateCVDirectMode, updateCVPageMode, updateCVRegisterMode))>0);

		} else {
			res = writeCVOnMainTrack.isSupported(opCode)
					||
					updateCVOnMainTrack.isSupported(opCode);
		}
		return res;
	}


	/**
	 * to check if operation supports update, use associated operation code
	 * @param opCode associated operation code
	 * @param service true => service mode, false => operation mode
	 * @return true if update cv is supported
	 */
	public static boolean isUpdateCVSupporter(boolean service, long opCode) {
		boolean res;
		if (service) {
			// Update is supported when read and write both are, or when an update bit is present.
			// For example, code 3 (page read plus page write) supports update in service mode.
			res =  (isReadCVSupporter(service, opCode) && isWriteCVSupporter(service, opCode)) || ((opCode & getCode(updateCVDirectMode, updateCVPageMode, updateCVRegisterMode))>0);
		} else {
			res =  (isReadCVSupporter(service, opCode)
					&&
					isWriteCVSupporter(service, opCode))
					||
					updateCVOnMainTrack.isSupported(opCode);
		}
		return res;
	}
}
