/*
 * Runs MX130CSI end to end against Mx1Station over a loopback TCP port reached through an "ipsps:"
 * port id. Each test starts a fresh station on a free port. A test opens one or more interfaces,
 * drives them, and often opens a second interface to check that it reads the same state back from
 * the station. Every interface created is recorded so that tearDown can close the ones still open.
 * Exceptions reported through onInternalException are collected and fail the test once it has
 * finished.
 */
package com.d2002.zimo.mx1_30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.ICommandStationInterfaceListener;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.messages.MessageException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Mx1Station;

/**
 * The jobs of the tester, run through MX130CSI against the stand-in station on loopback ("ipsps:").
 */
@SuppressWarnings("nls")
class MX130CSITest {
	private ServerSocket station;
	private final List<MX130CSI> csis = new ArrayList<>();
	private final List<Exception> internalErrors = new ArrayList<>();

	@BeforeEach
	void startStation() throws Exception {
		// Port 0 lets the station take any free port; open() reads that port back through
		// getLocalPort.
		station = Mx1Station.start(0);
	}

	@AfterEach
	void tearDown() throws Exception {
		// Checked before anything is closed, so an internal error raised during the test fails it
		// even when the test's own assertions passed.
		assertEquals(List.of(), internalErrors);
		for (MX130CSI csi : csis)
			if (csi.getState() != ECommandStationInterfaceState.CLOSED) csi.close();
		station.close();
	}

	private MX130CSI open() throws MessageException {
		MX130CSI csi = new MX130CSI();
		csis.add(csi);
		csi.getSettings().setSerialPortID("ipsps:127.0.0.1:" + station.getLocalPort());
		csi.open();
		// The listener is added only after open returns, so exceptions raised during open itself
		// are not collected here.
		csi.addListener(new ICommandStationInterfaceListener() {
			@Override
			public void onStateChange(ECommandStationInterfaceState state) {
			}

			@Override
			public void onInternalException(Exception e) {
				internalErrors.add(e);
			}
		});
		return csi;
	}

	@Test
	void openReadsTrackAndEquipment() throws Exception {
		MX130CSI csi = open();
		assertEquals(ECommandStationInterfaceState.OPEN, csi.getState());
		assertEquals(EDCCMode.NORMAL, csi.getDCCMode());
		String text = csi.getDescription(false);
		// The expected versions and date are those of the equipment answer that Mx1Station sends.
		assertTrue(text.contains("hardware version 1.2, software version 3.10b, boot version 1.4a, software date 2024-06-15"), text);
		assertTrue(csi.getDescription(true).startsWith("<b>"));
	}

	@Test
	void openThatGetsNoAnswerReleasesThePort() throws Exception {
		// This socket never answers. Its backlog of 1 lets the connection complete before accept
		// is called, so open must run into its own wait for a reply, throw MessageException and
		// return to CLOSED.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MX130CSI csi = new MX130CSI();
			csis.add(csi);
			csi.getSettings().setSerialPortID("ipsps:127.0.0.1:" + silent.getLocalPort());
			assertThrows(MessageException.class, csi::open);
			assertEquals(ECommandStationInterfaceState.CLOSED, csi.getState());
			// Reading until end of stream shows that the interface closed its end. The 2 s timeout
			// turns a link that is still open into a SocketTimeoutException instead of a hang.
			try (Socket link = silent.accept()) {
				link.setSoTimeout(2000);
				// the reset request, then the end of the link
				while (link.getInputStream().read() >= 0)
					;
			}
		}
	}

	@Test
	void speedAndFunctionsAreReloaded() throws Exception {
		MX130CSI csi = open();
		DCCSpeedAndDirection speed = DCCSpeedAndDirection.buildFromNumericValue(EDCCSpeedStepMode.STEP128, EDCCDirection.REVERSE, 100);
		// F0, F5 and F12 on: 1 + 32 + 4096 = 4129.
		int functions = 1 | 1 << 5 | 1 << 12;
		// 3 and 1234 cover a short and a long DCC address.
		for (String address : new String[] { "3", "1234" }) {
			DCCController controller = csi.createNewController(csi.toDCCAddress(address), "");
			assertEquals(EDCCControllerStatus.CONTROL, controller.getStatus());
			csi.setDCCSpeedAndDirection(controller, speed);
			csi.setDCCFunctionState(controller, functions, functions);
		}
		// A separate interface has to read speed and functions from the station, so matching
		// values show they were stored there.
		MX130CSI other = open();
		for (String address : new String[] { "3", "1234" }) {
			DCCController controller = other.createNewController(other.toDCCAddress(address), "");
			assertEquals(speed, other.getDCCSpeedAndDirection(controller));
			assertEquals(functions, other.getDCCFunctionState(controller));
		}
	}

	@Test
	void modeChangesReachTheTrack() throws Exception {
		MX130CSI csi = open();
		for (EDCCMode mode : new EDCCMode[] { EDCCMode.POWER_OFF, EDCCMode.EMERGENCY, EDCCMode.NORMAL }) {
			csi.setDCCMode(mode);
			// Each mode is read back through a newly opened interface, so it must come from the
			// station and not from csi.
			MX130CSI other = open();
			assertEquals(mode, other.getDCCMode());
		}
	}

	@Test
	void programmingOnMainIsReadBack() throws Exception {
		MX130CSI csi = open();
		DCCController controller = csi.createNewController(csi.toDCCAddress("1234"), "");
		// Writes 42 to CV 5 on address 1234 and reads it back; both calls take the same null and
		// 0xFF arguments.
		csi.setDCCConfigurationVariable(controller, null, 5, 42, 0xFF);
		assertEquals(42, csi.getDCCConfigurationVariable(controller, null, 5, 0xFF));
	}
}
