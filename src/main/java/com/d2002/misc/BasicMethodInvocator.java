/*
 * Walks a dotted path of no-arg calls from the holder to a target object, then invokes the named
 * method on it reflectively.
 */
package com.d2002.misc;

/**
 * IMethodInvocator working on a given holder object.
 */
public class BasicMethodInvocator implements IMethodInvocator {
	private final Object holder;

	public BasicMethodInvocator(Object holder) {
		this.holder = holder;
	}

	@Override
	public Object invokeMethod(String objectPath, String methodName, Object... args) throws Exception {
		Object target = holder;
		// Steps without "()", such as "" or "this", keep the current target; "getA().getB()" calls
		// getA on the holder, then getB on its result.
		for (String step : objectPath.split("\\.")) //$NON-NLS-1$
			if (step.endsWith("()")) target = Classes.invokePrivateMethod(target, step.substring(0, step.length() - 2)); //$NON-NLS-1$
		return Classes.invokePrivateMethod(target, methodName, args);
	}
}
