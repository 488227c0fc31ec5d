/*
 * Drives a command station over a serial port. Opening resets the station, starts its serial info
 * feed, reads the track power state and equipment details, and may start a thread that shows the
 * interface name on the station display. Every outgoing message goes through a private sendMessage
 * that wraps the batch in a message sequence, keeps a minimum delay between sends, resends once
 * after a negative acknowledgement and waits for level-2 answers. encode and decode turn payloads
 * into SOH SOH … EOT frames with DLE escaping and a CRC-8 or CRC-16 check, and decode answers bad
 * frames with a negative acknowledgement. The DCC mode, the last send time and the sequence
 * counter are instance state shared by these paths.
 */
package com.d2002.zimo.mx1_30;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.connector.SerialPortConnector;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerID;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCOperation;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.AbstractMessageSequence;
import com.d2002.commandstationinterface.messages.EMessageTransmissionMode;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.misc.Classes;
import com.d2002.misc.Misc;
import com.d2002.misc.Stack;
import com.d2002.zimo.mx1_30.basics.MX130Acknowledgement;
import com.d2002.zimo.mx1_30.basics.MX130NegativeAcknowledgement;
import com.d2002.zimo.mx1_30.basics.MX130RequestMessageWithL2Answer;
import com.d2002.zimo.mx1_30.incoming.answer.level1.MX130CommandStationEquipmentQueryAnswer;
import com.d2002.zimo.mx1_30.incoming.unrequested.MX130ResetFromCommandStation;
import com.d2002.zimo.mx1_30.outgoing.request.MX130CommandStationEquipmentQuery;
import com.d2002.zimo.mx1_30.outgoing.request.MX130DisplayControlCommandStationRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130InvertFunctionsBitsRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130LocoControlRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130QueryLocoMemoryRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130ReadDecoderCV;
import com.d2002.zimo.mx1_30.outgoing.request.MX130ResetFromPC;
import com.d2002.zimo.mx1_30.outgoing.request.MX130SerialInfoRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130SerialInfoRequest.EMX1SerialInfoAction;
import com.d2002.zimo.mx1_30.outgoing.request.MX130SerialInfoRequest.EMX1SerialInfoTool;
import com.d2002.zimo.mx1_30.outgoing.request.MX130SetDecoderCV;
import com.d2002.zimo.mx1_30.outgoing.request.MX130TrackControlRequest;
import com.d2002.zimo.mx1_30.outgoing.request.MX130TrackControlRequest.EMX1TrackConditionAction;
import com.other.CrcGeneric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.SwingWorker;

public class MX130CSI extends AbstractCommandStationInterfaceDCC<MX130CSISettings> {
	/**
	 * Each frame starts with two SOH and ends with one EOT; ESC is only the XOR mask applied to
	 * the byte after a DLE and is never sent on its own.
	 */
	private static final int SOH				= 0x01, // Start Of Header for MX1
		EOT			= 0x17, // End of message transmission for MX1
		DLE			= 0x10, // Escape for MX1
		ESC			= 0x20; // Escape character sequence for MX1

	static {
		// Runs once when the class loads, registering the display name.
		Classes.registerDisplayClassName(Messages.MX130CSI_DisplayName);
	}

	/**
	 * Both flags are constants: every loco command asks to override signal speed, and
	 * loadDCCDataImpl always queries the station's loco memory.
	 */
	private static final boolean
			SIGNALSPEEDOVERRIDE = true,
			FORCERELOAD			= true;

	/**
	 * Shared by all instances and reset before each use in encode and decode; neither applies a
	 * final XOR.
	 */
	private static final CrcGeneric
			crc8 = CrcGeneric.createCrcGeneric(8, 0x31L, 0xFFL, true, true, 0x00L),
			crc16 = CrcGeneric.createCrcGeneric(16, 0x1021L, 0xFFFFL, false, false, 0x0000L);

