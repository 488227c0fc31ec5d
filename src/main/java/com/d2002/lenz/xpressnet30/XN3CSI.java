/*
 * Drives a model-railway command station over a serial port or an LIUSB server link, framing every
 * byte message with a length nibble and an XOR checksum in encode and decode. Outgoing requests go
 * through sendMessage, which spaces them by the configured inter-message delay and turns error
 * messages received meanwhile into exceptions. openImpl starts the messenger, marks the interface
 * OPEN, then reads the current mode, the slot and the version texts, since those reads refuse to
 * run unless the state is OPEN. Mode switches send a request and then block in waitAckState until
 * processUnrequestedMessage records the matching mode-change event and releases the shared
 * semaphore. Locomotive speed, functions and CV programming map onto the request classes below.
 */
package com.d2002.lenz.xpressnet30;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.connector.SerialPortConnector;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerID;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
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
import com.d2002.lenz.xpressnet30.incoming.answer.XncsLocomotiveInformation;
import com.d2002.lenz.xpressnet30.incoming.unrequested.XncsCommandStationLinkStateChange;
import com.d2002.lenz.xpressnet30.incoming.unrequested.XncsError;
import com.d2002.lenz.xpressnet30.incoming.unrequested.XncsLocomotiveIsBeingOperatedByAnotherDevice;
import com.d2002.lenz.xpressnet30.incoming.unrequested.XncsModeChangeEvent;
import com.d2002.lenz.xpressnet30.incoming.unrequested.XniError;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsDirectModeCVReadRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsDirectModeCVWriteRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsFunctionOperations;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsLocomotiveInformationRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsLocomotiveSpeedAndDirectionOperations;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsOperationModeProgrammingBitModeWriteRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsOperationModeProgrammingByteModeWriteRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsPagedModeReadRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsPagedModeWriteRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsRegisterModeReadRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsRegisterModeWriteRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsRequestForServiceModeResult;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsResumeOperationsRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsStatusRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsStopAllLocomotivesRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsStopOperationsRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncsVersionRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XncxStartModeRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XniSlotRequest;
import com.d2002.lenz.xpressnet30.outgoing.request.XniVersionRequest;
import com.d2002.misc.Classes;
import com.d2002.misc.Misc;
import com.d2002.misc.Stack;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;

/**
 * Settings come from XN3CSISettings through getSettings(); the transient fields below hold only
 * runtime link state.
 */
public class XN3CSI extends AbstractCommandStationInterfaceDCC<XN3CSISettings>
{
	private static final boolean FORCERELOAD = true;

	static
	{
		// Runs once when the class is loaded, so the display name is registered before any
		// instance is created.
		Classes.registerDisplayClassName(Messages.XN3CSI_DisplayName);
	}

