package com.d2002.commandstationinterface.dcc;

import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.misc.MetaDataProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the way to handle DCC controllers
 */
public class DCCController extends MetaDataProvider
{
	/**
	 * CSI controller ID
	 */
	private DCCControllerID controllerID = null;

	/**
	 * To know to which CSI controller is related
	 */
	private WeakReference<AbstractCommandStationInterfaceDCC> csiWR = null;

	/**
	 * Internal state of the controller
	 */
	private EDCCControllerStatus status = EDCCControllerStatus.NOTFOUND;

	/**
	 * List of handlers associated with the controller
	 */
	private List<DCCControllerHandler> handlerList = null;

	/*
	===========================================================================
	===========================================================================
																	METHODS FOR
																DCC CONTROLLER
									(direct actions for specific handlers)
	===========================================================================
	===========================================================================
	*/
	DCCController (AbstractCommandStationInterfaceDCC csi, DCCControllerID controllerID)
	{
		// The weak reference lets the CSI be collected while controllers still exist. After that,
		// getCSI() throws ExInvalidCommandStationState.
		csiWR = new WeakReference<AbstractCommandStationInterfaceDCC> (csi);
		this.controllerID = controllerID;
		handlerList = new ArrayList<DCCControllerHandler> ();
		deleteData ();
	}

	/**
	 * Provide a handler object to manage the controller
	 * @return the provided handler
	 * @throws ExInvalidCommandStationState if the CSI is no more available
	 * @throws ExInvalidControllerStatus if the controller is deleted or not found
	 */
	public DCCControllerHandler provideHandler () throws ExInvalidCommandStationState, ExInvalidControllerStatus
	{
		// New controllers start as NOTFOUND, so setStatus must move them to another state before
		// any handler can be provided.
		if (status.equals (EDCCControllerStatus.DELETED)
			|| status.equals (EDCCControllerStatus.NOTFOUND))
			throw new ExInvalidControllerStatus ();

		DCCControllerHandler handler = new DCCControllerHandler (this);

		// The handler is added to the list before the CSI is notified.
		handlerList.add (handler);

		getCSI ().notifyOnDCCHandlerAddedDeleted (handler, true);

		return handler;
	}

	/**
	 * @return the list of handlers attached to the controller
	 */
	List<DCCControllerHandler> getHandlerList ()
	{
		// This returns the live list, not a copy.
		return handlerList;
	}
	
	/**
	 * @return the number of handlers attached to the controller
	 */
	public int getHandlerCount()
	{
		return handlerList.size ();
	}

	/**
	 * @return the controller ID number
	 */
	public DCCControllerID getControllerID ()
	{
		return controllerID;
	}

	/**
	 * @return AbstractCommandStationInterfaceDCC associated to this controller
	 * @throws ExInvalidCommandStationState if the CSI is no more available
	 */
	public AbstractCommandStationInterfaceDCC getCSI () throws ExInvalidCommandStationState
	{
		if (csiWR.get () == null) throw new ExInvalidCommandStationState ();
		else return csiWR.get ();
	}

	/**
	 * @return the internal status of the controller
	 */
	public EDCCControllerStatus getStatus ()
	{
		return status;
	}

	/**
	 * Set the controller state
	 * @param status
	 */
	void setStatus (EDCCControllerStatus status)
	{
		// No state transition checks are made; any status can be set.
		this.status = status;
	}

	/**
	 * Delete the DCC controller
	 * @throws ExInvalidCommandStationState
	 */
	public void delete () throws ExInvalidCommandStationState
	{
		// The CSI deletion runs first, so if getCSI() throws, the handler list is kept. The list
		// is replaced rather than cleared, so lists already returned by getHandlerList keep their
		// contents.
		getCSI ().deleteController (this);
		handlerList = new ArrayList<DCCControllerHandler> ();
	}

	/**
	 * @return the loco name (can be slow operation if loco has no name yet)
	 * @throws ExInvalidControllerStatus 
	 * @throws MessageException 
	 * @throws ExDCCFunctionNotSupported 
	 */
	public String getName () throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException
	{
		// This goes through the CSI and can raise MessageException. getNameLocal returns the
		// stored name instead.
		return getCSI ().getDCCName (this);
	}

	/**
	 * @return the previous stored loco name
	 * @throws ExInvalidCommandStationState
	 */
	public String getNameLocal () throws ExInvalidCommandStationState
	{
		return getCSI ().getDCCNameLocal (this);
	}

	/**
	 * @param newName
	 * @throws ExInvalidControllerStatus 
	 * @throws MessageException 
	 * @throws ExDCCFunctionNotSupported 
	 */
	public void setName (String newName) throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException
	{
		getCSI ().setDCCName (this, newName);
	}

	/**
	 * @return loco address (can be slow operation if loco has no address yet)
	 * @throws ExInvalidControllerStatus 
	 * @throws MessageException 
	 * @throws ExDCCFunctionNotSupported 
	 */
	public DCCAddress getAddress () throws ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException
	{
		return getCSI ().getDCCAddress (this);
	}

	/**
	 * @return most recent loco address
	 * @throws ExInvalidCommandStationState
	 */
	public DCCAddress getAddressLocal () throws ExInvalidCommandStationState
	{
		return getCSI ().getDCCAddressLocal (this);
	}

	/**
	 * @param newAddress
	 * @throws ExAddressNotSupported
	 * @throws ExInvalidControllerStatus 
	 * @throws MessageException 
	 * @throws ExDCCFunctionNotSupported 
	 */
	public void setAddress (DCCAddress newAddress) throws ExAddressNotSupported, ExInvalidControllerStatus, ExDCCFunctionNotSupported, MessageException
	{
		getCSI ().setDCCAddress (this, newAddress);
	}

	/**
	 * Request control of the controller from the CSI
	 * @throws ExInvalidControllerStatus 
	 * @throws MessageException 
	 */
	public boolean requestControl (boolean forceRequestIfBusy) throws ExInvalidControllerStatus, MessageException
	{
		// forceRequestIfBusy and the result are passed through unchanged to and from the CSI.
		return getCSI ().requestControl (this, forceRequestIfBusy);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString ()
	{
		// This uses only metadata and never getCSI(), so it still works after the CSI is gone.
		return String.format ("%s (@=%s/N=%s/S=%s)", controllerID,
			getMetaData ("address", null),
			getMetaData ("name", null),
			status);
	}

	/**
	 * @return A user readable name of the loco controller
	 */
	public String displayName ()
	{
		// Falls back to the controller ID when no "name" metadata is set.
		if (getMetaData ("name", null) == null) return String.format ("Controller <%s>", controllerID);
		else return getMetaData ("name", null);
	}

	/**
	 * @return the speed and direction
	 * @throws ExInvalidCommandStationState 
	 */
	public DCCSpeedAndDirection getSpeedAndDirectionLocal () throws ExInvalidCommandStationState
	{
		return getCSI ().getDCCSpeedAndDirectionLocal (this);
	}

	/**
	 * @return the function state
	 * @throws ExInvalidCommandStationState 
	 */
	public int getFunctionStateLocal () throws ExInvalidCommandStationState
	{
		return getCSI ().getDCCFunctionStateLocal (this);
	}
}
