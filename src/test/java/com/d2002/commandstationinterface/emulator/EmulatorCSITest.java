/*
 * Tests drive EmulatorCSI through its public calls, with no hardware or connection. Each test
 * opens an emulator with chosen settings, records every mode change in a list, and checks
 * controller status rules, handlers, deletion, service-track configuration variables, mode
 * notification and address conversion. JUnit makes a new instance per test method, so the mode
 * list and the emulator field start empty in every test. The close hook runs after each test,
 * whatever the test already closed.
 */
package com.d2002.commandstationinterface.emulator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerHandler;
import com.d2002.commandstationinterface.dcc.DCCListenerAdapter;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.dcc.ExInvalidCommandStationState;
import com.d2002.commandstationinterface.dcc.ExInvalidControllerHandlerStatus;
import com.d2002.commandstationinterface.dcc.ExInvalidControllerStatus;
import com.d2002.commandstationinterface.messages.MessageException;

/**
 * The Emulator driven through the calls the tester's window makes.
 */
public class EmulatorCSITest {
	private EmulatorCSI csi;
	private final List<EDCCMode> modes = new ArrayList<EDCCMode>();

	/**
	 * Builds, configures and opens a fresh emulator and stores it in csi so the close hook can
	 * reach it. The listener is added before open() so the NORMAL mode reported while opening is
	 * recorded as modes.get(0). A null decoderOnTrack leaves the service track empty, which is
	 * what makes detection fail in serviceTrackReadWriteDetectAndMask.
	 */
	private EmulatorCSI open(boolean offLine, String decoderOnTrack) throws Exception {
		csi = new EmulatorCSI();
		csi.setName("No Name");
		EmulatorSettings settings = new EmulatorSettings();
		settings.offLine = offLine;
		settings.setDecoderOnTrack(DCCAddress.fromString(decoderOnTrack));
		csi.setSettings(settings);
		csi.addListener(new DCCListenerAdapter() {
			@Override
			public void onDCCModeChange(EDCCMode mode) {
				modes.add(mode);
			}
		});
		csi.open();
		return csi;
	}

	@AfterEach
	void close() throws Exception {
		// csi is null in tests that never call open(), and may already be CLOSED where a test
		// closed it to reopen; both cases are skipped.
		if (csi != null && csi.getState() != ECommandStationInterfaceState.CLOSED)
			csi.close();
	}

	private static DCCAddress mf7(int a) throws ExAddressNotSupported {
		return DCCAddress.newInstance(EDCCAddressType.MF7, a);
	}

	@Test
	void openGivesNormalModeAndTheTwoRestoredControllers() throws Exception {
		open(false, null);
		assertEquals(ECommandStationInterfaceState.OPEN, csi.getState());
		assertEquals(EDCCMode.NORMAL, modes.get(0));
		assertEquals(EDCCControllerStatus.OFFLINE, csi.getControllers(mf7(3))[0].getStatus());
		// mf7(100) builds without error, yet the restored controller at that address reports
		// NOTSUPPORTED.
		assertEquals(EDCCControllerStatus.NOTSUPPORTED, csi.getControllers(mf7(100))[0].getStatus());
		assertEquals(2, csi.getControllers().length);
	}

	@Test
	void offLineOpenCannotCommunicate() throws Exception {
		open(true, null);
		assertEquals(ECommandStationInterfaceState.OFFLINE, csi.getState());
		// Off-line open leaves the state OFFLINE, and requestControl is refused by the state check
		// before any controller rule is looked at.
		assertThrows(ExInvalidCommandStationState.class, () -> csi.requestControl(csi.getControllers(mf7(3))[0], true));
	}

