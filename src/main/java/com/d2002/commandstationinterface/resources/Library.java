/*
 * Registers the emulator, XN3, ECOS and MX130 command station interface classes with
 * CommandStationInterfaceManager when the library loads, and names the misc resources library as
 * its dependency.
 */
package com.d2002.commandstationinterface.resources;

import com.d2002.commandstationinterface.CommandStationInterfaceManager;
import com.d2002.commandstationinterface.emulator.EmulatorCSI;
import com.d2002.esu.ecos.ECOSCSI;
import com.d2002.lenz.xpressnet30.XN3CSI;
import com.d2002.misc.AbstractLibrary;
import com.d2002.zimo.mx1_30.MX130CSI;

public class Library extends AbstractLibrary {
	@Override
	public Class<? extends AbstractLibrary>[] getDependencies() {
		// A raw array is built because Java cannot create an array of a generic type; the
		// conversion is unchecked.
		return new Class[] {
				com.d2002.misc.resources.Library.class
		};
	}
	@Override
	public void load() {
		CommandStationInterfaceManager.registerCommandStationInterfaceClass(EmulatorCSI.class);
		CommandStationInterfaceManager.registerCommandStationInterfaceClass(XN3CSI.class);
		CommandStationInterfaceManager.registerCommandStationInterfaceClass(ECOSCSI.class);
		CommandStationInterfaceManager.registerCommandStationInterfaceClass(MX130CSI.class);
	}
}
