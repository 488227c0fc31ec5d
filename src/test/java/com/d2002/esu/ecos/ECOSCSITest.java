/*
 * Tests run ECOSCSI over TCP against an EcosStation started on the local host, checking open,
 * controller creation and deletion, control, speed, functions, power mode, station events and raw
 * sends. Events arrive on the interface's own threads, so mode changes and internal exceptions go
 * into blocking queues read with timeouts. Some tests open a second ECOSCSI on the same station to
 * read back what the first one wrote, or to see events it caused. The teardown closes every
 * interface opened, then the station.
 */
package com.d2002.esu.ecos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCListenerAdapter;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Misc;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.EcosStation;

/**
 * The tester's jobs run through ECOSCSI against the stand-in station on 127.0.0.1:15471 (the port
 * ECOSCSI always uses). The station holds Loco 3 (id 1000) and Loco 1234 (id 1001, held by its own
 * throttle).
 */
@SuppressWarnings("nls")
class ECOSCSITest {
	private EcosStation station;
	private final List<ECOSCSI> csis = new ArrayList<>();
	private final BlockingQueue<EDCCMode> modes = new LinkedBlockingQueue<>();
	private final BlockingQueue<Exception> exceptions = new LinkedBlockingQueue<>();

	@AfterEach
	void tearDown() throws Exception {
		// The station is closed in finally so that a failing interface close cannot leave the port
		// bound for the next test.
		try {
			for (ECOSCSI csi : csis)
				if (csi.getState() != ECommandStationInterfaceState.CLOSED) csi.close();
		} finally {
			if (station != null) station.close();
		}
	}

	private ECOSCSI open() throws MessageException {
		ECOSCSI csi = new ECOSCSI();
		// The interface is recorded before open() is called, so a failed open can still be
		// inspected as csis.get(0) and reached by the teardown.
		csis.add(csi);
		csi.addListener(new DCCListenerAdapter() {
			@Override
			public void onDCCModeChange(EDCCMode mode) {
				// NORMAL is queued during open, so tests reading later modes either poll it first
				// or clear the queue.
				modes.add(mode);
			}

			@Override
			public void onInternalException(Exception e) {
				// Internal exceptions are collected rather than thrown: rawSendReachesTheStation
				// expects one, deleteReachesTheOtherTester expects none.
				exceptions.add(e);
			}
		});
		csi.getSettings().setEcosHost("127.0.0.1");
		csi.open();
		return csi;
	}

	private ECOSCSI start() throws Exception {
		// The station must be listening before open() connects, or open fails as in
		// stoppedStationFailsOpen.
		station = EcosStation.start(15471);
		return open();
	}

	/**
	 * Linear search by controller id over the current list; null when absent, which
	 * deleteReachesTheOtherTester polls for.
	 */
	private static DCCController controller(ECOSCSI csi, int id) {
		for (DCCController c : csi.getControllers())
			if (c.getControllerID().toInt() == id) return c;
		return null;
	}

	@Test
	void openShowsVersionsModeAndControllers() throws Exception {
		ECOSCSI csi = start();
		assertEquals(ECommandStationInterfaceState.OPEN, csi.getState());
		assertEquals("Protocol: Ecos2, Protocol Version:0.2, Application Version:3.0.1, Hardware Version:1.3", csi.getDescription(false));
		assertEquals(EDCCMode.NORMAL, modes.poll(2, TimeUnit.SECONDS));
		assertEquals(2, csi.getControllers().length);
		DCCController loco3 = controller(csi, 1000), loco1234 = controller(csi, 1001);
		assertEquals(EDCCControllerStatus.OUTOFCONTROL, loco3.getStatus());
		assertEquals("Loco 3", csi.getDCCName(loco3));
		assertEquals("3", csi.toGUIAddress(csi.getDCCAddress(loco3)));
		assertEquals("Loco 1234", csi.getDCCName(loco1234));
		assertEquals("1234", csi.toGUIAddress(csi.getDCCAddress(loco1234)));
		assertEquals(EDCCSpeedStepMode.STEP128, csi.getDCCSpeedAndDirection(loco1234).getMode());
	}