	/**
	 * Last known DCC mode; null until uploadInitialStates or getDCCModeImpl sets it.
	 */
	private transient EDCCMode							mode					= null;
	/**
	 * Wall-clock time in ms of the last send attempt, used to space messages by the configured
	 * inter-message delay.
	 */
	private transient long								lastMessageTimeStamp	= 0;
	/**
	 * Non-null while the display loop runs; closeImpl uses it to stop the loop and blank the
	 * display.
	 */
	private transient Thread							displayThread			= null;
	/**
	 * Counter behind getNewSequenceID; 0 means none used since start or since a station reset.
	 */
	private transient int								lastUsedSequenceID		= 0;
	/**
	 * Equipment query answer; getDescription adds its details only when this is set.
	 */
	private transient MX130CommandStationEquipmentQueryAnswer description = null;

	/**
	 * Asks the station for its equipment data, only while open; failures are reported, not thrown,
	 * so opening goes on without a description.
	 */
	private void uploadDescription() {
		if (getState().equals(ECommandStationInterfaceState.OPEN))
			try {
				MX130CommandStationEquipmentQuery req = new MX130CommandStationEquipmentQuery();

				sendMessage(req);
				description = req.getAnswer();
			} catch (Exception e) {
				notifyOnInternalException(e);
			}
	}