	@Test
	void newControllerIsControlledAndDrivenThroughItsHandler() throws Exception {
		open(false, null);
		DCCController c = csi.createNewController(DCCAddress.newInstance(EDCCAddressType.MF14, 1234), "loco");
		assertEquals(EDCCControllerStatus.CONTROL, c.getStatus());
		assertEquals(DCCAddress.newInstance(EDCCAddressType.MF14, 1234), c.getAddressLocal());
		DCCControllerHandler h = c.provideHandler();
		assertEquals(1, c.getHandlerCount());
		// A new handler cannot set functions until it has requested control itself.
		assertThrows(ExInvalidControllerHandlerStatus.class, () -> h.setFunctions(1, 1));
		assertTrue(h.requestControl(false));
		DCCSpeedAndDirection sad = DCCSpeedAndDirection.buildFromNumericValue(EDCCSpeedStepMode.STEP28, EDCCDirection.REVERSE, 10);
		h.setSpeedAndDirection(sad);
		h.setFunctions(1 << 0, 1 << 0);
		h.setFunctions(1 << 3, 1 << 3);
		// setFunctions takes a value and a mask: bit 0 is set, bit 3 is set, then value 0 under
		// mask 1 clears bit 0, so the decoder holds 1 << 3 = 8, as asserted on the second
		// controller.
		h.setFunctions(0, 1 << 0);

		// A second controller at the same address takes control and loads the decoder's state.
		DCCController other = csi.createNewController(DCCAddress.newInstance(EDCCAddressType.MF14, 1234), "second");
		assertEquals(EDCCControllerStatus.CONTROL, other.getStatus());
		// Only one controller holds an address: the newer one takes control and the first drops to
		// OFFLINE.
		assertEquals(EDCCControllerStatus.OFFLINE, c.getStatus());
		assertEquals(sad.toString(), other.getSpeedAndDirectionLocal().toString());
		assertEquals(1 << 3, other.getFunctionStateLocal());
	}

	@Test
	void unsupportedCallsAreRefusedAsNotSupported() throws Exception {
		open(false, null);
		DCCController c = csi.createNewController(mf7(5), "loco");
		assertThrows(ExDCCFunctionNotSupported.class, () -> c.setName("x"));
		assertThrows(ExDCCFunctionNotSupported.class, () -> csi.sendRawInformationToHardware("x"));
		// The CV read is refused as not supported on a normal controller, while the same kind of
		// call works in serviceTrackReadWriteDetectAndMask once a decoder is on the service track.
		assertThrows(ExDCCFunctionNotSupported.class, () -> c.provideHandler().getConfigurationVariable(1, 0xFF));
	}

	@Test
	void controllerStatusRules() throws Exception {
		open(false, null);
		DCCController notSupported = csi.getControllers(mf7(100))[0];
		assertThrows(ExInvalidControllerStatus.class, () -> notSupported.requestControl(true));
		DCCController offline = csi.getControllers(mf7(3))[0];
		// Reading a CV needs control; an OFFLINE controller is refused before the missing handler
		// argument matters.
		assertThrows(ExInvalidControllerStatus.class, () -> csi.getDCCConfigurationVariable(offline, null, 1, 0xFF));
		assertTrue(offline.requestControl(false));
		assertEquals(EDCCControllerStatus.CONTROL, offline.getStatus());

		// Change address: the controller follows its new address, out of control.
		offline.setAddress(mf7(7));
		assertEquals(EDCCControllerStatus.OFFLINE, offline.getStatus());
		assertSame(offline, csi.getControllers(mf7(7))[0]);
		// The address lookup is keyed by the current address, so the old address returns an empty
		// array, not the moved controller.
		assertEquals(0, csi.getControllers(mf7(3)).length);

		// A deleted handler still prints.
		DCCControllerHandler h = offline.provideHandler();
		h.delete();
		assertDoesNotThrow(() -> h.toString() + h.displayName());

		// Delete marks it deleted for good, and the lookups no longer return it.
		csi.deleteController(offline);
		assertEquals(EDCCControllerStatus.DELETED, offline.getStatus());
		assertThrows(ExInvalidControllerStatus.class, () -> offline.requestControl(true));
		assertEquals(0, csi.getControllers(mf7(7)).length);
		// Two controllers were restored at open; after the delete only mf7(100) is left.
		assertEquals(1, csi.getControllers().length);
	}

