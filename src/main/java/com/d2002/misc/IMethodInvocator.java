package com.d2002.misc;

/**
 * Calls methods by name on an object reached from a holder.
 */
public interface IMethodInvocator {
	/**
	 * @param objectPath "" or "this" for the holder, or a dotted chain of no-arg calls such as
	 *            "getSettings()" that leads from the holder to the target
	 * @param methodName method of the target, of any access
	 * @param args arguments, primitives boxed
	 * @return the result of the method
	 * @throws Exception thrown by the method or when it cannot be found
	 */
	Object invokeMethod(String objectPath, String methodName, Object... args) throws Exception;
}
