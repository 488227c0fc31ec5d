package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.AbstractCommandStationInterface;
import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.Classes;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.Misc;
import com.d2002.misc.SystemProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses are responsible for holding the controller's states. They must
 * notify the change of state or data using the notifyOnXXX() methods.
 */

abstract public class AbstractCommandStationInterfaceDCC<S> extends
		AbstractCommandStationInterface<S> implements
		IDCCConfigurationVariableReader, IDCCConfigurationVariableWriter {
	// if true the method setDCCxxx(...) reloads the data from the hardware to
	// check that the value is as expected
	@SystemProperty
	public static boolean FORCERELOAD = false;

	// Metadata keys used to store the controller data
	final static String CTRLNAME = "name", CTRLADDR = "address",
			CTRLSAD = "speedAndDirection", CTRLFCT = "functionState";

	/**
	 * Controllers are taken offline before the base close runs. Controllers already DELETED,
	 * NOTFOUND or NOTSUPPORTED are skipped by notifyOnDCCControllerStatusChange, so they send no
	 * event here.
	 */
	public void close() throws MessageException {
		// First, set the status of all controllers to offline
		for (DCCController id : this.getControllers())
			this.notifyOnDCCControllerStatusChange(id,
					EDCCControllerStatus.OFFLINE);
		super.close();
	}

	abstract public long getSupportedDCCModes();

	/**
	 * The test is done by the enum against the long returned by getSupportedDCCModes().
	 */
	public final boolean isDCCModeSupported(EDCCMode functionName) {
		return functionName.isSupported(this.getSupportedDCCModes());
	}

	abstract public long getSupportedDCCOperations();

	/**
	 * Same pattern as isDCCModeSupported, using the operation set from
	 * getSupportedDCCOperations().
	 */
	public final boolean isDCCOperationSupported(EDCCOperation functionName) {
		return functionName.isSupported(this.getSupportedDCCOperations());
	}

	/**
	 * These overloads narrow the accepted listener type to IDCCListener.
	 */
	public void addListener(IDCCListener listener) {
		super.addListener(listener);
	}

	public void removeListener(IDCCListener listener) {
		super.removeListener(listener);
	}

	@SuppressWarnings("deprecation")
	public final DCCController createNewController(DCCAddress address, String name)
			throws MessageException {

		DCCController controller = this.createNewControllerImpl(address, name);

		// Nothing more to do if the controller was not found
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND))
			return controller;

		boolean gainedControl = false;
		try {
			// An ExDCCFunctionNotSupported exception here means the hardware has no notion of
			// control, so the controller is treated as controlled.
			gainedControl = this.requestControlImpl(controller, true);
		} catch (ExDCCFunctionNotSupported e) {
			gainedControl = true;
		}

		// Try to put the name and the address in the decoder
		// if the implementation supports those operations
		if (this.isDCCOperationSupported(EDCCOperation.controllerName)
				&& name.length() > 0) {
			try {
				this.setDCCNameImpl(controller, name);
			} catch (Exception e) {
				ErrorBox.display(e);
			}
			// The name is stored locally and announced even when the hardware write threw; the
			// error is only shown in an ErrorBox.
			this.notifyOnDCCNameChange(controller, name);
		}

		if (this.isDCCOperationSupported(EDCCOperation.addressChange)
				&& this.toGUIAddress(address) != null) {
			try {
				this.setDCCAddressImpl(controller, address);

				// notify listeners that the decoder has lost control if not,
				// notified yet by
				// setDCCAddressImpl()
				if (!controller.getStatus().equals(
						EDCCControllerStatus.NOTFOUND)
						&& !controller.getStatus().equals(
								EDCCControllerStatus.DELETED)) {
					// Setting OUTOFCONTROL first makes sure the OFFLINE notification below differs
					// from the current status. Otherwise it would be dropped when the controller
					// was already OFFLINE. As a result, loadDCCDataImpl runs further down when
					// control was gained.
					controller.setStatus(EDCCControllerStatus.OUTOFCONTROL);
					this.notifyOnDCCControllerStatusChange(controller,
							EDCCControllerStatus.OFFLINE);
				}
			} catch (Exception e) {
				ErrorBox.display(e);
			}
			this.notifyOnDCCAddressChange(controller, address);
		}

		if (gainedControl) {
			// Interrogate the controller and notify status change
			if (controller.getStatus().equals(EDCCControllerStatus.OFFLINE)) {
				this.loadDCCDataImpl(controller);
			}
			this.notifyOnDCCControllerStatusChange(controller,
					EDCCControllerStatus.CONTROL);
		}
		return controller;
	}

	// Interface (callback and control) ///////////////////////////////////////

	final public void deleteController(DCCController controller) {
		this.deleteController(controller, true);
	}

	protected void deleteController(DCCController controller,
			boolean forwardToCSI) {
		// First request control and delete id
		try {
			// The result of the control request is ignored, so the delete is attempted either way.
			// ExDCCFunctionNotSupported from the control request means the hardware has no notion
			// of control, and from the delete that it keeps no controller; both are silently
			// ignored. Other exceptions go to listeners, and the controller is still marked
			// DELETED and reported removed. A delete that the hardware reported itself
			// (forwardToCSI false) sends nothing.
			if (forwardToCSI) {
				try {
					this.requestControlImpl(controller, true);
				} catch (ExDCCFunctionNotSupported e) {
				}
				this.deleteControllerImpl(controller);
			}
		} catch (ExDCCFunctionNotSupported e) {
		} catch (Exception e) {
			// Notify user
			this.notifyOnInternalException(e);
		}
		// then set status to deleted
		this.notifyOnDCCControllerStatusChange(controller,
				EDCCControllerStatus.DELETED);

		// The controller leaves the map before the removed event, so lookups no longer return it.
		this.controllerMap.remove(controller.getControllerID(), controller);
		this.notifyOnDCCControllerAddedDeleted(controller, false);
	}

	protected abstract void deleteControllerImpl(DCCController controller)
			throws ExDCCFunctionNotSupported, MessageException;

	protected abstract DCCController createNewControllerImpl(
			DCCAddress address, String name) throws MessageException;

	protected abstract DCCController restoreControllerImpl(
			DCCControllerID controllerID) throws MessageException;

	// Interface (management and data) ////////////////////////////////////////

	protected final void changeControllerIDIdentifier(
			DCCControllerID controllerID, Object id) {
		controllerID.setID(id);
	}

	final protected DCCController newControllerInstance(Object id,
			EDCCControllerStatus status) {
		// An id that is already a DCCControllerID is used as the key itself rather than being
		// wrapped.
		DCCControllerID controllerID = this.newControllerIDInstance(id);
		if (id instanceof DCCControllerID)
			controllerID = (DCCControllerID) id;
		DCCController controller = new DCCController(this, controllerID);
		controller.setStatus(status);

		// A controller whose ID equals an existing key replaces that map entry. The added event is
		// sent after the controller is in the map, so listeners can look it up.
		this.controllerMap.put(controller.getControllerID(), controller);
		this.notifyOnDCCControllerAddedDeleted(controller, true);
		return controller;
	}

	final protected DCCControllerID newControllerIDInstance(Object id) {
		return new DCCControllerID(id);
	}

	final public DCCController[] getControllers(DCCAddress address) {
		List<DCCController> list = new ArrayList<DCCController>();
		// Matching uses the locally stored address, so a controller whose address was never loaded
		// (null) never matches. address must not be null.
		for (DCCController controller : this.controllerMap.values())
			if (address.equals(this.getDCCAddressLocal(controller)))
				list.add(controller);

		return list.toArray(new DCCController[0]);
	}

	final public DCCAddress detectControllerAddressOnServiceTrack()
			throws Exception {
		return DCCAddress.detect(this);
	}

	// Interface (locomotive control) ////////////////////////////////////////
	final public DCCController[] detectControllerOnServiceTrack(String newName)
			throws Exception {
		DCCAddress addr = DCCAddress.detect(this);

		DCCController[] controllers = this.getControllers(addr);
		// A null newName makes this a lookup only. Otherwise a controller is created only when no
		// known controller already has the detected address.
		if (controllers.length == 0 && newName != null)
			controllers = new DCCController[] { this.createNewController(addr,
					newName) };

		return controllers;
	}

	// Interface (Data representation) ////////////////////////////////////////

	final public DCCController getController(Object id, boolean restore) {
		DCCControllerID controllerID = this.newControllerIDInstance(id);
		if (id instanceof DCCControllerID)
			controllerID = (DCCControllerID) id;

		// restore asks the implementation to rebuild an unknown controller and load its data.
		// Failures are shown in an ErrorBox and give null instead of an exception.
		if (this.controllerMap.containsKey(controllerID))
			return this.controllerMap.get(controllerID);
		else if (restore) {
			try {
				DCCController controller = this
						.restoreControllerImpl(controllerID);
				this.loadDCCDataImpl(controller);
				return controller;
			} catch (Exception e) {
				ErrorBox.display(e);
				return null;
			}
		} else
			return null;
	}

	final public DCCController[] getControllers() {
		return this.controllerMap.values().toArray(new DCCController[0]);
	}

	private Map<DCCControllerID, DCCController> controllerMap = new HashMap<DCCControllerID, DCCController>();

	/**
	 * Unless force is set, a controller already in CONTROL returns true without contacting the
	 * hardware. The three final statuses are always rejected.
	 */
	final public boolean requestControl(DCCController controller, boolean force)
			throws ExInvalidControllerStatus, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		// The controller id must:
		// 1) be valid
		// 2) not be already in use
		// unless force is set in which case those checks together with
		// ownership rules are delegated to the hardware
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(
						EDCCControllerStatus.NOTSUPPORTED)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED))
			throw new ExInvalidControllerStatus();
		else if (!force & controller.getStatus().equals(EDCCControllerStatus.CONTROL))
			return true;
		else {
			boolean gainedControl = false;
			try {
				gainedControl = this.requestControlImpl(controller, force);
			} catch (ExDCCFunctionNotSupported e) {
				gainedControl = true;
			}

			// Data is loaded only on the transition from OFFLINE, before the CONTROL event, so
			// listeners receive a populated controller.
			if (gainedControl
					&& controller.getStatus().equals(
							EDCCControllerStatus.OFFLINE)) {
				this.loadDCCDataImpl(controller);
			}

			if (gainedControl)
				this.notifyOnDCCControllerStatusChange(controller,
						EDCCControllerStatus.CONTROL);
			return gainedControl;
		}
	}

	abstract protected boolean requestControlImpl(DCCController data,
			boolean force) throws ExDCCFunctionNotSupported, MessageException;

	protected final void notifyOnDCCControllerStatusChange(
			DCCController controller, EDCCControllerStatus newStatus) {
		// DELETED, NOTFOUND and NOTSUPPORTED are final for this method: once a controller is in
		// one of them, no later status is stored or announced. A change to the status it already
		// has is also dropped, so listeners never get a repeated event.
		if (controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(
						EDCCControllerStatus.NOTSUPPORTED))
			return;
		else if (newStatus.equals(controller.getStatus()))
			return;
		// The status is stored before any event is sent, so listeners that call getStatus() during
		// the callback see the new value.
		controller.setStatus(newStatus);

		// Notify the CSI listeners
		this.notifyEvent("onDCCControllerStatusChange", controller, newStatus);

		// Notify the data specific listeners
		for (DCCControllerHandler handler : controller.getHandlerList())
			handler.notifyControllerEvent("onDCCControllerStatusChange", newStatus);
	}

	protected final void notifyOnDCCControllerAddedDeleted(
			DCCController controller, boolean added) {
		this.notifyEvent("onDCCControllerAddedDeleted", controller, added);
	}

	protected final void notifyOnDCCHandlerAddedDeleted(
			DCCControllerHandler handler, boolean added) {
		this.notifyEvent("onDCCHandlerAddedDeleted", handler, added);
	}

	// DCC Specific definitions ///////////////////////////////////////////////

	abstract public String toGUIAddress(DCCAddress address)
			throws ExAddressNotSupported;

	abstract public DCCAddress toDCCAddress(String guiAddress)
			throws ExAddressNotSupported;

	// Standard protocol //////////////////////////////////////////////////////

	final public void setDCCMode(EDCCMode newMode)
			throws ExDCCFunctionNotSupported, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		// The mode event is sent only after setDCCModeImpl returns, so a failed change sends no
		// event.
		this.setDCCModeImpl(newMode);
		this.notifyOnDCCModeChange(newMode);
	}

	abstract protected void setDCCModeImpl(EDCCMode newMode)
			throws ExDCCFunctionNotSupported, MessageException;

	final public EDCCMode getDCCMode() throws ExDCCFunctionNotSupported,
			MessageException {
		return (this.getDCCModeImpl());
	}

	abstract protected EDCCMode getDCCModeImpl()
			throws ExDCCFunctionNotSupported, MessageException;

	protected final void notifyOnDCCModeChange(EDCCMode mode) {
		// Notify at the cis level
		this.notifyEvent("onDCCModeChange", mode);
	}

	final public void loadDCCData(DCCController controller)
			throws ExInvalidControllerStatus, MessageException {
		// THe CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(
						EDCCControllerStatus.NOTSUPPORTED)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();

		// OFFLINE is rejected here, so data is loaded through this method only after control has
		// been requested.
		this.loadDCCDataImpl(controller);
	}

	abstract protected void loadDCCDataImpl(DCCController controller)
			throws MessageException;

	final public void setDCCName(DCCController controller, String newName)
			throws ExInvalidControllerStatus, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();

		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			// setDCCName
			this.setDCCNameImpl(controller, newName);

			// Notify the listeners
			// Data listeners are notified first
			if (FORCERELOAD) {
				// With FORCERELOAD the value is read back after the write. A mismatch throws
				// MessageException and sends no name event.
				this.loadDCCDataImpl(controller);
				if (newName.equals(getDCCNameLocal(controller)))
					this.notifyOnDCCNameChange(controller,
							this.getDCCNameLocal(controller));
				else
					throw new MessageException(
							"Command ignored by the command station");
			} else
				this.notifyOnDCCNameChange(controller, newName);
		}
	}

	final public String getDCCName(DCCController controller)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			if (controller.getStatus().equals(EDCCControllerStatus.OFFLINE)
					|| FORCERELOAD)
				this.loadDCCDataImpl(controller);
			// A null local name after loading means the decoder gives no name, so the operation is
			// reported as unsupported.
			if (this.getDCCNameLocal(controller) == null)
				throw new ExDCCFunctionNotSupported("getDCCName");
			else
				return this.getDCCNameLocal(controller);
		}
	}

	abstract protected void setDCCNameImpl(DCCController controller,
			String newName) throws MessageException;

	final protected String getDCCNameLocal(DCCController controller) {
		return controller.getMetaData(CTRLNAME, null);
	}

	final protected void setDCCNameLocal(DCCController controller, String name) {
		controller.setMetaData(CTRLNAME, name);
	}

	/**
	 * Handlers of this controller are notified before CSI listeners, and an unchanged name sends
	 * nothing. name must not be null.
	 */
	final protected void notifyOnDCCNameChange(DCCController controller,
			String name) {
		// Discard the notification if nothing has changed
		if (name.equals(this.getDCCNameLocal(controller)))
			return;
		// Store the current name in the controller
		this.setDCCNameLocal(controller, name);

		// First notify handlers of data change
		for (DCCControllerHandler handler : controller.getHandlerList())
			handler.notifyControllerEvent("onDCCNameChange", name);
		// Notify the listeners
		this.notifyEvent("onDCCNameChange", controller, name);

	}

	final public void setDCCAddress(DCCController controller, DCCAddress address)
			throws ExAddressNotSupported, ExDCCFunctionNotSupported,
			ExInvalidControllerStatus, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();

		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			// toGUIAddress returning null marks an address the station cannot show, and it is
			// rejected before the hardware is touched.
			if (this.toGUIAddress(address) == null)
				throw new ExAddressNotSupported();

			// setDCCAddress
			this.setDCCAddressImpl(controller, address);

			// notify listeners that control has now been lost
			if (!controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
					&& !controller.getStatus().equals(
							EDCCControllerStatus.DELETED)) {
				// OUTOFCONTROL is set first so the following OFFLINE event always fires, even if
				// the status was already OFFLINE. After an address change, later setters fail
				// until requestControl succeeds again.
				controller.setStatus(EDCCControllerStatus.OUTOFCONTROL);
				this.notifyOnDCCControllerStatusChange(controller,
						EDCCControllerStatus.OFFLINE);
			}

			// Notify the listeners
			// Data listeners are notified first
			if (FORCERELOAD) {
				// The read-back happens after the status has gone OFFLINE, and the decoder must
				// then report the new address or a MessageException is thrown.
				this.loadDCCDataImpl(controller);
				if (address.equals(this.getDCCAddressLocal(controller)))
					this.notifyOnDCCAddressChange(controller,
							this.getDCCAddressLocal(controller));
				else
					throw new MessageException(
							"Command ignored by the command station");
			} else
				this.notifyOnDCCAddressChange(controller, address);
		}
	}

	final public DCCAddress getDCCAddress(DCCController controller)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			if (controller.getStatus().equals(EDCCControllerStatus.OFFLINE)
					|| FORCERELOAD)
				this.loadDCCDataImpl(controller);
			if (this.getDCCAddressLocal(controller) == null)
				throw new ExDCCFunctionNotSupported("getDCCAddress");
			else
				return this.getDCCAddressLocal(controller);
		}
	}

	abstract protected void setDCCAddressImpl(DCCController controller,
			DCCAddress address) throws ExAddressNotSupported,
			ExDCCFunctionNotSupported, MessageException;

	final protected DCCAddress getDCCAddressLocal(DCCController data) {
		// An absent address comes back as null, which getDCCAddress reports as an unsupported
		// operation.
		DCCAddress addr = data.getMetaData(CTRLADDR, null);
		return (DCCAddress) Classes.clone(addr);
	}

	final protected void setDCCAddressLocal(DCCController data,
			DCCAddress address) {
		data.setMetaData(CTRLADDR, address);
	}

	/**
	 * address must not be null, since equals is called on it. Handlers are notified before CSI
	 * listeners.
	 */
	final protected void notifyOnDCCAddressChange(DCCController controller,
			DCCAddress address) {
		// Discard the notification if nothing has changed
		if (address.equals(this.getDCCAddressLocal(controller)))
			return;
		// Store the current address in the controller
		this.setDCCAddressLocal(controller, address);

		// First notify handlers of data change
		for (DCCControllerHandler handler : controller.getHandlerList())
			handler.notifyControllerEvent("onDCCAddressChange", address);
		// Notify the listeners
		this.notifyEvent("onDCCAddressChange", controller, address);

	}

	final public void setDCCSpeedAndDirection(DCCController controller,
			DCCSpeedAndDirection speedAndDirection)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		// Setters that drive the locomotive need CONTROL exactly. Getters also accept OUTOFCONTROL
		// and other non-final, non-OFFLINE statuses.
		if (!controller.getStatus().equals(EDCCControllerStatus.CONTROL))
			throw new ExInvalidControllerStatus();
		else {
			// setSpeed and direction
			this.setDCCSpeedAndDirectionImpl(controller, speedAndDirection);

			// Notify the listeners
			// Just like DCCControllerListener listener are notified first
			if (FORCERELOAD) {
				// Speed and direction are compared with equals on the reloaded value; a mismatch
				// means the command station dropped the command.
				this.loadDCCDataImpl(controller);
				if (speedAndDirection.equals(this
						.getDCCSpeedAndDirectionLocal(controller)))
					this.notifyOnDCCSpeedAndDirectionChange(controller, this
							.getDCCSpeedAndDirectionLocal(controller));
				else
					throw new MessageException(
							"Command ignored by the command station");
			} else
				this.notifyOnDCCSpeedAndDirectionChange(controller,
						speedAndDirection);
		}
	}

	final public DCCSpeedAndDirection getDCCSpeedAndDirection(
			DCCController controller) throws ExInvalidControllerStatus,
			ExDCCFunctionNotSupported, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();

		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(
						EDCCControllerStatus.NOTSUPPORTED)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			if (controller.getStatus().equals(EDCCControllerStatus.OFFLINE)
					|| FORCERELOAD)
				this.loadDCCDataImpl(controller);
			if (this.getDCCSpeedAndDirectionLocal(controller) == null)
				throw new ExDCCFunctionNotSupported("getDCCSpeedAndDirection");
			else
				return this.getDCCSpeedAndDirectionLocal(controller);
		}
	}

	abstract protected void setDCCSpeedAndDirectionImpl(
			DCCController controller, DCCSpeedAndDirection speedAndDirection)
			throws ExDCCFunctionNotSupported, MessageException;

	final protected DCCSpeedAndDirection getDCCSpeedAndDirectionLocal(
			DCCController data) {
		DCCSpeedAndDirection sad = data.getMetaData(
				CTRLSAD, null);
		return (DCCSpeedAndDirection) Classes.clone(sad);
	}

	final protected void setDCCSpeedAndDirectionLocal(DCCController data,
			DCCSpeedAndDirection sad) {
		data.setMetaData(CTRLSAD, sad);
	}

	/**
	 * sad must not be null. Handlers see the change before CSI listeners.
	 */
	final protected void notifyOnDCCSpeedAndDirectionChange(
			DCCController controller, DCCSpeedAndDirection sad) {
		// Discard the notification if nothing has changed
		if (sad.equals(this.getDCCSpeedAndDirectionLocal(controller)))
			return;
		// Store the current sad in the data object
		this.setDCCSpeedAndDirectionLocal(controller, sad);

		// First notify handlers of data change
		for (DCCControllerHandler handler : controller.getHandlerList())
			handler.notifyControllerEvent("onDCCSpeedAndDirectionChange", sad);

		// Notify the listeners
		this.notifyEvent("onDCCSpeedAndDirectionChange", controller, sad);
	}

	final public void setDCCFunctionState(DCCController controller,
			int functions, int mask) throws ExInvalidControllerStatus,
			ExDCCFunctionNotSupported, MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();

		// Same rule as speed: function changes require the controller to be in CONTROL.
		if (!controller.getStatus().equals(EDCCControllerStatus.CONTROL))
			throw new ExInvalidControllerStatus();
		else {
			// setFunctionState
			this.setDCCFunctionStateImpl(controller, functions, mask);

			// Notify the listeners
			// Just like DDCControllerListener listener are notified first
			if (FORCERELOAD) {
				this.loadDCCDataImpl(controller);

				// Only the bits under mask are checked against the reloaded state. For example,
				// functions 0b0101, mask 0b0011 and reloaded 0b1001 give 0b0001 == 0b0001, so the
				// write is accepted.
				if ((this.getDCCFunctionStateLocal(controller) & mask) == (functions & mask))
					this.notifyOnDCCFunctionStateChange(controller, this
							.getDCCFunctionStateLocal(controller), mask);
				else
					throw new MessageException(
							"Command ignored by the command station");
			} else
				this.notifyOnDCCFunctionStateChange(controller, functions, mask);
		}
	}

	final public int getDCCFunctionState(DCCController controller)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		if (controller.getStatus().equals(EDCCControllerStatus.NOTFOUND)
				|| controller.getStatus().equals(
						EDCCControllerStatus.NOTSUPPORTED)
				|| controller.getStatus().equals(EDCCControllerStatus.DELETED)
				|| controller.getStatus().equals(EDCCControllerStatus.OFFLINE))
			throw new ExInvalidControllerStatus();
		else {
			if (controller.getStatus().equals(EDCCControllerStatus.OFFLINE)
					|| FORCERELOAD)
				this.loadDCCDataImpl(controller);
			// A stored -1 means no function state was ever loaded or set, and is reported as an
			// unsupported operation.
			if (this.getDCCFunctionStateLocal(controller) == -1)
				throw new ExDCCFunctionNotSupported("getDCCFunctionState");
			else
				return this.getDCCFunctionStateLocal(controller);
		}
	}

	abstract protected void setDCCFunctionStateImpl(DCCController controller,
			int functions, int mask) throws ExDCCFunctionNotSupported,
			MessageException;

	final protected int getDCCFunctionStateLocal(DCCController data) {
		// The default -1 is returned when no function state is stored. A stored value that is not
		// an Integer fails the cast.
		return data.getMetaData(CTRLFCT, -1);
	}

	final protected void setDCCFunctionStateLocal(DCCController data,
			int value) {
		data.setMetaData(CTRLFCT, value);
	}

	final protected void notifyOnDCCFunctionStateChange(
			DCCController controller, int bits, int mask) {
		int oldValue = this.getDCCFunctionStateLocal(controller);
		// -1 is the "nothing stored" value for the function state, so it is merged as 0 rather
		// than as all bits set. The event is sent only when the merged value differs from the
		// stored one.
		int newValue = Misc.ModifiyBits((oldValue == -1 ? 0 : oldValue), bits,
				mask);
		// Discard the notification if nothing has changed
		if (oldValue == newValue)
			return;
		// Store the current functionState in the data object
		this.setDCCFunctionStateLocal(controller, newValue);

		// First notify handlers of data cahnge
		for (DCCControllerHandler handler : controller.getHandlerList())
			handler.notifyControllerEvent("onDCCFunctionStateChange", newValue);

		// Notify the listeners
		this.notifyEvent("onDCCFunctionStateChange", controller, newValue);
	}

	final public void setDCCConfigurationVariable(DCCController controller,
			EDCCServiceMode mode, int CV, int value, int mask)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		// A null controller is allowed and skips the status check. It is used by the overload
		// below for operations with no controller attached.
		if (controller != null
				&& !controller.getStatus().equals(EDCCControllerStatus.CONTROL))
			throw new ExInvalidControllerStatus();
		else {
			// set the configuration variable
			this.setDCCConfigurationVariableImpl(controller, mode, CV, value,
					mask);

			// Notify the listeners
			// Just like DDCControllerListener listener are notified first
			this.notifyOnDCCConfigurationVariableChange(controller, CV, value,
					mask);
		}
	}

	final public void setDCCConfigurationVariable(int CV, int value, int mask)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The controller-less form always uses DIRECT service mode.
		this.setDCCConfigurationVariable(null, EDCCServiceMode.DIRECT, CV,
				value, mask);
	}

	abstract protected void setDCCConfigurationVariableImpl(
			DCCController controller, EDCCServiceMode mode, int CV, int value,
			int mask) throws ExDCCFunctionNotSupported, MessageException;

	final public int getDCCConfigurationVariable(DCCController controller,
			EDCCServiceMode mode, int CV, int mask)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		// The CSI must be in open state
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN))
			throw new ExInvalidCommandStationState();
		// With a null controller no status is checked and the read goes straight to the
		// implementation.
		if (controller != null
				&& (controller.getStatus()
						.equals(EDCCControllerStatus.NOTFOUND)
						|| controller.getStatus().equals(
								EDCCControllerStatus.NOTSUPPORTED)
						|| controller.getStatus().equals(
								EDCCControllerStatus.DELETED) || controller
						.getStatus().equals(EDCCControllerStatus.OFFLINE)))
			throw new ExInvalidControllerStatus();
		else 
			return this.getDCCConfigurationVariableImpl(controller, mode, CV, mask);
	}

	final public int getDCCConfigurationVariable(int CV, int mask)
			throws ExInvalidControllerStatus, ExDCCFunctionNotSupported,
			MessageException {
		return this.getDCCConfigurationVariable(null, EDCCServiceMode.DIRECT,
				CV, mask);
	}

	abstract protected int getDCCConfigurationVariableImpl(
			DCCController controller, EDCCServiceMode mode, int CV, int mask)
			throws ExDCCFunctionNotSupported, MessageException;

	/**
	 * With a null controller only CSI listeners are notified, and they receive null as the
	 * controller.
	 */
	final protected void notifyOnDCCConfigurationVariableChange(
			DCCController controller, int CV, int value, int mask) {
		// Notify the hanlder listeners
		if (controller != null)
			for (DCCControllerHandler handler : controller.getHandlerList())
				handler.notifyControllerEvent("onDCCConfigurationVariableChange", CV,
						value, mask);

		// Notify the CSI listeners
		this.notifyEvent("onDCCConfigurationVariableChange", controller, CV,
				value, mask);

	}
	
	public abstract int sendRawInformationToHardware(String message) throws ExDCCFunctionNotSupported, MessageException;
}