	/**
	 * Reads the slot by sending an XniSlotRequest with no value set and taking it from the answer.
	 * Any send or answer failure is rethrown with its cause attached, and the method throws at
	 * once unless the state is OPEN.
	 */
	int getXpressNetSlot() throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			try
			{
				XniSlotRequest req = new XniSlotRequest();
				sendMessage(req);
				return req.getAnswer().getXpressNetSlot();
			} catch (Exception e)
			{
				throw new Exception("Unable to read XpressNet Slot Var", e);
			}
		} else
			throw new Exception("Data not available when layout is deactivated or off-line");
	}

	/**
	 * Writes the slot, then reads it back and throws if the command station kept another value.
	 * The 1..31 range check runs only in OPEN state, so a closed interface reports the state error
	 * instead.
	 */
	void setXpressNetSlot(int value) throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			if (value < 1 || value > 31) throw new IllegalArgumentException("Value out of range [1..31]");
			try
			{
				XniSlotRequest req = new XniSlotRequest();
				req.setXpressNetSlot(value);
				sendMessage(req);
			} catch (Exception e)
			{
				throw new Exception("Unable to write XpressNet Slot Var", e);
			}
			if (getXpressNetSlot() != value) throw new Exception("Unable to write XpressNet Slot Var. Command station ignored to request");
		} else
			throw new Exception("Operation not available when layout is deactivated or off-line");
	}

	/**
	 * Each call sends a fresh status request; the answer's RAM check flag is the result.
	 */
	boolean getRamError() throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			try
			{
				XncsStatusRequest req = new XncsStatusRequest();
				sendMessage(req);
				return req.getAnswer().isRAMCheckError();
			} catch (Exception e)
			{
				throw new Exception("Unable to read XpressNet RAM Error", e);
			}
		} else
			throw new Exception("Data not available when layout is deactivated or off-line");
	}

	/**
	 * Uses the same status request as getRamError but returns the automatic start flag.
	 */
	boolean getAutoStart() throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			try
			{
				XncsStatusRequest req = new XncsStatusRequest();
				sendMessage(req);
				return req.getAnswer().isAutomaticStartMode();
			} catch (Exception e)
			{
				throw new Exception("Unable to read XpressNet Auto Start mode", e);
			}
		} else
			throw new Exception("Data not available when layout is deactivated or off-line");
	}

	/**
	 * Sends the start-mode request, then reads the flag back through getAutoStart so a silently
	 * ignored request still throws.
	 */
	void setAutoStart(boolean mode) throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			try
			{
				XncxStartModeRequest req = new XncxStartModeRequest();
				req.setAutoStart(mode);
				sendMessage(req);
			} catch (Exception e)
			{
				throw new Exception("Unable to write XpressNet Auto Start mode", e);
			}
			if (getAutoStart() != mode) throw new Exception("Unable to write XpressNet Auto Start Mode. Command station ignored to request");
		} else throw new Exception("Operation not available when layout is deactivated or off-line");
	}

	/**
	 * Hardware and software version text of the command station; it stays null when the version
	 * query fails.
	 */
	private transient String xncsDescription = null;

	/**
	 * Version text of the interface, filled the same way as xncsDescription.
	 */
	private transient String xniDescription = null;

	/**
	 * Called from openImpl while the state is OPEN. A failed version query is swallowed and leaves
	 * its description null. A failed slot sync is reported through notifyOnInternalException and
	 * does not stop the remaining steps.
	 */
	private void uploadDescription()
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			XniVersionRequest reqXniVer = new XniVersionRequest();
			try
			{
				sendMessage(reqXniVer);
				this.xniDescription = reqXniVer.getAnswer().getHardwareVersion() + " v" + reqXniVer.getAnswer().getSoftwareVersion();
			} catch (Exception e)
			{
			}

			try
			{
				int slot = getXpressNetSlot();
				// A stored slot of 0 adopts the slot the device reports; a non-zero stored slot is
				// pushed to the device when the two differ. For example, stored 5 and device 3
				// sends a write of 5.
				if (getSettings().getXpressNetSlot() == 0) getSettings().setXpressNetSlot(slot);
				else if (slot != getSettings().getXpressNetSlot()) setXpressNetSlot(getSettings().getXpressNetSlot());
			} catch (Exception e1)
			{
				notifyOnInternalException(e1);
			}

			XncsVersionRequest reqXncsVer = new XncsVersionRequest();
			try
			{
				sendMessage(reqXncsVer);
				this.xncsDescription = reqXncsVer.getAnswer().getHardwareVersion() + " v" + reqXncsVer.getAnswer().getSoftwareVersion();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * The html flag picks between two format strings. A null version text is shown as
	 * XN3CSI_Unknown.
	 */
	@Override
	public String getDescription(boolean html)
	{
		return String.format((html ? Messages.XN3CSI_1 : Messages.XN3CSI_0), getSettings().getSerialPortID(), getSettings().getSerialBaudRate(), getSettings()
				.getXpressNetSlot(),
				Misc.Nz(this.xniDescription, Messages.XN3CSI_Unknown), Misc.Nz(this.xncsDescription, Messages.XN3CSI_Unknown));
	}

	/**
	 * Settings panels for the connection and for the device-specific options, in that order.
	 */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	@Override
	public Class<? extends JPanelSettings>[] getPanelSettingsClasses()
	{
		return new Class[]
		{ JPanelSettingsConnection.class, JPanelSettingsXN.class };
	}

	/**
	 * Last known command-station mode. It is null until uploadInitialStates or getDCCModeImpl sets
	 * it, and it is written by mode-change events on the message thread.
	 */
	private transient EDCCMode mode = null;
	/**
	 * Created lazily by getSemaphoreModeChange, which also rebuilds it when deserialization leaves
	 * this transient field null.
	 */
	private transient Semaphore semaphoreModeChange = null;
	/**
	 * Holds an error message that arrived while a request was in flight. sendMessage clears it
	 * before each message and checks it afterwards.
	 */
	private transient Exception catchedException = null;

	/**
	 * Reads the mode from a status request and announces it. Of the XN3Exception types, the listed
	 * I/O and transfer ones are rethrown to the caller. notSupported is taken to mean the station
	 * is in service mode and is only logged.
	 */
	private void uploadInitialStates() throws Exception
	{
		if (getState().equals(ECommandStationInterfaceState.OPEN))
		{
			try
			{
				XncsStatusRequest req = new XncsStatusRequest();
				sendMessage(req);
				this.mode = req.getAnswer().getMode();
				notifyOnDCCModeChange(this.mode);
			} catch (XN3Exception e)
			{
				switch (e.getExceptionType())
				{
					case xniIO:
					case xncsIO:
					case commError:
					case noTimeslot:
					case bufferOverflow:
					case transfertError:
					case xncsBusy:
						throw e;
					case notSupported:
						this.mode = EDCCMode.SERVICE;
						notifyOnDCCModeChange(this.mode);
						getLog().logException(e);
						break;
				}
			}
		}
	}

	/**
	 * Time in milliseconds when the last send finished; sendMessage uses it to enforce the
	 * inter-message delay.
	 */
	private transient long lastMessageTimeStamp = 0;

	@Override
	protected void closeImpl()
	{
		// The state is set to CLOSED before the connector closes.
		setState(ECommandStationInterfaceState.CLOSED);
		getConnector().close();
	}

	@Override
	protected void openImpl() throws MessageException
	{
		try
		{
			// Missing settings are filled with defaults and written back to the settings: a 2000
			// ms open timeout, the first serial port found and 19200 baud. With no serial port
			// present, the [0] index throws, and the catch below closes the interface and
			// rethrows.
			if (getSettings().getSerialPortOpenTimeout() <= 0)
			{
				getSettings().setSerialPortOpenTimeout(2000);
			}
			if (getSettings().getSerialPortID() == null)
			{
				getSettings().setSerialPortID(getSerialPortList()[0]);
			}
			if (getSettings().getSerialBaudRate() <= 0)
			{
				getSettings().setSerialBaudRate(19200);
			}
			// serverLIUSB connects through an LIUSBConnector to the configured host; every other
			// mode opens the serial port with the settings above.
			switch (getSettings().getConnectionMode())
			{
				case serverLIUSB:
					startMessenger(new LIUSBConnector(this, getSettings().getServerLIUSBHost()), EMessageTransmissionMode.binary, 64, 40);
					break;
				default:
					startMessenger(new SerialPortConnector(this, getSettings().getSerialPortID(), getSettings().getSerialBaudRate(), getSettings()
							.getSerialPortOpenTimeout()), EMessageTransmissionMode.binary, 64, 40);
			}

			// Must precede the uploads, because each query helper throws unless the state is OPEN.
			setState(ECommandStationInterfaceState.OPEN);

			// The mode is read only on the first open; a later reopen keeps the mode already
			// known.
			if (this.mode == null)
			{
				uploadInitialStates();
			}
			// Version and slot queries are skipped while the station is in service mode.
			if (!this.mode.equals(EDCCMode.SERVICE))
			{
				uploadDescription();
			}
		} catch (MessageException e)
		{
			// On any failure the interface is closed first. Non-message exceptions are wrapped so
			// callers see only MessageException.
			close();
			throw e;
		} catch (Exception e)
		{
			close();
			throw new MessageException(e);
		}
	}

	/**
	 * Bit code of the four modes that setDCCModeImpl can switch to.
	 */
	@Override
	public long getSupportedDCCModes()
	{
		return EDCCMode.getCode(EDCCMode.NORMAL, EDCCMode.EMERGENCY, EDCCMode.POWER_OFF, EDCCMode.SERVICE);
	}

	/**
	 * Bit code of the operations the methods below implement; raw packets, controller deletion and
	 * naming throw instead.
	 */
	@Override
	public long getSupportedDCCOperations()
	{
		return EDCCOperation.getCode(EDCCOperation.addressChange,
				EDCCOperation.speedAndDirectionMF7, EDCCOperation.speedAndDirectionMF14,
				EDCCOperation.functionMF7, EDCCOperation.functionMF14,
				EDCCOperation.readCVDirectMode, EDCCOperation.readCVPageMode, EDCCOperation.readCVRegisterMode,
				EDCCOperation.writeCVDirectMode, EDCCOperation.writeCVPageMode, EDCCOperation.writeCVRegisterMode,
				EDCCOperation.writeCVOnMainTrack, EDCCOperation.updateCVOnMainTrack);

	}

	/**
	 * All given messages run in one sequence and are sent one after another, so a request and its
	 * follow-up (for example a CV read and its result request) are not interleaved with other
	 * traffic.
	 */
	@Override
	public void sendMessage(final AbstractMessageOutgoing... messages) throws MessageException
	{
		AbstractMessageSequence sequencer = new AbstractMessageSequence(getName() + " " + System.nanoTime())
		{
			@Override
			protected void runSequence() throws MessageException
			{
				for (AbstractMessageOutgoing message : messages)
				{
					// Respect the configured minimum delay between two messages
					long waitDelay = XN3CSI.this.lastMessageTimeStamp + XN3CSI.this.getSettings().getInterMessageDelay() - System.currentTimeMillis();
					if (waitDelay > 0)
					{
						System.out.println("XN>Wait before sending next message: " + waitDelay);
						Misc.waitTimeout(waitDelay);
					} else System.out.println("XN>No Wait before sending next message");

					try
					{
						// Cleared before each message so that only an error reported during this
						// send is turned into an exception.
						XN3CSI.this.catchedException = null;
						sendMessage(message);
						if (XN3CSI.this.catchedException != null)
						{
							XN3CSI.this.getLog().logln("calibrator",
									"Forcing exception " + XN3CSI.this.catchedException,
									Misc.createSimpleAttributeSet(Color.orange, false, false));
							throw new XN3Exception(XN3CSI.this.catchedException);
						}
					} catch (XN3Exception e)
					{
						// A communication error gets the error message that arrived meanwhile
						// attached as its sub-exception.
						if (e.getExceptionType().equals(XN3Exception.eXn3ExceptionType.commError))
							e.setSubException(XN3CSI.this.catchedException);
						throw e;
					} finally
					{
						// Runs even when sending fails, so the next message still waits out the
						// full delay.
						XN3CSI.this.lastMessageTimeStamp = System.currentTimeMillis();
					}
				}
			}
		};
		sequencer.run(this, false);
	}

	/**
	 * Returns one complete frame from the stack, or null when too few bytes have arrived yet, so
	 * the caller can retry once more bytes are in.
	 */
	@Override
	public int[] decode(Stack stack) throws Exception
	{
		boolean again = true;
		while (again)
		{
			again = false;
			int[] content = stack.getContent();
			if (content.length > 0)
			{
				// Low nibble of the header holds the data length; the last byte is an XOR checksum
				int messageSize = (content[0] & 0x0F) + 2;
				if (content.length >= messageSize)
				{
					int xor = 0;
					for (int i = 0; i < messageSize - 1; i++)
						xor = xor ^ content[i];

					// The XOR of every byte before the last must equal the last byte; on a
					// mismatch only the first byte is dropped and the loop looks for a frame
					// starting at the next byte.
					if (xor == content[messageSize - 1])
					{
						try
						{
							return stack.pop(messageSize);
						} catch (Exception e)
						{
							notifyOnInternalException(e);
						}
					} else
					{
						try
						{
							int skippedByte = stack.pop();
							notifyOnInternalException(new Exception("Skip invalid byte: " + Integer.toHexString(skippedByte & 0x0FF)));
							again = true;
						} catch (Exception e)
						{
							notifyOnInternalException(e);
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * The header's low nibble must equal the number of bytes after the header. The checksum is
	 * appended as the XOR of all bytes, for example [0x21, 0x24] becomes [0x21, 0x24, 0x05].
	 */
	@Override
	public int[] encode(int[] bytes) throws Exception
	{
		if ((bytes[0] & 0x0F) != (bytes.length - 1)) throw new Exception("Invalide message length: " + Misc.byteArrayToString(bytes));

		int[] encodedBytes = new int[bytes.length + 1];
		encodedBytes[bytes.length] = 0;

		for (int i = 0; i < bytes.length; i++)
		{
			encodedBytes[i] = bytes[i];
			encodedBytes[bytes.length] = encodedBytes[bytes.length] ^ bytes[i];
		}

		return encodedBytes;
	}

	/**
	 * Message types that can arrive without a request; they are handed to
	 * processUnrequestedMessage.
	 */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	@Override
	public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses()
	{
		return new Class[]
		{ XncsCommandStationLinkStateChange.class,
				XncsModeChangeEvent.class,
				XncsLocomotiveIsBeingOperatedByAnotherDevice.class,
				XniError.class,
				XncsError.class,
				XncsLocomotiveInformation.class };
	}

	@Override
	public void processUnrequestedMessage(AbstractMessageIncoming msg)
	{
		// Error messages return early and are only stored for sendMessage to pick up. If an error
		// is already held and the new one reads differently, the held error is reported through
		// notifyOnInternalException and kept.
		if (msg.getClass().equals(XniError.class))
		{
			if (this.catchedException == null)
			{
				this.catchedException = ((XniError) msg).GetException();
			} else if (!this.catchedException.toString().equals(((XniError) msg).GetException().toString()))
			{
				notifyOnInternalException(this.catchedException);
			}
			return;
		}

		if (msg.getClass().equals(XncsError.class))
		{
			if (this.catchedException == null)
			{
				this.catchedException = ((XncsError) msg).GetException();
			} else if (!this.catchedException.toString().equals(((XncsError) msg).GetException().toString()))
			{
				notifyOnInternalException(this.catchedException);
			}
			return;
		}

		// Link changes are ignored in service mode. A closed link marks the interface and all
		// controllers OFFLINE. A reopened link resets the mode to POWER_OFF, reopens the interface
		// and reloads the mode from the station.
		if (msg.getClass().equals(XncsCommandStationLinkStateChange.class))
			if (!this.mode.equals(EDCCMode.SERVICE))
			{
				XncsCommandStationLinkStateChange msgTyped = (XncsCommandStationLinkStateChange) msg;
				try
				{
					if (!msgTyped.isLinkOpen())
					{
						setState(ECommandStationInterfaceState.OFFLINE);
						for (DCCController controller : getControllers())
						{
							notifyOnDCCControllerStatusChange(controller, EDCCControllerStatus.OFFLINE);
						}
					} else
					{
						this.mode = EDCCMode.POWER_OFF;
						setState(ECommandStationInterfaceState.OPEN);
						uploadInitialStates();
					}
				} catch (Exception e)
				{
					notifyOnInternalException(e);
				}
			}

		if (msg.getClass().equals(XncsModeChangeEvent.class))
		{
			XncsModeChangeEvent msgTyped = (XncsModeChangeEvent) msg;
			try
			{
				// The mode and the release happen under one lock. Waiters re-check the mode after
				// waking, so the new value must be set before they are released.
				synchronized (this)
				{
					this.mode = msgTyped.getMode();
					// Releases one permit for each thread queued on the semaphore at this moment.
					// With nobody waiting no permit is added, and waitAckState still sees the new
					// mode on its next check.
					getSemaphoreModeChange().release(getSemaphoreModeChange().getQueueLength());
				}

				notifyOnDCCModeChange(this.mode);
			} catch (Exception e)
			{
				notifyOnInternalException(e);
			}
		}

		// Every controller bound to the reported address is marked OFFLINE.
		if (msg.getClass().equals(XncsLocomotiveIsBeingOperatedByAnotherDevice.class))
		{
			XncsLocomotiveIsBeingOperatedByAnotherDevice msgTyped = (XncsLocomotiveIsBeingOperatedByAnotherDevice) msg;
			try
			{
				for (DCCController controller : getControllers(msgTyped.getAddress()))
				{
					notifyOnDCCControllerStatusChange(controller, EDCCControllerStatus.OFFLINE);
				}
			} catch (Exception e)
			{
				notifyOnInternalException(e);
			}
		}
	}

	/**
	 * Fair semaphore starting with zero permits, so a waiter blocks until a mode-change event
	 * releases it.
	 */
	public Semaphore getSemaphoreModeChange()
	{
		if (this.semaphoreModeChange == null) this.semaphoreModeChange = new Semaphore(0, true);
		return this.semaphoreModeChange;
	}

	/**
	 * Loops until the recorded mode equals the expected one, waking on each mode-change release.
	 * If 5000 ms pass with no release and the mode still differs, it throws; an event for some
	 * other mode just restarts the wait.
	 */
	private void waitAckState(EDCCMode expectedMode) throws MessageException
	{
		while (!getDCCModeImpl().equals(expectedMode))
		{
			try
			{
				if (!getSemaphoreModeChange().tryAcquire(5000, TimeUnit.MILLISECONDS))
				{
					if (!getDCCModeImpl().equals(expectedMode))
						throw new MessageException(expectedMode + " switch acknowledgment timeout");
				}
			} catch (InterruptedException e)
			{
				throw new MessageException(e);
			} catch (MessageException e)
			{
				throw e;
			}
		}
	}

	/**
	 * Defaults to POWER_OFF and stores it when no mode has been read yet.
	 */
	@Override
	public EDCCMode getDCCModeImpl()
	{
		if (this.mode == null) this.mode = EDCCMode.POWER_OFF;
		return this.mode;
	}

	@Override
	public void setDCCModeImpl(EDCCMode mode) throws MessageException
	{
		// Asking for the current mode sends nothing.
		if (mode.equals(this.mode)) return;

		switch (mode)
		{

			case NORMAL:
				XncsResumeOperationsRequest reqOn = new XncsResumeOperationsRequest();
				// Old permits are drained before each request, so only events after it can wake
				// the following waitAckState.
				getSemaphoreModeChange().drainPermits();
				sendMessage(reqOn);
				waitAckState(EDCCMode.NORMAL);

				break;
			case POWER_OFF:
				XncsStopOperationsRequest reqOff = new XncsStopOperationsRequest();
				getSemaphoreModeChange().drainPermits();
				sendMessage(reqOff);
				waitAckState(EDCCMode.POWER_OFF);
				break;
			case EMERGENCY:
				XncsStopAllLocomotivesRequest reqE = new XncsStopAllLocomotivesRequest();
				getSemaphoreModeChange().drainPermits();
				sendMessage(reqE);
				waitAckState(EDCCMode.EMERGENCY);
				break;
			case SERVICE:
				// A service mode read request makes the command station switch to service mode
				XncsRegisterModeReadRequest reqCVRead = new XncsRegisterModeReadRequest();
				// Register 1 is read together with the result request in one sequence. The call
				// returns once the station reports service mode.
				reqCVRead.setRegister(1);
				XncsRequestForServiceModeResult reqCVReadResult = new XncsRequestForServiceModeResult();
				getSemaphoreModeChange().drainPermits();
				sendMessage(reqCVRead, reqCVReadResult);
				waitAckState(EDCCMode.SERVICE);
				break;
		}
	}

	/**
	 * Both address conversions are delegated to XN3Helper; an address it cannot convert throws
	 * ExAddressNotSupported.
	 */
	@Override
	public String toGUIAddress(DCCAddress address) throws ExAddressNotSupported
	{
		return XN3Helper.toGUIAddress(address);
	}

	@Override
	public DCCAddress toDCCAddress(String address) throws ExAddressNotSupported
	{
		return XN3Helper.toDCCAddress(address);
	}

	@Override
	public int sendRawInformationToHardware(String packet) throws ExDCCFunctionNotSupported, MessageException
	{
		throw new ExDCCFunctionNotSupported("sendRawInformationToHardware");
	}

	/**
	 * New controllers start with status NOTSUPPORTED.
	 */
	@Override
	protected DCCController createNewControllerImpl(DCCAddress address, String name)
	{
		return newControllerInstance(address, EDCCControllerStatus.NOTSUPPORTED);
	}

	@Override
	protected void deleteControllerImpl(DCCController controller) throws ExDCCFunctionNotSupported, MessageException
	{
		throw new ExDCCFunctionNotSupported("deleteControllerImpl");
	}

	/**
	 * Restored controllers start OFFLINE, or NOTSUPPORTED when their address has no GUI form, and
	 * the stored address is announced to listeners.
	 */
	@Override
	protected DCCController restoreControllerImpl(DCCControllerID controllerID)
	{
		EDCCControllerStatus status = EDCCControllerStatus.OFFLINE;
		try
		{
			toGUIAddress(controllerID.toDCCAddress());
		} catch (Exception e)
		{
			status = EDCCControllerStatus.NOTSUPPORTED;
		}
		DCCController controller = newControllerInstance(controllerID, status);
		notifyOnDCCAddressChange(controller, controllerID.toDCCAddress());
		return controller;
	}

	/**
	 * Asks the station for the locomotive's state and pushes speed, direction and all functions
	 * (mask 0xFFFFFF) to listeners. Controllers on that address go OFFLINE when another device is
	 * operating it. The locomotive type and its multi-unit or second-engine address are stored as
	 * metadata under the keys below.
	 */
	@Override
	public void loadDCCDataImpl(DCCController controller) throws MessageException
	{
		XncsLocomotiveInformationRequest reqForInformation = new XncsLocomotiveInformationRequest();
		reqForInformation.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
		sendMessage(reqForInformation);

		notifyOnDCCSpeedAndDirectionChange(controller, reqForInformation.getAnswer().getSpeedAndDirection());
		notifyOnDCCFunctionStateChange(controller, reqForInformation.getAnswer().getFunctions(), 0xFFFFFF);

		if (reqForInformation.getAnswer().isOperatedByAnotherDevice())
			for (DCCController c : getControllers(controller.getControllerID().toDCCAddress()))
				notifyOnDCCControllerStatusChange(c, EDCCControllerStatus.OFFLINE);

		controller.setMetaData("locomotiveType", reqForInformation.getAnswer().getLocomotiveType());
		switch (reqForInformation.getAnswer().getLocomotiveType())
		{
			case normalLocomotive:
				controller.setMetaData("multiUnitddress", null);
				controller.setMetaData("secondUnitddress", null);
				break;

			case multiUnitLocomotive:
				controller.setMetaData("multiUnitddress", reqForInformation.getAnswer().getMTRAddress());
				controller.setMetaData("secondUnitddress", null);
				break;

			case multiUnit:
				controller.setMetaData("multiUnitddress", controller.getControllerID().toDCCAddress());
				controller.setMetaData("secondUnitddress", null);
				break;

			case doubleHeader:
				controller.setMetaData("multiUnitddress", null);
				controller.setMetaData("secondUnitddress", reqForInformation.getAnswer().getSecondEngineAddress());
		}
	}

	/**
	 * Reloads the state from the station, then resends the locally held functions with mask 1,
	 * which sends only function group 0.
	 */
	@Override
	protected boolean requestControlImpl(DCCController controller, boolean force) throws ExDCCFunctionNotSupported, MessageException
	{
		loadDCCDataImpl(controller);
		setDCCFunctionStateImpl(controller, getDCCFunctionStateLocal(controller), 1);

		for (DCCController c : getControllers(controller.getControllerID().toDCCAddress()))
			notifyOnDCCControllerStatusChange(c, EDCCControllerStatus.OFFLINE);

		return true;
	}

	/**
	 * Only the local controller identifier is changed; no message goes to the station.
	 */
	@Override
	protected void setDCCAddressImpl(DCCController controller, DCCAddress address) throws ExAddressNotSupported, ExDCCFunctionNotSupported, MessageException
	{
		changeControllerIDIdentifier(controller.getControllerID(), address);
	}

	/**
	 * Only MF7 and MF14 locomotive addresses can be driven; every other address type throws.
	 */
	@Override
	protected void setDCCSpeedAndDirectionImpl(DCCController controller, DCCSpeedAndDirection speedAndDirection) throws ExDCCFunctionNotSupported, MessageException
	{
		switch (controller.getControllerID().toDCCAddress().getAddressType())
		{
			case MF7:
			case MF14:
				XncsLocomotiveSpeedAndDirectionOperations req = new XncsLocomotiveSpeedAndDirectionOperations();
				req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
				req.setSpeedAndDirection(speedAndDirection);
				sendMessage(req);
				break;

			default:
				throw new ExDCCFunctionNotSupported("setDCCSpeedAndDirection for accessory decoder");
		}
	}

	@Override
	protected void setDCCFunctionStateImpl(DCCController controller, int functions, int mask) throws ExDCCFunctionNotSupported, MessageException
	{
		switch (controller.getControllerID().toDCCAddress().getAddressType())
		{
			case MF7:
			case MF14:

				// Group 0: F0..F4, group 1: F5..F8, group 2: F9..F12
				boolean sentG0 = (mask & 0x1F) > 0;
				// Example: mask 0x20 (F5) sends group 1 only, while mask 0xFFFFFF sends all three
				// groups.
				boolean sentG1 = (mask & 0x1E0) > 0;
				boolean sentG2 = (mask & 0x1E00) > 0;

				// The new full state is computed from the locally held state, the requested bits
				// and the mask, so a group is sent with its untouched functions as well.
				int newFunctionState = Misc.ModifiyBits(getDCCFunctionStateLocal(controller), functions, mask);

				if (sentG0)
				{
					// F0 is sent as bit 4, F1..F4 as bits 0..3
					int functionG0 = newFunctionState & 0x1F;
					// Example: state 0x05 (F0 and F2) gives (0x05 >> 1) + 0x10 = 0x12.
					functionG0 = (functionG0 >> 1) + (Misc.Bit(functionG0, 0) ? 0x10 : 0x00);

					XncsFunctionOperations req = new XncsFunctionOperations();
					req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
					req.setGroup(0);
					req.setFunction(functionG0);
					sendMessage(req);
				}
				if (sentG1)
				{
					// Example: F5 and F8 set (0x120) give (0x120 >> 5) = 0x09.
					int functionG1 = (newFunctionState & 0x1E0) >> 5;

					XncsFunctionOperations req = new XncsFunctionOperations();
					req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
					req.setGroup(1);
					req.setFunction(functionG1);
					sendMessage(req);
				}
				if (sentG2)
				{
					int functionG2 = (newFunctionState & 0x1E00) >> 9;

					XncsFunctionOperations req = new XncsFunctionOperations();
					req.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
					req.setGroup(2);
					req.setFunction(functionG2);
					sendMessage(req);
				}
				break;

			// Accessory address types have no functions to set.
			case BA9:
			case EA11:
				throw new ExDCCFunctionNotSupported("setDCCFunctionState for accessory decoder");
		}

	}

	/**
	 * A controller means programming on the main track; a null controller means service-mode
	 * programming on the programming track.
	 */
	@Override
	protected void setDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int value, int mask) throws ExDCCFunctionNotSupported,
			MessageException
	{
		try
		{
			// A partial mask writes single bits on the main track, which requires a controller.
			// Example: mask 0x05 sends bits 0 and 2, two requests per iteration.
			if (mask != 0xFF)
			{
				if (controller == null) throw new ExDCCFunctionNotSupported("setDCCConfigurationVariable update");
				else
				{
					// The whole bit sequence is repeated getPomIteration times; a value of 0 sends
					// nothing.
					for (int t = 0; t < getSettings().getPomIteration(); t++)
					{
						for (int i = 0; i < 8; i++)
						{
							if (Misc.Bit(mask, i))
							{
								XncsOperationModeProgrammingBitModeWriteRequest reqBit = new XncsOperationModeProgrammingBitModeWriteRequest();
								reqBit.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
								reqBit.setCVNumber(CV);
								reqBit.setBitPosition(i);
								reqBit.setBitRaised(Misc.Bit(value, i));
								sendMessage(reqBit);
							}
						}
					}
				}
			} else
			{
				// A full 0xFF mask with a controller writes the whole byte on the main track,
				// repeated getPomIteration times.
				if (controller != null)
				{
					for (int t = 0; t < getSettings().getPomIteration(); t++)
					{
						XncsOperationModeProgrammingByteModeWriteRequest reqByte = new XncsOperationModeProgrammingByteModeWriteRequest();
						reqByte.setLocomotiveAddress(controller.getControllerID().toDCCAddress());
						reqByte.setCVNumber(CV);
						reqByte.setCVValue(value);
						sendMessage(reqByte);
					}
				} else
				{
					// A service-mode write needs a mode; a null mode throws.
					if (mode == null) throw new ExDCCFunctionNotSupported("setDCCConfigurationVariable read");

					switch (mode)
					{

						case REGISTER:
							XncsRegisterModeWriteRequest reqR1 = new XncsRegisterModeWriteRequest();
							// Only these CVs have a register. 1 to 4, 7 and 8 map to the same
							// register number, 29 maps to register 5, 513 to register 1 and 520 to
							// register 8; any other CV throws.
							switch (CV)
							{
								case 1:
								case 2:
								case 3:
								case 4:
								case 7:
								case 8:
									reqR1.setRegister(CV);
									break;
								case 29:
									reqR1.setRegister(5);
									break;
								case 513:
									reqR1.setRegister(1);
									break;
								case 520:
									reqR1.setRegister(8);
									break;
								default:
									throw new ExDCCFunctionNotSupported("Invalid register index");
							}
							reqR1.setCVValue(value);
							sendMessage(reqR1);
							if (mode.equals(EDCCServiceMode.REGISTER))
							{
								// Register-mode writes pause 500 ms before returning.
								Misc.waitTimeout(500);
							}
							break;

						case PAGE:
							XncsPagedModeWriteRequest reqP1 = new XncsPagedModeWriteRequest();
							reqP1.setCVNumber(CV);
							reqP1.setCVValue(value);
							sendMessage(reqP1);
							break;

						case DIRECT:
							XncsDirectModeCVWriteRequest reqD1 = new XncsDirectModeCVWriteRequest();
							reqD1.setCVNumber(CV);
							reqD1.setCVValue(value);
							sendMessage(reqD1);
							break;
					}
				}
			}
		} catch (ExDCCFunctionNotSupported e)
		{
			throw e;
		} catch (MessageException e)
		{
			throw e;
		} catch (Exception e1)
		{
			throw new MessageException(e1);
		}
	}

	/**
	 * Reading works only in service mode; a null mode (main track) throws. Each read request is
	 * sent in the same sequence as a result request, whose answer carries the CV value.
	 */
	@Override
	protected int getDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int mask) throws ExDCCFunctionNotSupported,
			MessageException
	{
		try
		{
			if (mode == null) throw new ExDCCFunctionNotSupported("getDCCConfigurationVariable on main");
			else
			{
				XncsRequestForServiceModeResult reqD2 = new XncsRequestForServiceModeResult();
				switch (mode)
				{

					case REGISTER:
						XncsRegisterModeReadRequest reqR1 = new XncsRegisterModeReadRequest();
						// Same CV-to-register mapping as the register write above.
						switch (CV)
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 7:
							case 8:
								reqR1.setRegister(CV);
								break;
							case 29:
								reqR1.setRegister(5);
								break;
							case 513:
								reqR1.setRegister(1);
								break;
							case 520:
								reqR1.setRegister(8);
								break;
							default:
								throw new ExDCCFunctionNotSupported("Invalid register index");
						}
						sendMessage(reqR1, reqD2);
						break;

					case PAGE:
						XncsPagedModeReadRequest reqP1 = new XncsPagedModeReadRequest();
						reqP1.setCVNumber(CV);
						sendMessage(reqP1, reqD2);
						break;

					case DIRECT:
						XncsDirectModeCVReadRequest reqD1 = new XncsDirectModeCVReadRequest();
						reqD1.setCVNumber(CV);
						sendMessage(reqD1, reqD2);
						break;
				}
				// Register-mode reads pause 100 ms before the answer is read.
				if (mode.equals(EDCCServiceMode.REGISTER))
				{
					Misc.waitTimeout(100);
				}
				return reqD2.getAnswer().getCVValue();
			}
		} catch (ExDCCFunctionNotSupported e)
		{
			throw e;
		} catch (MessageException e)
		{
			throw e;
		} catch (Exception e1)
		{
			throw new MessageException(e1);
		}
	}

	/**
	 * Lists the names of the serial ports that javax.comm reports, skipping every other port type.
	 * With none present it returns an empty array.
	 */
	public String[] getSerialPortList()
	{
		ArrayList<String> serialPortNameList = new ArrayList<String>();
		@SuppressWarnings("rawtypes")
		Enumeration portListEnum = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId = null;

		while (portListEnum.hasMoreElements())
		{
			portId = (CommPortIdentifier) portListEnum.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				serialPortNameList.add(portId.getName());
			}
		}
		return serialPortNameList.toArray(new String[0]);
	}

	@Override
	protected void setDCCNameImpl(DCCController controller, String name) throws MessageException
	{
		throw new ExDCCFunctionNotSupported("setDCCNameImpl");
	}

}
