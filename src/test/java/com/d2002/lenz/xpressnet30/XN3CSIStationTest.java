/*
 * Runs XN3CSI end to end against an XpressNetStation on loopback, in both connection modes:
 * serialPort with an "ipsps:" address aimed at the station's raw port, and serverLIUSB aimed at
 * 127.0.0.1. The open helper starts one station per test and hands its raw port to openOnly, which
 * builds, records and opens a new XN3CSI. All interfaces of a test therefore share that station,
 * and tearDown closes them before the station. The tests cover opening and how it fails, start
 * mode, speed and functions, DCC modes, configuration variables on the service track and on the
 * main track, an incoming frame, and a serial port reached through a pty.
 */
package com.d2002.lenz.xpressnet30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.messages.MessageException;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.XpressNetStation;

/**
 * The jobs of the tester, run through XN3CSI against the stand-in station on loopback, through the
 * LI-USB server (ports 5550/5551) and through "ipsps:" (raw frames on a free port).
 */
@SuppressWarnings("nls")
class XN3CSIStationTest {
	/**
	 * Stays null until the first open call of a test; later calls reuse it, so a second interface
	 * sees what the first one set.
	 */
	private XpressNetStation station;
	/**
	 * Holds every XN3CSI a test built, including those whose open threw, so tearDown and the
	 * assertions can reach them.
	 */
	private final List<XN3CSI> csis = new ArrayList<>();

	/**
	 * Closes the interfaces first and the station last; interfaces already CLOSED, such as those
	 * whose open failed, are skipped.
	 */
	@AfterEach
	void tearDown() throws Exception {
		for (XN3CSI csi : csis)
			if (csi.getState() != ECommandStationInterfaceState.CLOSED) csi.close();
		if (station != null) station.close();
	}

	/**
	 * The loop body runs only while station is null, so a second call in the same test skips the
	 * start and reuses the running station. Port 0 lets the station pick a free raw port.
	 */
	private XN3CSI open(boolean liusb) throws Exception {
		// The LI-USB ports are fixed: wait (bounded) while another test run holds them.
		for (long end = System.currentTimeMillis() + 30000; station == null;)
			try {
				station = XpressNetStation.start(liusb, 0);
			} catch (BindException e) {
				// After 30 seconds of BindException retries every 250 ms, the last exception is
				// rethrown and fails the test.
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(250);
			}
		return openOnly(liusb, station.getRawPort());
	}