	@Test
	void stoppedStationFailsOpen() throws Exception {
		// No station was started here, so the connection is refused and open must fail, leaving
		// the interface CLOSED.
		assertThrows(MessageException.class, this::open);
		assertEquals(ECommandStationInterfaceState.CLOSED, csis.get(0).getState());
	}

	/** A station that takes the connection but never answers: open fails and closes the connection. */
	@Test
	void silentStationFailsOpenAndCloses() throws Exception {
		// A plain socket on the loopback port accepts the connection at socket level but never
		// writes, so open has to fail on waiting for a reply rather than on connecting.
		try (ServerSocket silent = new ServerSocket(15471, 5, InetAddress.getLoopbackAddress())) {
			assertThrows(MessageException.class, this::open);
			assertEquals(ECommandStationInterfaceState.CLOSED, csis.get(0).getState());
		}
	}

	/** An error reply whose END text has spaces raises its code. */
	@Test
	void errorReplyWithSpacesRaises() {
		ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.request, 1001, "control");
		int[] reply = Misc.byte2Int("<REPLY request(1001,control)>\r\n<END 25 (NERROR_NOCONTROL at 13)>\r\n".getBytes());
		// Parsing alone is tested: the reply is built from text with no connection, and the code
		// from the END line must come back as the error code.
		ECOSException e = assertThrows(ECOSException.class, () -> new ECOSAnswer().unmarshall(cmd, reply));
		assertEquals(25, e.getErrorCode());
	}

	/** New: create, then name and address are set and read back from the station. */
	@Test
	void newControllerGetsNameAndAddress() throws Exception {
		ECOSCSI csi = start();
		DCCController created = csi.createNewController(csi.toDCCAddress("1234"), "BR 218-3");
		// The station gives the new locomotive the next id after 1000 and 1001.
		assertEquals(1002, created.getControllerID().toInt());
		assertEquals(EDCCControllerStatus.CONTROL, created.getStatus());
		// A second interface loads its controllers from the station, so the name and address it
		// reads show they were really stored there.
		ECOSCSI other = open();
		DCCController reloaded = controller(other, 1002);
		assertEquals("BR 218-3", other.getDCCName(reloaded));
		assertEquals("1234", other.toGUIAddress(other.getDCCAddress(reloaded)));
	}

	/** New after the station has gone: the create gets no answer and the controller is NOTFOUND. */
	@Test
	void newControllerWithoutAnswerIsNotFound() throws Exception {
		ECOSCSI csi = start();
		station.close();
		// Waits at most 40 × 50 ms = 2 s for the interface to notice the closed connection before
		// creating; the create then returns a NOTFOUND controller rather than throwing.
		for (int i = 0; i < 40 && csi.getState() != ECommandStationInterfaceState.CLOSED; i++) Thread.sleep(50);
		assertEquals(EDCCControllerStatus.NOTFOUND, csi.createNewController(csi.toDCCAddress("3"), "Shunter 7").getStatus());
	}

	/** Delete on one tester: the other gets the station's delete event and drops the controller without a request of its own. */
	@Test
	void deleteReachesTheOtherTester() throws Exception {
		ECOSCSI csi = start();
		ECOSCSI other = open();
		// The other interface's controller object is kept before the delete, because afterwards
		// the lookup returns null and only this reference can show the DELETED status.
		DCCController seen = controller(other, 1000);
		csi.deleteController(controller(csi, 1000));
		for (int i = 0; i < 40 && controller(other, 1000) != null; i++) Thread.sleep(50);
		assertEquals(EDCCControllerStatus.DELETED, seen.getStatus());
		// No internal exception within one second shows the other interface handled the delete
		// event without sending a request of its own for the deleted locomotive.
		assertEquals(null, exceptions.poll(1, TimeUnit.SECONDS));
	}

	/** Control without force fails on a held locomotive; speed, direction, step mode and functions reach the station. */
	@Test
	void controlSpeedAndFunctionsRoundTrip() throws Exception {
		ECOSCSI csi = start();
		DCCController loco = controller(csi, 1001);
		// Id 1001 is held by its throttle, so an unforced request returns false and a forced one
		// takes control.
		assertFalse(csi.requestControl(loco, false));
		assertTrue(csi.requestControl(loco, true));
		csi.setDCCSpeedAndDirection(loco, DCCSpeedAndDirection.buildFromNumericValue(EDCCSpeedStepMode.STEP28, EDCCDirection.REVERSE, 10));
		// Functions 0, 3 and 12 are set, 1 + 8 + 4096 = 4105, under mask 0x1FFF, which covers bits
		// 0 to 12.
		int functions = 1 | 1 << 3 | 1 << 12;
		csi.setDCCFunctionState(loco, functions, 0x1FFF);

		ECOSCSI other = open();
		DCCController reloaded = controller(other, 1001);
		DCCSpeedAndDirection speed = other.getDCCSpeedAndDirection(reloaded);
		assertEquals(EDCCSpeedStepMode.STEP28, speed.getMode());
		assertEquals(EDCCDirection.REVERSE, speed.getDirection());
		assertEquals(10, speed.getNumericValue());
		assertEquals(functions, other.getDCCFunctionState(reloaded));

		csi.setDCCSpeedAndDirection(loco, DCCSpeedAndDirection.buildEmergencyStop(EDCCSpeedStepMode.STEP28, EDCCDirection.REVERSE));
		// The reloaded controller keeps the values it read earlier until loadDCCData reads the
		// station again, after which the emergency stop shows as speed 0.
		other.loadDCCData(reloaded);
		assertEquals(0, other.getDCCSpeedAndDirection(reloaded).getNumericValue());
	}

	@Test
	void modeChangeReachesTheStation() throws Exception {
		ECOSCSI csi = start();
		csi.setDCCMode(EDCCMode.POWER_OFF);
		assertEquals(EDCCMode.POWER_OFF, csi.getDCCMode());
		csi.setDCCMode(EDCCMode.NORMAL);
		assertEquals(EDCCMode.NORMAL, csi.getDCCMode());
		// Power off and normal reach the station, while EMERGENCY is refused as not supported by
		// this interface.
		assertThrows(ExDCCFunctionNotSupported.class, () -> csi.setDCCMode(EDCCMode.EMERGENCY));
	}

	@Test
	void statusEventMovesTheMode() throws Exception {
		start();
		assertEquals(EDCCMode.NORMAL, modes.poll(2, TimeUnit.SECONDS));
		// The station pushes a status event with no request from the interface, and each change
		// must arrive as a mode change within two seconds.
		station.setStatus(false);
		assertEquals(EDCCMode.POWER_OFF, modes.poll(2, TimeUnit.SECONDS));
		station.setStatus(true);
		assertEquals(EDCCMode.NORMAL, modes.poll(2, TimeUnit.SECONDS));
	}

	/** Send: the typed line goes to the station; its reply, matching no request, is reported. */
	@Test
	void rawSendReachesTheStation() throws Exception {
		ECOSCSI csi = start();
		// Clearing drops the NORMAL queued during open, so the next mode polled comes from the raw
		// command.
		modes.clear();
		csi.sendRawInformationToHardware("set(1,stop)");
		assertEquals(EDCCMode.POWER_OFF, modes.poll(2, TimeUnit.SECONDS));
		Exception reply = exceptions.poll(2, TimeUnit.SECONDS);
		// The station's reply to the raw line matches no request, so it is reported as an internal
		// exception whose message holds the reply text; the message is passed to the assert so a
		// failure shows it.
		assertTrue(reply.getMessage().contains("<REPLY set(1,stop)>"), reply.getMessage());
	}
}