	/**
	 * Builds a text or HTML description from port and baud rate, then, if an equipment answer was
	 * stored, appends its versions, switch positions in binary, memory sizes, CAN address and
	 * device ID.
	 */
	public String getDescription(boolean html) {
		String description = String.format(
				html ? Messages.MX130CSI_DescriptionHTML1 : Messages.MX130CSI_DescriptionTXT1,
				getSettings().getSerialPortID(), getSettings().getSerialBaudRate());

		if (this.description != null)
			description += String.format(
					html ? Messages.MX130CSI_DescriptionHTML2 : Messages.MX130CSI_DescriptionTXT2,
					this.description.getHwVersion(), this.description.getSwVersion(), this.description.getBootVersion(),
					this.description.getDateOfSwVersion(), Integer.toBinaryString(this.description.getSwitchesPostion()),
					this.description.getROMSize(), this.description.getRAMSize(),
					this.description.getCANAddress(),
					this.description.getDeviceID());

		return description;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Class<? extends JPanelSettings>[] getPanelSettingsClasses() {
		return new Class[]{
			JPanelSettingsSPP.class,
			JPanelSettingsMX130.class
		};
	}

	/**
	 * Queries the track state while open and derives the mode: power off wins, otherwise a station
	 * that is not broadcasting counts as EMERGENCY, else NORMAL. Listeners are told the result
	 * even when it did not change.
	 */
	private void uploadInitialStates() throws MessageException {
		if (getState().equals(ECommandStationInterfaceState.OPEN)) {
			MX130TrackControlRequest req = new MX130TrackControlRequest();

			req.setCondition(EMX1TrackConditionAction.QUERY);
			sendMessage(req);
			if (req.getAnswer().isPowerOff())
				mode = EDCCMode.POWER_OFF;
			else if (!req.getAnswer().isBroadcasting())
				mode = EDCCMode.EMERGENCY;
			else
				mode = EDCCMode.NORMAL;

			notifyOnDCCModeChange(mode);
		}
	}

	/**
	 * Shutdown steps report failures instead of throwing, so the state is still set CLOSED and the
	 * connector closed whatever the station answers.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void closeImpl() {
		try {
			if (displayThread != null) {
				displayThread.stop();
				// Sending an empty text after stopping the loop clears what the loop left on the
				// station display.
				MX130DisplayControlCommandStationRequest res = new MX130DisplayControlCommandStationRequest("");
				sendMessage(res);
			}

			// Stops the serial info feed that openImpl started.
			MX130SerialInfoRequest reqsi = new MX130SerialInfoRequest();
			reqsi.setAction(EMX1SerialInfoAction.STOP);
			reqsi.setTool(EMX1SerialInfoTool.DEFAULT);
			sendMessage(reqsi);
		} catch (Exception e) {
			notifyOnInternalException(e);
		}
         setState(ECommandStationInterfaceState.CLOSED);
         getConnector().close();
	}

	@Override
	protected void openImpl() throws MessageException {
		try {
			// Missing settings get defaults (2000 ms open timeout, first serial port found, 9600
			// baud) written back into the settings before connecting.
			if (getSettings().getSerialPortOpenTimeout() <= 0)
				getSettings().setSerialPortOpenTimeout(2000);
			if (getSettings().getSerialPortID() == null)
				getSettings().setSerialPortID(getSerialPortList()[0]);
			if (getSettings().getSerialBaudRate() <= 0)
				getSettings().setSerialBaudRate(9600);
			startMessenger(new SerialPortConnector(this, getSettings().getSerialPortID(), getSettings().getSerialBaudRate(), getSettings().getSerialPortOpenTimeout()), EMessageTransmissionMode.binary, 64, 40);
			// State must be OPEN before the steps below, since uploadInitialStates and
			// uploadDescription do nothing otherwise.
			setState(ECommandStationInterfaceState.OPEN);

			// Order: reset, start the serial info feed, read the track state; the mode read there
			// decides whether the equipment query is sent.
			MX130ResetFromPC request = new MX130ResetFromPC();
			sendMessage(request);

			MX130SerialInfoRequest reqsi = new MX130SerialInfoRequest();
			reqsi.setAction(EMX1SerialInfoAction.START);
			reqsi.setTool(EMX1SerialInfoTool.DEFAULT);
			sendMessage(reqsi);

			uploadInitialStates();
			if (!mode.equals(EDCCMode.SERVICE))
				uploadDescription();

			// The loop shows the name for about one second, sends a null text, waits about four
			// seconds and repeats until a send fails or the thread is stopped; on failure it
			// reports and clears displayThread, so closeImpl skips it.
			if (getSettings().isDisplayInformationOnCommandStation()) {
				displayThread = new Thread(new Runnable() {
					public void run() {
						try {
							while (true) {
								MX130DisplayControlCommandStationRequest res = new MX130DisplayControlCommandStationRequest(getName());
								sendMessage(res);
								Misc.waitAtLeast(1000);
								res = new MX130DisplayControlCommandStationRequest(null);
								sendMessage(res);
								Misc.waitAtLeast(4000);
							}
						} catch (Exception e) {
							notifyOnInternalException(e);
							displayThread = null;
						}
					}
				});

				displayThread.start();
			}
		} catch (MessageException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new MessageException(e);
		}
	}

	@Override
	public long getSupportedDCCModes() {
		return EDCCMode.getCode(EDCCMode.NORMAL, EDCCMode.EMERGENCY, EDCCMode.POWER_OFF, EDCCMode.SERVICE);
	}

	@Override
	public long getSupportedDCCOperations() {
		return EDCCOperation.getCode(EDCCOperation.addressChange, EDCCOperation.speedAndDirectionMF7, EDCCOperation.speedAndDirectionMF14, EDCCOperation.functionMF7, EDCCOperation.functionMF14,
				EDCCOperation.readCVDirectMode, EDCCOperation.readCVPageMode, EDCCOperation.readCVRegisterMode,
				EDCCOperation.writeCVDirectMode, EDCCOperation.writeCVPageMode, EDCCOperation.writeCVRegisterMode, EDCCOperation.writeCVOnMainTrack);
	}

	/**
	 * Normal messages pass runFirst false to the sequence runner; sendImportantMessage passes
	 * true.
	 */
	@Override
	public void sendMessage(final AbstractMessageOutgoing... messages) throws MessageException {
		sendMessage(false, messages);
	}

	@Override
	public void sendImportantMessage(final AbstractMessageOutgoing... messages) throws MessageException {
		sendMessage(true, messages);
	}

	/**
	 * Runs the messages in array order inside one sequence named after the interface and the
	 * current nanosecond time.
	 */
	private void sendMessage(final boolean runFirst, final AbstractMessageOutgoing... messages) throws MessageException {
		AbstractMessageSequence sequencer = new AbstractMessageSequence(getName() + " " + System.nanoTime()) {
			@Override
			protected void runSequence() throws MessageException {
				for (AbstractMessageOutgoing message : messages) {
					// Remaining part of the inter-message delay, e.g. last send at 1000 ms, delay
					// 50, now 1030 gives a 20 ms wait, while now 1060 gives -10 and no wait.
					long waitDelay = lastMessageTimeStamp + getSettings().getInterMessageDelay() - System.currentTimeMillis();

					if (waitDelay > 0) {
						System.out.println("MX>Wait before sending next message: " + waitDelay);
						Misc.waitTimeout(waitDelay);
					} else
						System.out.println("MX>No Wait before sending next message");

					// A negative acknowledgement leads to exactly one resend after allowing
					// retransmission; a second failure propagates. The timestamp is set in
					// finally, so a failed send still spaces the next one.
					try {//manage automatic sending of message again if first was failed
						super.sendMessage(message);
					} catch (MX130NegativeAcknowledgementException e) {
						notifyOnInternalException(new MessageException("Retransmitting message: " + message));
						message.allowRetransmission();
						super.sendMessage(message);
					} catch (MessageException e) {
						throw e;
					} finally {
						lastMessageTimeStamp = System.currentTimeMillis();
					}

					// Messages that expect a level-2 answer hold the sequence until it arrives, so
					// the next message waits for it.
					if (message instanceof MX130RequestMessageWithL2Answer) {
						MX130RequestMessageWithL2Answer messageL2 = (MX130RequestMessageWithL2Answer) message;

						messageL2.waitForL2Answer(this);
					}
				}
			}
		};
		sequencer.run(this, runFirst);
	}

	/**
	 * Returns the unescaped payload of the first complete frame on the stack, CRC bytes included,
	 * or null when no full valid frame is there. Bytes before the frame are popped, and a complete
	 * frame is popped whether valid or not.
	 */
	public int[] decode(Stack stack) throws Exception {
		boolean					escapeNext		= false;
		int									indexSrc		= 0,
		indexDst		= 0,
		messageLength	,
			i;
		int[] content;

		content = stack.getContent();
		// The smallest frame accepted is SOH SOH, two payload bytes and EOT, five bytes; shorter
		// stacks wait for more input.
		if (content.length < 5)
			return null;
		// drop everything before the first SOH SOH pair
		for (i = 0; i < content.length - 1; i++) {
			if (content[i] == SOH && content[i + 1] == SOH) {
				if (i > 0)
					notifyOnInternalException(new Exception("Skip bytes:" + Misc.byteArrayToString(stack.pop(i))));
				break;
			}
		}

		// No SOH pair found: all but the last byte are dropped, keeping it because it may be the
		// first SOH of a frame still arriving.
		if (i == content.length - 1) {
			notifyOnInternalException(new Exception("Skip bytes:" + Misc.byteArrayToString(stack.pop(i))));
			return null;
		}

		// Re-read after popping, so indexes 0 and 1 hold the SOH pair and scanning starts at 2.
		content = stack.getContent();
		messageLength = content.length;
		// Sized to the whole stack as an upper bound, since unescaping only removes bytes.
		int[] frame = new int[messageLength];
		CrcGeneric crc;

		for (indexSrc = 2; indexSrc < content.length; indexSrc++) {
			if (content[indexSrc] == EOT) {
				// Pops up to and including EOT, so on every return below the stack starts at the
				// next frame.
				int[] rawFrame = stack.pop(indexSrc + 1);

				if (escapeNext) {
					notifyOnInternalException(new Exception("Message ended by DLE (escape) :" + Misc.byteArrayToString(rawFrame)));
					sendNegativeAcknowledgement();
					return null;
				}

				// Fewer than two payload bytes cannot hold a data byte plus a CRC.
				if (indexDst < 2) {
					notifyOnInternalException(new Exception("Message too short :" + Misc.byteArrayToString(rawFrame)));
					sendNegativeAcknowledgement();
					return null;
				}

				frame = Arrays.copyOf(frame, indexDst);

				// This length includes the CRC: 15 data bytes plus CRC-8 give 16 and use crc8,
				// while 16 data bytes plus CRC-16 give 18, matching encode's switch at more than
				// 15 data bytes.
				crc = crc8;
				if (frame.length > 16)
					crc = crc16;

				// With no final XOR, running the CRC over the data and its received CRC yields
				// zero for an intact frame.
				crc.reset();
				crc.update(frame);
				if (crc.getValue() != 0) {
					notifyOnInternalException(new Exception("Invalid frame CRC :" + Misc.byteArrayToString(frame)));
					sendNegativeAcknowledgement();
					return null;
				}

				System.out.print("MX>    -extract message: ");
				for (i = 0; i < frame.length; i++) {
					System.out.print(Integer.toHexString(frame[i] & 0xFF) + ".");
				}
				System.out.println();

				return frame;
			} else if (content[indexSrc] == DLE)//escape begin
				escapeNext = true;
			else if (escapeNext) { //escape end
				// Second byte of an escape pair; XOR with 0x20 undoes putEscaped, e.g. 0x30 yields
				// 0x10.
				frame[indexDst++] = content[indexSrc] ^ ESC;
				escapeNext = false;
			} else
				frame[indexDst++] = content[indexSrc];
		}

		// No EOT yet: nothing is popped, so the same bytes are scanned again once more arrive.
		return null;
	}

	@Override
	public int[] encode(int[] bytes) throws Exception {
		// Worst case is two SOH, every data byte escaped, both CRC bytes escaped (four) and EOT,
		// hence length*2+7.
		int[] encodedBytes = new int[bytes.length * 2 + 7];
		int index = 0;
		CrcGeneric crc;

		crc = crc8;
		// Payloads longer than 15 bytes take CRC-16; the CRC covers the unescaped bytes only.
		if (bytes.length > 15)
			crc = crc16;
		crc.reset();

		encodedBytes[index++] = SOH;
		encodedBytes[index++] = SOH;

		for (int byteValue : bytes) { //manage escapes & crc update
			index = putEscaped(encodedBytes, index, byteValue);

			crc.update(byteValue);
		}

		// The CRC-16 goes out high byte first, which the decode check relies on; CRC bytes are
		// escaped like the data.
		for (int shift = bytes.length > 15 ? 8 : 0; shift >= 0; shift -= 8)
			index = putEscaped(encodedBytes, index, (int) (crc.getValue() >> shift) & 0xFF);

		encodedBytes[index++] = EOT;

		// Trims the worst-case buffer to the bytes written.
		return Arrays.copyOf(encodedBytes, index);
	}

	/**
	 * Puts one byte of a frame at index. SOH, EOT and DLE are sent as DLE plus the byte XOR 0x20,
	 * e.g. 0x17 becomes 0x10 0x37, so a bare EOT on the line can only mean end of frame.
	 * 
	 * @return the index after the byte put
	 */
	private static int putEscaped(int[] frame, int index, int byteValue) {
		if (byteValue == SOH || byteValue == EOT || byteValue == DLE) {
			frame[index++] = DLE;
			frame[index++] = byteValue ^ ESC;
		} else
			frame[index++] = byteValue;
		return index;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses() {
		return new Class[]{
					MX130ResetFromCommandStation.class
				};
	}

	@Override
	public void processUnrequestedMessage(AbstractMessageIncoming msg) {
		try {
			if (msg.getClass().equals(MX130ResetFromCommandStation.class)) {
				MX130ResetFromCommandStation msgReset = (MX130ResetFromCommandStation) msg;
				lastUsedSequenceID = 0;
				MX130Acknowledgement ack = new MX130Acknowledgement(msgReset, null);
				sendMessage(ack);
			}

		} catch (Exception e) {
			notifyOnInternalException(e);
		}
	}

	@Override
	public EDCCMode getDCCModeImpl() {
		// Before any state is read the mode defaults to POWER_OFF, and that default is stored.
		if (mode == null)
			mode = EDCCMode.POWER_OFF;

		return mode;
	}

	@Override
	public void setDCCModeImpl(EDCCMode mode) throws ExDCCFunctionNotSupported, MessageException {
		// Sends the track command for the target mode, then stores and announces it; asking for
		// the current mode sends nothing. SERVICE throws before the stored mode changes.
		if (this.mode.equals(mode))
			return;

		switch (mode) {
			case POWER_OFF:
				MX130TrackControlRequest reqOff = new MX130TrackControlRequest();

				reqOff.setCondition(EMX1TrackConditionAction.VOLTAGEOFF);
				sendMessage(reqOff);
				break;
			case NORMAL:
				MX130TrackControlRequest reqOn = new MX130TrackControlRequest();

				reqOn.setCondition(EMX1TrackConditionAction.NORMAL);
				sendMessage(reqOn);
				break;
			case EMERGENCY:
				MX130TrackControlRequest reqE = new MX130TrackControlRequest();

				reqE.setCondition(EMX1TrackConditionAction.STOPBROADCAST);
				sendMessage(reqE);
				break;
			case SERVICE:
				throw new ExDCCFunctionNotSupported("set mode = service not yet implemented");
		}
		this.mode = mode;

		notifyOnDCCModeChange(mode);
	}

	@Override
	protected DCCController createNewControllerImpl(DCCAddress address, String name) {
		// New controllers are created with status NOTSUPPORTED; nothing is sent to the station.
		return newControllerInstance(address, EDCCControllerStatus.NOTSUPPORTED);
	}

	@Override
	protected void deleteControllerImpl(DCCController controller) throws ExDCCFunctionNotSupported, MessageException {
		throw new ExDCCFunctionNotSupported("deleteControllerImpl");
	}

	@Override
	protected DCCController restoreControllerImpl(DCCControllerID controllerID) {
		// A controller whose address converts to a GUI address is restored as OFFLINE, any other
		// as NOTSUPPORTED; listeners get its address either way.
		EDCCControllerStatus status = EDCCControllerStatus.OFFLINE;
		try {
			toGUIAddress(controllerID.toDCCAddress());
		} catch (Exception e) {
			status = EDCCControllerStatus.NOTSUPPORTED;
		}
		DCCController controller = newControllerInstance(controllerID, status);
		notifyOnDCCAddressChange(controller, controllerID.toDCCAddress());

		return controller;
	}

	@Override
	protected boolean requestControlImpl(DCCController controller, boolean force) throws ExDCCFunctionNotSupported, MessageException {
		// Control is granted without asking the station.
		return true;
	}

	@Override
	public String toGUIAddress(DCCAddress address) throws ExAddressNotSupported {
		return Integer.toString(MX130Helper.convertLocomotiveAddress(address));
	}

	@Override
	public DCCAddress toDCCAddress(String address) throws ExAddressNotSupported {
		// Integer.valueOf throws NumberFormatException for non-numeric text before MX130Helper is
		// reached.
		return MX130Helper.convertLocomotiveAddress(Integer.valueOf(address));
	}

	@Override
	protected void setDCCNameImpl(DCCController controller, String name) throws MessageException {
		throw new ExDCCFunctionNotSupported("setDCCNameImpl");
	}

	@Override
	protected void setDCCAddressImpl(DCCController controller, DCCAddress address) throws ExAddressNotSupported, ExDCCFunctionNotSupported, MessageException {
		// Only the local controller ID changes; no message goes to the station.
		changeControllerIDIdentifier(controller.getControllerID(), address);
	}

	@Override
	public int sendRawInformationToHardware(String packet) throws ExDCCFunctionNotSupported, MessageException {
		throw new ExDCCFunctionNotSupported("sendRawInformationToHardware");
	}

	@Override
	public void loadDCCDataImpl(DCCController controller) throws MessageException {
		// Reads speed, direction and functions from the station's loco memory and passes them on;
		// the 0xFFFFFF mask marks all 24 function bits as updated.
		if (FORCERELOAD) {
			MX130QueryLocoMemoryRequest req = new MX130QueryLocoMemoryRequest();
			req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
			sendMessage(req);

			notifyOnDCCSpeedAndDirectionChange(controller, req.getAnswer().getDCCSpeedAndDirection());
			notifyOnDCCFunctionStateChange(controller, req.getAnswer().getFunction(), 0xFFFFFF);
		}
	}

	@Override
	public void setDCCSpeedAndDirectionImpl(DCCController controller, DCCSpeedAndDirection speedAndDirection) throws ExDCCFunctionNotSupported, MessageException {
		// The current local function state goes along with the speed, so the station keeps the
		// functions as they are; only MF7 and MF14 addresses are accepted.
		switch (controller.getControllerID().toDCCAddress().getAddressType()) {
			case MF7:
			case MF14:
				MX130LocoControlRequest req = new MX130LocoControlRequest();
				req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
				req.setSpeedAndDirection(speedAndDirection);
				req.setFunction(getDCCFunctionStateLocal(controller));
				req.setOverrideSignalSpeed(SIGNALSPEEDOVERRIDE);

				sendMessage(req);
				break;
			default:
				throw new ExDCCFunctionNotSupported("setDCCSpeedAndDirection for accessory decoder");
		}
	}

	@Override
	public void setDCCFunctionStateImpl(DCCController controller, int functions, int mask) throws ExDCCFunctionNotSupported, MessageException {
		switch (controller.getControllerID().toDCCAddress().getAddressType()) {
			case MF7:
			case MF14:
				MX130InvertFunctionsBitsRequest req = new MX130InvertFunctionsBitsRequest();
				req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
				// Combines the locally known function state with the requested bits under mask
				// using Misc.ModifiyBits, and sends the full result.
				functions = Misc.ModifiyBits(getDCCFunctionStateLocal(controller), functions, mask);
				req.setFunction(functions);
				req.setOverrideSignalSpeed(SIGNALSPEEDOVERRIDE);
				sendMessage(req);
				break;
			case BA9:
			case EA11:
				throw new ExDCCFunctionNotSupported("setDCCFunctionState for accessory decoder");
		}
	}

	@Override
	public void setDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int value, int mask) throws ExDCCFunctionNotSupported, MessageException {
		// Only whole-byte writes (mask 0xFF) are sent, each repeated getPomIteration times, e.g. a
		// setting of 3 sends three identical requests; other masks throw.
		if (mask == 0xFF) {
			for (int t = 0; t < getSettings().getPomIteration(); t++) {
				MX130SetDecoderCV req = new MX130SetDecoderCV();
				req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
				req.setCVIndex(CV);
				req.setCVValue(value);
				sendMessage(req);
			}
		} else
			throw new ExDCCFunctionNotSupported("setDCCConfigurationVariable update");
	}

	@Override
	protected int getDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int mask) throws ExDCCFunctionNotSupported, MessageException {
		// Only whole-byte reads are supported; the value comes from the level-2 answer of the
		// request.
		if (mask == 0xFF) {
			MX130ReadDecoderCV req = new MX130ReadDecoderCV();
			req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
			req.setCVIndex(CV);
			sendMessage(req);
			return req.getL2Answer().getCVValue();
		} else
			throw new ExDCCFunctionNotSupported("setDCCConfigurationVariable update");
	}