	@Test
	void deleteReachesTheStationWhenControlIsNotSupported() throws Exception {
		List<DCCController> deleted = new ArrayList<DCCController>();
		// The anonymous subclass makes every control request fail as not supported and records
		// deletions, to show deleteController still reaches deleteControllerImpl when control
		// cannot be taken first.
		csi = new EmulatorCSI() {
			@Override
			protected boolean requestControlImpl(DCCController controller, boolean forced) throws ExDCCFunctionNotSupported {
				throw new ExDCCFunctionNotSupported("requestControlImpl");
			}

			@Override
			protected void deleteControllerImpl(DCCController controller) {
				deleted.add(controller);
			}
		};
		csi.setSettings(new EmulatorSettings());
		csi.open();
		DCCController c = csi.getControllers(mf7(3))[0];
		csi.deleteController(c);
		assertEquals(List.of(c), deleted);
	}

	@Test
	void serviceTrackReadWriteDetectAndMask() throws Exception {
		open(false, null);
		// With no decoder on the service track, detection fails with this exact message; the
		// emulator is then closed so open() can start a new one with a decoder.
		MessageException none = assertThrows(MessageException.class, () -> csi.detectControllerAddressOnServiceTrack());
		assertEquals("no decoder on service track", none.getMessage());
		csi.close();

		open(false, "MF7.3");
		DCCControllerHandler h = csi.getControllers(mf7(3))[0].provideHandler();
		assertEquals(mf7(3), csi.detectControllerAddressOnServiceTrack());
		h.setConfigurationVariable(EDCCServiceMode.PAGE, 2, 0xAB, 0xFF);
		// The REGISTER write, under mask 0x0F, replaces only the low nibble of 0xAB with 5, giving
		// 0xA5; the DIRECT read returns it, so all three service modes share one CV store.
		h.setConfigurationVariable(EDCCServiceMode.REGISTER, 2, 0x05, 0x0F);
		assertEquals(0xA5, h.getConfigurationVariable(EDCCServiceMode.DIRECT, 2, 0xFF));

		csi.close();

		// A long address is detected from CV29 bit 5 and CV17/18.
		open(false, "MF14.1234");
		assertEquals(DCCAddress.newInstance(EDCCAddressType.MF14, 1234), csi.detectControllerAddressOnServiceTrack());
	}

	@Test
	void modeChangeIsNotified() throws Exception {
		open(false, null);
		// Each mode change must be reported at once, so the last entry of the list always matches
		// the mode just set.
		for (EDCCMode m : new EDCCMode[] { EDCCMode.POWER_OFF, EDCCMode.EMERGENCY, EDCCMode.SERVICE, EDCCMode.NORMAL }) {
			csi.setDCCMode(m);
			assertEquals(m, modes.get(modes.size() - 1));
		}
	}

	@Test
	void addressFormsAndLimits() throws Exception {
		EmulatorCSI emu = new EmulatorCSI();
		// GUI text converts by size: 99 gives a short MF7 address, 100 a long MF14 one, 10000 is
		// refused, and non-numeric text fails in parsing.
		assertEquals(mf7(99), emu.toDCCAddress("99"));
		assertEquals(DCCAddress.newInstance(EDCCAddressType.MF14, 100), emu.toDCCAddress("100"));
		assertThrows(ExAddressNotSupported.class, () -> emu.toDCCAddress("10000"));
		assertThrows(NumberFormatException.class, () -> emu.toDCCAddress("abc"));
		assertThrows(ExAddressNotSupported.class, () -> emu.toGUIAddress(mf7(100)));
		assertThrows(ExAddressNotSupported.class, () -> DCCAddress.newInstance(EDCCAddressType.MF7, 128));
		assertEquals("1234", emu.toGUIAddress(DCCAddress.fromString("MF14.1234")));
		// The set holds one element, so an address built by newInstance and the same address
		// parsed by fromString are equal with equal hash codes.
		assertEquals(1, new HashSet<DCCAddress>(List.of(mf7(3), DCCAddress.fromString("MF7.3"))).size());
	}
}
