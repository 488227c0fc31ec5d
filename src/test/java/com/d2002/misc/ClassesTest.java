/*
 * Tests the reflection helpers of Classes: display names with a fallback, the type arguments of a
 * generic superclass, calls to private methods, BasicMethodInvocator path strings, and cloning.
 * Holder and Target have only private members, so every call on them needs reflection.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.emulator.EmulatorCSI;
import com.d2002.commandstationinterface.emulator.EmulatorSettings;
import com.d2002.esu.ecos.ECOSCSI;
import com.d2002.zimo.mx1_30.basics.MX130Acknowledgement;
import com.d2002.zimo.mx1_30.incoming.answer.level2.MX130ReadSetDecoderCVL2Answer;
import com.d2002.zimo.mx1_30.outgoing.request.MX130SetDecoderCV;

class ClassesTest {
	/**
	 * Reaches its Target only through a private getter, so the invocator must call it by the
	 * "getSettings()" path.
	 */
	static class Holder {
		private final Target settings = new Target();

		private Target getSettings() {
			return settings;
		}
	}

	static class Target {
		/**
		 * Takes a primitive int and boolean, so invokePrivateMethod must match boxed Integer and
		 * Boolean values to them and accept null for the Object.
		 */
		private String describe(int n, boolean b, Object o) {
			return n + " " + b + " " + o;
		}

		@SuppressWarnings("unused")
		private void fail() throws IOException {
			throw new IOException("boom");
		}
	}

	@Test
	void displayNamesAreRegisteredForTheCallingClass() {
		// The fallback "???" comes back for null and for a class with no registered name.
		assertEquals("ESU ECOS command station", Classes.getDisplayClassName(ECOSCSI.class, "???"));
		assertEquals("???", Classes.getDisplayClassName(null, "???"));
		assertEquals("???", Classes.getDisplayClassName(String.class, "???"));
	}

	@Test
	void genericTypeSuperClassIsOneBasedAndNullWhenRaw() {
		// Index 1 gives the first type argument of the superclass and 2 the second; a superclass
		// without type arguments gives null.
		assertEquals(EmulatorSettings.class, Classes.getGenericTypeSuperClass(EmulatorCSI.class, 1));
		assertEquals(MX130ReadSetDecoderCVL2Answer.class, Classes.getGenericTypeSuperClass(MX130SetDecoderCV.class, 2));
		assertNull(Classes.getGenericTypeSuperClass(MX130Acknowledgement.class, 1));
	}

	@Test
	void privateMethodsTakeBoxedAndNullArgsAndRethrowTheCause() throws Exception {
		Target target = new Target();
		assertEquals("3 true null", Classes.invokePrivateMethod(target, "describe", 3, true, null));
		assertEquals("boom", assertThrows(IOException.class, () -> Classes.invokePrivateMethod(target, "fail")).getMessage());
		// A String "3" does not match the int parameter, so no method is found and
		// NoSuchMethodException is thrown.
		assertThrows(NoSuchMethodException.class, () -> Classes.invokePrivateMethod(target, "describe", "3", true, null));
		IMethodInvocator invocator = new BasicMethodInvocator(new Holder());
		// The path first calls the Holder's private getter, then describe on its result; "this"
		// calls the method on the Holder itself.
		assertEquals("1 false x", invocator.invokeMethod("getSettings()", "describe", 1, false, "x"));
		assertEquals(Target.class, invocator.invokeMethod("this", "getSettings").getClass());
	}

	@Test
	void cloneCopiesPrivateFieldsWithoutPublicConstructor() throws Exception {
		// The address comes from a factory method; the clone must be equal but another instance,
		// and cloning null gives null.
		DCCAddress address = DCCAddress.newInstance(EDCCAddressType.MF14, 1000);
		assertEquals(address, Classes.clone(address));
		assertNotSame(address, Classes.clone(address));
		assertNull(Classes.clone(null));
	}
}