	/**
	 * Returns 1 to 255 in turn; after 255 it reports an overflow and returns 0, so the next call
	 * returns 1 again.
	 */
	public int getNewSequenceID() {
		if (lastUsedSequenceID == 0xFF) {
			lastUsedSequenceID = 0;
			notifyOnInternalException(new MessageException("Sequence ID overflow"));
		} else
			lastUsedSequenceID++;
		return lastUsedSequenceID;
	}

	/**
	 * Lists the names of serial ports known to javax.comm in enumeration order; openImpl takes the
	 * first when no port is set.
	 */
	public String[] getSerialPortList() {
		ArrayList<String>		serialPortNameList	= new ArrayList<String>();
		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier>		portListEnum		= CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier		portId				= null;

		while (portListEnum.hasMoreElements()) {
			portId = portListEnum.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				serialPortNameList.add(portId.getName());
		}

		return serialPortNameList.toArray(new String[0]);
	}

	/**
	 * Sends the negative acknowledgement as an important message on a background worker, so decode
	 * returns without waiting for it; failures are only reported.
	 */
	private void sendNegativeAcknowledgement() {
		new SwingWorker<Object, Void>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					sendMessage(true, new MX130NegativeAcknowledgement());
				} catch (Exception e) {
					notifyOnInternalException(new Exception("Unable to send Negative Ack", e));
				}
				return null;
			}
		}.execute();
	}
}