	/**
	 * Sets both the server host and the serial port id whatever the mode; the chosen connection
	 * mode decides which of them open uses.
	 */
	private XN3CSI openOnly(boolean liusb, int rawPort) throws MessageException {
		XN3CSI csi = new XN3CSI();
		// Recorded before open, so a test can check the state of an interface whose open threw.
		csis.add(csi);
		csi.getSettings().setConnectionMode(liusb ? XN3CSISettings.eConnectionMode.serverLIUSB : XN3CSISettings.eConnectionMode.serialPort);
		csi.getSettings().setServerLIUSBHost("127.0.0.1");
		csi.getSettings().setSerialPortID("ipsps:127.0.0.1:" + rawPort);
		csi.open();
		return csi;
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void openReadsModeVersionsAndSlot(boolean liusb) throws Exception {
		// After open the mode must be NORMAL, and the description must carry the slot and the
		// versions the station reported.
		XN3CSI csi = open(liusb);
		assertEquals(ECommandStationInterfaceState.OPEN, csi.getState());
		assertEquals(EDCCMode.NORMAL, csi.getDCCMode());
		String description = csi.getDescription(false);
		assertTrue(description.contains("slot 1, interface XNI Emulator (15.1) v1.0, command station XNCS Emulator v3.6"), description);
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void stoppedStationFailsOpen(boolean liusb) throws Exception {
		// The station is started and closed at once only to get a port with nothing listening on
		// it. No server-mode station is started in this test, so the serverLIUSB case also finds
		// no peer.
		XpressNetStation stopped = XpressNetStation.start(false, 0);
		stopped.close();
		assertThrows(MessageException.class, () -> openOnly(liusb, stopped.getRawPort()));
		assertEquals(ECommandStationInterfaceState.CLOSED, csis.get(0).getState());
	}

	@Test
	void unansweredStatusFailsOpenAndCloses() throws Exception {
		// This socket accepts connections but never sends anything, so the connection itself
		// succeeds and the open must fail for lack of an answer, leaving the interface CLOSED.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			assertThrows(MessageException.class, () -> openOnly(false, silent.getLocalPort()));
			assertEquals(ECommandStationInterfaceState.CLOSED, csis.get(0).getState());
		}
	}

	@Test
	void startModeIsSetAndReadBack() throws Exception {
		XN3CSI csi = open(false);
		// Setting true and then false shows the value is read back rather than fixed.
		csi.setAutoStart(true);
		assertTrue(csi.getAutoStart());
		csi.setAutoStart(false);
		assertFalse(csi.getAutoStart());
	}

	@Test
	void speedAndFunctionsReachTheStation() throws Exception {
		XN3CSI csi = open(false);
		// Speed 10 in 28-step mode, forward; the mask has bits 0, 5 and 12 set, 1 + 32 + 4096 =
		// 0x1021.
		DCCSpeedAndDirection speed = DCCSpeedAndDirection.buildFromNumericValue(EDCCSpeedStepMode.STEP28, EDCCDirection.FORWARD, 10);
		int functions = 1 | 1 << 5 | 1 << 12;
		// One low address and one four-digit address, both set through the same controller calls.
		for (String address : new String[] { "3", "1234" }) {
			DCCController controller = csi.createNewController(csi.toDCCAddress(address), "");
			csi.setDCCSpeedAndDirection(controller, speed);
			csi.setDCCFunctionState(controller, functions, functions);
		}
		// A second interface on the same station reads the values back, so they must have been
		// stored by the station, not kept inside the first interface.
		XN3CSI other = open(false);
		for (String address : new String[] { "3", "1234" }) {
			DCCController controller = other.createNewController(other.toDCCAddress(address), "");
			assertEquals(speed, other.getDCCSpeedAndDirection(controller));
			assertEquals(functions, other.getDCCFunctionState(controller));
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void modeChangesAreAcknowledged(boolean liusb) throws Exception {
		XN3CSI csi = open(liusb);
		// Goes through SERVICE, POWER_OFF and EMERGENCY and ends in NORMAL, the mode open left it
		// in.
		for (EDCCMode mode : new EDCCMode[] { EDCCMode.SERVICE, EDCCMode.POWER_OFF, EDCCMode.EMERGENCY, EDCCMode.NORMAL }) {
			csi.setDCCMode(mode);
			// In server mode the SERVICE mode is set but not checked on read-back; all other modes
			// are asserted in both modes.
			if (!liusb || mode != EDCCMode.SERVICE) assertEquals(mode, csi.getDCCMode());
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void serviceModeWritesAreReadBack(boolean liusb) throws Exception {
		XN3CSI csi = open(liusb);
		// A null controller with a service mode addresses the service track; mask 0xFF writes the
		// whole byte. Each of the three modes writes one variable and reads it back.
		csi.setDCCConfigurationVariable(null, EDCCServiceMode.DIRECT, 1, 5, 0xFF);
		assertEquals(5, csi.getDCCConfigurationVariable(null, EDCCServiceMode.DIRECT, 1, 0xFF));
		csi.setDCCConfigurationVariable(null, EDCCServiceMode.PAGE, 3, 7, 0xFF);
		assertEquals(7, csi.getDCCConfigurationVariable(null, EDCCServiceMode.PAGE, 3, 0xFF));
		csi.setDCCConfigurationVariable(null, EDCCServiceMode.REGISTER, 4, 9, 0xFF);
		assertEquals(9, csi.getDCCConfigurationVariable(null, EDCCServiceMode.REGISTER, 4, 0xFF));
		// The expected address 5 equals the value written to variable 1 above.
		assertEquals(csi.toDCCAddress("5"), csi.detectControllerAddressOnServiceTrack());
	}

	@Test
	void programmingOnMainReachesTheDecoder() throws Exception {
		XN3CSI csi = open(false);
		DCCController controller = csi.createNewController(csi.toDCCAddress("3"), "");
		// With a controller and no service mode, the write goes to that decoder on the main track.
		// Value 7 is written, then value 0 with mask 0x01 clears only bit 0: 7 becomes 6, read
		// back on the service track.
		csi.setDCCConfigurationVariable(controller, null, 3, 7, 0xFF);
		csi.setDCCConfigurationVariable(controller, null, 3, 0, 0x01);
		assertEquals(6, csi.getDCCConfigurationVariable(null, EDCCServiceMode.DIRECT, 3, 0xFF));
	}

	@Test
	void linkClosedFrameTakesTheStationOffline() throws Exception {
		XN3CSI csi = open(false);
		// The frame goes straight into processRxData as if received. The loop polls for at most 40
		// × 50 ms = 2 s while the state is still OPEN, then OFFLINE is expected.
		csi.processRxData(new int[] { 0x01, 0x05, 0x04 });
		for (int i = 0; i < 40 && csi.getState() == ECommandStationInterfaceState.OPEN; i++)
			Thread.sleep(50);
		assertEquals(ECommandStationInterfaceState.OFFLINE, csi.getState());
	}

	@Test
	void opensThroughASerialPortLinkedByAPty() throws Exception {
		// Opened and closed once only so that the station runs and its raw port is known.
		XN3CSI csi = open(false);
		csi.close();
		// The link name carries the station's raw port, so runs on different ports use different
		// link paths.
		java.io.File tty = new java.io.File(System.getProperty("java.io.tmpdir"), "xn-tty-" + station.getRawPort());
		Process socat;
		try {
			// socat links a pty to the station's raw TCP port; if the process cannot start, the
			// test is aborted, which counts as skipped, not failed.
			socat = new ProcessBuilder("socat", "pty,link=" + tty + ",raw,echo=0", "tcp:127.0.0.1:" + station.getRawPort()).start();
		} catch (java.io.IOException e) {
			org.junit.jupiter.api.Assumptions.abort("socat is not installed");
			return;
		}
		try {
			// Waits at most 100 × 50 ms = 5 s for socat to create the link file.
			for (int i = 0; i < 100 && !tty.exists(); i++)
				Thread.sleep(50);
			XN3CSI serial = new XN3CSI();
			csis.add(serial);
			serial.getSettings().setConnectionMode(XN3CSISettings.eConnectionMode.serialPort);
			// A plain device path here, not an "ipsps:" address.
			serial.getSettings().setSerialPortID(tty.getPath());
			serial.open();
			assertEquals(EDCCMode.NORMAL, serial.getDCCMode());
			assertTrue(serial.getDescription(false).contains("command station XNCS Emulator v3.6"));
		} finally {
			// Ends socat even when the open or an assertion fails.
			socat.destroy();
		}
	}
}
