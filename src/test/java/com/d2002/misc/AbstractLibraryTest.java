/*
 * Tests AbstractLibrary.getInstance. The program's Library must come back as the same instance
 * each time and register exactly four interface classes, in a fixed order, with a version present.
 * The Base subclasses log each load call into loaded, to show that dependencies load before the
 * library needing them and that each library loads only once.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.d2002.commandstationinterface.CommandStationInterfaceManager;
import com.d2002.commandstationinterface.emulator.EmulatorCSI;
import com.d2002.commandstationinterface.resources.Library;
import com.d2002.esu.ecos.ECOSCSI;
import com.d2002.lenz.xpressnet30.XN3CSI;
import com.d2002.zimo.mx1_30.MX130CSI;

class AbstractLibraryTest {
	/**
	 * Static so that every Base subclass appends to the same list, in the order load is called.
	 */
	static final List<String> loaded = new ArrayList<String>();

	/**
	 * Declares no dependencies; load appends the simple name of the actual subclass.
	 */
	static class Base extends AbstractLibrary {
		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends AbstractLibrary>[] getDependencies() {
			return new Class[0];
		}

		@Override
		public void load() {
			loaded.add(getClass().getSimpleName());
		}
	}

	static class Dependency extends Base {
	}

	/**
	 * Names Dependency, so getInstance(Dependent) must load Dependency before Dependent.
	 */
	static class Dependent extends Base {
		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends AbstractLibrary>[] getDependencies() {
			return new Class[] { Dependency.class };
		}
	}

	@Test
	void programLibraryRegistersTheFourInterfacesOnce() {
		Library library = AbstractLibrary.getInstance(Library.class);
		assertSame(library, AbstractLibrary.getInstance(Library.class));
		// List equality, so the order of registration is checked too.
		assertEquals(Arrays.asList(EmulatorCSI.class, XN3CSI.class, ECOSCSI.class, MX130CSI.class),
				Arrays.asList(CommandStationInterfaceManager.getRegisteredCommandStationInterfaceClass()));
		assertNotNull(library.getVersion().getVersionAndBuild());
	}

	@Test
	void dependenciesLoadFirstAndEachLibraryLoadsOnce() {
		// The repeated calls for libraries already loaded must add nothing, leaving exactly two
		// entries.
		AbstractLibrary.getInstance(Dependent.class);
		AbstractLibrary.getInstance(Dependent.class);
		AbstractLibrary.getInstance(Dependency.class);
		assertEquals(Arrays.asList("Dependency", "Dependent"), loaded);
	}
}
