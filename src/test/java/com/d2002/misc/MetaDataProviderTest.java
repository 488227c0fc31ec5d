/*
 * Saves a MetaDataProvider to an XML file in a temporary folder and loads it again. It holds a
 * class under "selected" and a map from interface class to settings objects. The test checks that
 * the class, the decoder address, the offLine flag and the connection mode all come back. Loading
 * a file that does not exist must give a provider that returns the caller's default.
 */
package com.d2002.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.emulator.EmulatorCSI;
import com.d2002.commandstationinterface.emulator.EmulatorSettings;
import com.d2002.lenz.xpressnet30.XN3CSI;
import com.d2002.lenz.xpressnet30.XN3CSISettings;

class MetaDataProviderTest {
	@SuppressWarnings("rawtypes")
	@Test
	void settingsMapRoundTripsIncludingDecoderOnTrack(@TempDir File dir) throws Exception {
		DCCAddress address = DCCAddress.newInstance(EDCCAddressType.MF7, 3);
		EmulatorSettings emulator = new EmulatorSettings();
		// The address goes through toString and fromString, and after loading it is compared with
		// the original.
		emulator.setDecoderOnTrack(DCCAddress.fromString(address.toString()));
		emulator.offLine = true;
		XN3CSISettings xn = new XN3CSISettings();
		// Takes the second constant of the enum type of the current connection mode and sets it
		// through the private setter.
		Object serverLIUSB = Classes.invokePrivateMethod(xn, "getConnectionMode").getClass().getEnumConstants()[1];
		Classes.invokePrivateMethod(xn, "setConnectionMode", serverLIUSB);
		HashMap<Class, Object> map = new HashMap<Class, Object>();
		map.put(EmulatorCSI.class, emulator);
		map.put(XN3CSI.class, xn);
		MetaDataProvider provider = new MetaDataProvider();
		// A Class as a value, besides the settings objects and the Class keys of the map below.
		provider.setMetaData("selected", EmulatorCSI.class);
		provider.setMetaData("map", map);
		File file = new File(dir, "metadata.xml");
		provider.save(file);

		MetaDataProvider loaded = MetaDataProvider.load(file);
		assertEquals(EmulatorCSI.class, loaded.getMetaData("selected", null));
		HashMap<Class, Object> loadedMap = loaded.getMetaData("map", null);
		EmulatorSettings loadedEmulator = (EmulatorSettings) loadedMap.get(EmulatorCSI.class);
		assertEquals(address, loadedEmulator.getDecoderOnTrack());
		assertTrue(loadedEmulator.offLine);
		assertEquals(serverLIUSB, Classes.invokePrivateMethod(loadedMap.get(XN3CSI.class), "getConnectionMode"));
		// No file: getMetaData returns the default given, 7.
		assertEquals(7, (int) MetaDataProvider.load(new File(dir, "missing.xml")).getMetaData("key", 7));
	}
}
