/*
 * Drives an ESU ECOS command station as a DCC interface over a TCP socket with ASCII messages.
 * openImpl connects and subscribes to objects 1 and 10. It reads the version and status keys of
 * object 1 and registers every object listed under object 10 as a controller. Every operation
 * builds an ECOSCommand with a 5000 timeout, sends it with sendMessage and then reads the parsed
 * ECOSAnswer from getAnswer. Most write operations map ECOSException error code 25 to
 * ExInvalidControllerStatus. Unrequested ECOSEvent messages arrive in processUnrequestedMessage
 * and are turned into mode, status, speed and function notifications for the matching controller.
 */
package com.d2002.esu.ecos;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.connector.SocketConnector;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerID;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCOperation;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.dcc.ExInvalidControllerStatus;
import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.EMessageTransmissionMode;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.commandstationinterface.messages.NutShellRequest;
import com.d2002.misc.Classes;
import com.d2002.misc.Misc;
import com.d2002.misc.Stack;

public class ECOSCSI extends AbstractCommandStationInterfaceDCC<ECOSCSISettings>
{
	static {
		Classes.registerDisplayClassName("ESU ECOS command station");
	}

	private String protocolVersion = "?";
	private String applicationVersion = "?";
	private String hardwareVersion = "?";
	
	@Override
	protected void openImpl() throws MessageException
	{
		try
		{
			startMessenger(new SocketConnector(this, getSettings().getEcosHost(), 15471), EMessageTransmissionMode.ASCII, 512, 256);
		    setState(ECommandStationInterfaceState.OPEN);
		    // Asks for a view of object 1; processUnrequestedMessage handles events for object 1
		    // through their status key.
		    ECOSCommand cmd2 = new ECOSCommand(5000, EECOSCommandType.request, 1, "view");
		    this.sendMessage(cmd2);
		    ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.get, 1, "info","status");
		    this.sendMessage(cmd);
		    this.protocolVersion = cmd.getAnswer().getData(1, "ProtocolVersion");
		    this.applicationVersion = cmd.getAnswer().getData(1, "ApplicationVersion");
		    this.hardwareVersion = cmd.getAnswer().getData(1, "HardwareVersion");
		    // Any status other than GO counts as POWER_OFF; a reply without a status key makes
		    // equals throw, which the generic catch turns into close plus MessageException.
		    if(cmd.getAnswer().getData(1, "status").equals("GO"))
		    {
		    	notifyOnDCCModeChange(EDCCMode.NORMAL);
		    }else{
		    	notifyOnDCCModeChange(EDCCMode.POWER_OFF);
		    }
		    ECOSCommand cmd4 = new ECOSCommand(5000, EECOSCommandType.request, 10, "view");
		    this.sendMessage(cmd4);
		    ECOSCommand cmd3 = new ECOSCommand(5000, EECOSCommandType.queryObjects, 10);
		    this.sendMessage(cmd3);
		    // The ids from the queryObjects reply are the bare-id lines that ECOSAnswer stores as
		    // empty entries; each one is turned into a controller.
		    for(Integer objectID :cmd3.getAnswer().getObjectIDs())
		    {
		    	getController(objectID, true);
		    }
		}catch(MessageException me)
		{
			close();
			throw me;
		}catch(Exception e)
		{
			close();
			throw new MessageException(e);
		}
	}

	@Override
	protected void closeImpl()
	{
		setState(ECommandStationInterfaceState.CLOSED);
		getConnector().close();
	}
	
	@Override
	public String getDescription(boolean html)
	{
		return String.format((html?"<U>Protocol:</U>Ecos2 <br><U>Protocol Version:</U> %s<br><U>Application Version:</U> %s<br><U>Hardware Version:</U> %s<br>":"Protocol: Ecos2, Protocol Version:%s, Application Version:%s, Hardware Version:%s"), this.protocolVersion, this.applicationVersion, this.hardwareVersion);
	}
	
	@Override
	public Class<? extends JPanelSettings>[] getPanelSettingsClasses()
	{
		return new Class[]{JPanelSettingsEcosConnection.class};
	}

	@Override
	public long getSupportedDCCModes()
	{
		return EDCCMode.getCode(EDCCMode.NORMAL,EDCCMode.EMERGENCY,EDCCMode.POWER_OFF);
	}
	@Override
	public long getSupportedDCCOperations()
	{
		return EDCCOperation.getCode(EDCCOperation.controllerName, EDCCOperation.addressChange, EDCCOperation.speedAndDirectionMF7, EDCCOperation.speedAndDirectionMF14, EDCCOperation.functionMF7, EDCCOperation.functionMF14);
	}
	
	@Override
	public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses()
	{
		// Only ECOSEvent is registered here, which is what the cast in processUnrequestedMessage
		// relies on.
		return new Class[]{ECOSEvent.class};
	}
	@Override
	public void processUnrequestedMessage(AbstractMessageIncoming msg)
	{
		ECOSEvent event = (ECOSEvent)msg;
		switch(event.getObjectID())
		{
			case 1:
				// Only GO, STOP and SHUTDOWN are acted on; other status values are ignored.
				if(event.getData(1, "status").equals("GO")) notifyOnDCCModeChange(EDCCMode.NORMAL);
				if(event.getData(1, "status").equals("STOP")) notifyOnDCCModeChange(EDCCMode.POWER_OFF);
				if(event.getData(1, "status").equals("SHUTDOWN")) 
				{
					try
					{
						close();
					}catch(Exception e)
					{
						getLog().logException(e);
					}
				}
				break;
			default:
				// Handles the first controller whose id equals the event object id, then returns.
				for(DCCController controller : getControllers())
				{
					if(controller.getControllerID().toInt()==event.getObjectID())
					{
						if(event.contains(event.getObjectID(), "delete"))
						{
							deleteController(controller, false);
						}else
						{
							if(event.contains(event.getObjectID(), "msg") && event.getData(event.getObjectID(), "msg").equals("CONTROL_LOST"))
							{
								notifyOnDCCControllerStatusChange(controller, EDCCControllerStatus.OUTOFCONTROL);
							}else
							{
								// sad starts from the controller's local speed and direction. A
								// protocol key rebuilds it with the new step mode, the same
								// direction and speed 0. Dir and speedstep are applied afterwards,
								// so an event carrying protocol and speedstep 5 ends at speed 5,
								// not 0.
								DCCSpeedAndDirection sad = null;
								if(event.contains(event.getObjectID(), "protocol"))
								{
									if(sad==null) sad = this.getDCCSpeedAndDirectionLocal(controller);
									try
									{
										sad = DCCSpeedAndDirection.buildFromNumericValue(ECOSHelper.fromSystemSpeedStepMode(
											event.getData(event.getObjectID(), "protocol")), sad.getDirection(), 0);
									}catch(Exception e)
									{
										// If the rebuild fails, the exception is reported and sad
										// keeps the local value.
										notifyOnInternalException(e);
									}
								}
								if(event.contains(event.getObjectID(), "dir"))
								{
									if(sad==null) sad = this.getDCCSpeedAndDirectionLocal(controller);
									sad.setDirection(ECOSHelper.fromSystemDirection(event.getDataInt(event.getObjectID(),"dir")));
								}
								if(event.contains(event.getObjectID(), "speedstep"))
								{
									if(sad==null) sad = this.getDCCSpeedAndDirectionLocal(controller);
									sad.setNumericValue(event.getDataInt(event.getObjectID(),"speedstep"));
								}
								if(sad!=null) notifyOnDCCSpeedAndDirectionChange(controller, sad);
								// mask marks which of functions 0..16 the event names and
								// functions holds those set to 1; for example func3=1 and func5=0
								// give mask 40 and functions 8.
								int functions = 0;
								int mask = 0;
								for(int i=0;i<=16;i++)
								{
									if(event.contains(event.getObjectID(), "func"+i))
									{
										mask += 1<<i;
										if(event.getDataInt(event.getObjectID(), "func"+i)==1) functions += 1<<i;
									}
								}
								if(mask!=0) notifyOnDCCFunctionStateChange(controller, functions, mask);
							}
						}
						return;
					}
				}
				new MessageException("Unknown message: "+msg);
		}
	}
	
	@Override
	public int[] decode(Stack stack) throws Exception
	{
		// Treats everything currently on the stack as one message and consumes it; an empty stack
		// yields null.
		int[] data = stack.getContent();
		if(data.length==0) return null;
		stack.pop(data.length);
		return data;
	}

	@Override
	public int[] encode(int[] bytes) throws Exception
	{
		return bytes;
	}
	
	@Override
	protected DCCController createNewControllerImpl(DCCAddress address, String name) throws MessageException
	{
		EDCCControllerStatus status = EDCCControllerStatus.NOTSUPPORTED;
		// The new object is appended to object 10 with a fixed name. Its id is read from key "id"
		// of the reply. If the send fails, the status becomes NOTFOUND and the id -1.
		ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.create, 10, "append","name[\"Created by PC\"]");
		try
		{
			this.sendMessage(cmd);
		}catch(Exception e)
		{
			status = EDCCControllerStatus.NOTFOUND;
		}
		// getDataInt also returns -1 when the reply carries no "id" key.
		DCCController controller = newControllerInstance(status==EDCCControllerStatus.NOTFOUND?-1:cmd.getAnswer().getDataInt(10, "id"), status);
		return controller;
	}
	
	@Override
	protected void deleteControllerImpl(DCCController controller) throws ExDCCFunctionNotSupported, MessageException
	{
		ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.delete,controller.getControllerID().toInt());
		this.sendMessage(cmd);
	}
	
	@Override
	protected DCCController restoreControllerImpl(DCCControllerID controllerID) throws MessageException
	{
		// A controller whose view request succeeds starts as OUTOFCONTROL; error code 15 gives
		// NOTFOUND and any other error propagates.
		EDCCControllerStatus status = EDCCControllerStatus.OUTOFCONTROL;
		try
		{
			ECOSCommand cmdRequestView = new ECOSCommand(5000, EECOSCommandType.request,controllerID.toInt(), "view");
			this.sendMessage(cmdRequestView);
		}catch(ECOSException e)
		{
			if(e.getErrorCode()==15)
			{
				status = EDCCControllerStatus.NOTFOUND;
			} else {
				throw e;
			}
		}
		DCCController controller = newControllerInstance(controllerID,status);
		return controller;
	}
	
	@Override
	protected boolean requestControlImpl(DCCController controller, boolean force) throws ExDCCFunctionNotSupported, MessageException
	{
		// A forced request lets every error propagate. Without force, error code 25 returns false,
		// other errors are rethrown, and true means the request went through.
		if(force)
		{
			ECOSCommand cmdRequestControl = new ECOSCommand(5000, EECOSCommandType.request, controller.getControllerID().toInt(), "control", "force");
			this.sendMessage(cmdRequestControl);
		}else
		{
			try
			{
				ECOSCommand cmdRequestControl = new ECOSCommand(5000, EECOSCommandType.request, controller.getControllerID().toInt(), "control");
				this.sendMessage(cmdRequestControl);
			}catch(ECOSException e)
			{
				if(e.getErrorCode()==25)
				{
					return false;
				}else{
					throw e;
				}
			}
		}
		return true;
	}
	
	@Override
	public String toGUIAddress(DCCAddress address) throws ExAddressNotSupported
	{
		return ECOSHelper.toGUIAddress(address);
	}
	@Override
	public DCCAddress toDCCAddress(String guiAddress) throws ExAddressNotSupported
	{
		return ECOSHelper.toDCCAddress(guiAddress);
	}
	
	@Override
	protected void setDCCModeImpl(EDCCMode mode) throws ExDCCFunctionNotSupported, MessageException
	{
		// Only NORMAL and POWER_OFF can be set; every other mode, EMERGENCY included, throws
		// ExDCCFunctionNotSupported.
		switch(mode)
		{
			case NORMAL:
				ECOSCommand cmdGo = new ECOSCommand(5000, EECOSCommandType.set, 1, "go");
				this.sendMessage(cmdGo);
				break;
			case POWER_OFF:
				ECOSCommand cmdStop = new ECOSCommand(5000, EECOSCommandType.set, 1, "stop");
				this.sendMessage(cmdStop);
				break;
			default:
				throw new ExDCCFunctionNotSupported(String.format("setDCCModeImpl(%s)", mode));
		}
	}

	@Override
	protected EDCCMode getDCCModeImpl() throws ExDCCFunctionNotSupported, MessageException
	{
		ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.get, 1, "status");
		this.sendMessage(cmd);
		if(cmd.getAnswer().getData(1, "status").equals("GO")) 
		{
			return EDCCMode.NORMAL;
		}
		else
		{
			return EDCCMode.POWER_OFF;
		}
	}
	
	@Override
	protected void loadDCCDataImpl(DCCController controller) throws MessageException
	{
		int objectID = controller.getControllerID().toInt();
		// One get fetches all five keys of the object, and each value is then read from the answer
		// by key.
		ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.get, objectID, "speedstep", "protocol", "dir","name","addr");
		this.sendMessage(cmd);
		EDCCSpeedStepMode mode  = ECOSHelper.fromSystemSpeedStepMode(cmd.getAnswer().getData(objectID,"protocol"));
		EDCCDirection dir  = ECOSHelper.fromSystemDirection(cmd.getAnswer().getDataInt(objectID,"dir"));
		DCCSpeedAndDirection sad = DCCSpeedAndDirection.buildFromNumericValue(mode, dir, cmd.getAnswer().getDataInt(objectID,"speedstep"));
		notifyOnDCCSpeedAndDirectionChange(controller, sad);
		notifyOnDCCNameChange(controller, cmd.getAnswer().getData(objectID,"name"));
		notifyOnDCCAddressChange(controller, ECOSHelper.toDCCAddress(cmd.getAnswer().getDataInt(objectID,"addr")));
		// Functions 0..8 and 9..16 are read in two requests; their bits do not overlap, so adding
		// them equals OR-ing. The mask 0x1FFFF covers all 17 bits 0..16.
		int functions = readFunctions(objectID, 0, 8) + readFunctions(objectID, 9, 16); 
		notifyOnDCCFunctionStateChange(controller, functions, 0x1FFFF);
	}
	
	private int readFunctions(int objectID, int from, int to) throws MessageException
	{
		// For from 0 and to 8 this builds nine entries "func[0]".."func[8]"; reply values like
		// `func[3, 1]` come back under the key "func3".
		String[] cmdStrArray = new String[to-from+1];        
		for(int i=from; i<=to;i++)
		{
			cmdStrArray[i-from] = String.format("func[%d]", i);
		}
		ECOSCommand cmdF = new ECOSCommand(5000, EECOSCommandType.get, objectID, cmdStrArray);
		this.sendMessage(cmdF);
		int functions = 0;
		for(int i=from; i<=to;i++)
		{
			if(cmdF.getAnswer().getData(objectID, "func"+i).equals("1")) functions = functions | (1<<i);
		}
		return functions;
	}
	
	@Override
	protected void setDCCNameImpl(DCCController controller, String name) throws MessageException
	{
		// A second request that waits 2000 for an ECOSEvent is sent together with the set command.
		// A MessageException carrying that request is ignored, so the name change returns
		// normally.
		NutShellRequest cmd2 = new NutShellRequest<ECOSEvent>(2000, ECOSEvent.class);
		try {
			// Double quotes inside the name are doubled so that the value stays inside the quoted
			// brackets.
			ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.set,controller.getControllerID().toInt(), String.format("name[\"%s\"]", name.replace("\"", "\"\"")));
			this.sendMessage(cmd,cmd2);
			// Control is forced after the name is set.
			this.requestControlImpl(controller, true);
		}catch(ECOSException e)
		{
			if(e.getErrorCode()==25) {
				throw new ExInvalidControllerStatus();
			}else{
				throw e;
			}
		}catch(MessageException e)
		{
			if(e.getMsg().equals(cmd2)) return;
			throw e;
		}
	}
	
	@Override
	protected void setDCCAddressImpl(DCCController controller, DCCAddress address) throws ExAddressNotSupported, ExDCCFunctionNotSupported, MessageException
	{
		try {
			ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.set,controller.getControllerID().toInt(), String.format("addr[%d]", ECOSHelper.toSystemAddress(address)));
			this.sendMessage(cmd);
		}catch(ECOSException e)
		{
			if(e.getErrorCode()==25) {
				throw new ExInvalidControllerStatus();
			}else{
				throw e;
			}
		}
	}
	
	@Override
	protected void setDCCSpeedAndDirectionImpl(DCCController controller, DCCSpeedAndDirection speedAndDirection) throws ExDCCFunctionNotSupported, MessageException
	{
		 try
		 {
		    if(speedAndDirection.isEmergency())
		    {
			ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.set,controller.getControllerID().toInt(), "stop");
			this.sendMessage(cmd);
		    }else
		    {
			// The speed step mode is sent first, and only when it differs from the local one;
			// direction and speed step then go in a single command.
			if(!controller.getSpeedAndDirectionLocal().getMode().equals(speedAndDirection.getMode()))
			{
			    ECOSCommand cmd2 = new ECOSCommand(5000, EECOSCommandType.set,controller.getControllerID().toInt(),ECOSHelper.toSystemSpeedStepMode(speedAndDirection.getMode()));
			    this.sendMessage(cmd2);  
			}
			ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.set,controller.getControllerID().toInt(), 
				String.format("dir[%d]", ECOSHelper.toSystemDirection(speedAndDirection.getDirection())),
				String.format("speedstep[%d]", speedAndDirection.getNumericValue()));
			this.sendMessage(cmd);
		    }
		}catch(ECOSException e)
		{
			if(e.getErrorCode()==25) {
				throw new ExInvalidControllerStatus();
			}else{
				throw e;
			}
		}
	}
	
	@Override
	protected void setDCCFunctionStateImpl(DCCController controller, int functions, int mask) throws ExDCCFunctionNotSupported, MessageException
	{
		// Sends one command for each masked bit 0..16, e.g. mask 6 with functions 2 sends
		// func[1,1] then func[2,0]. An error stops the loop after the earlier bits have already
		// been sent.
		for(int i=0; i<=16; i++)
		{
			if(Misc.Bit(mask, i))
			{
				try {
					ECOSCommand cmd = new ECOSCommand(5000, EECOSCommandType.set,
							controller.getControllerID().toInt(),
							String.format("func[%d,%d]", i, Misc.Bit(functions, i)?1:0));
					this.sendMessage(cmd);
				}
				catch (ECOSException e)
				{
					if (e.getErrorCode() == 25)
					{
						throw new ExInvalidControllerStatus();
					}
					else
					{
						throw e;
					}
				}
			}
		}
	}
	
	@Override
	protected void setDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int value, int mask) throws ExDCCFunctionNotSupported, MessageException
	{
		 // Configuration variables cannot be written through this interface.
		 throw new ExDCCFunctionNotSupported("setDCCConfigurationVariableImpl");
	}
	
	@Override
	protected int getDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int mask) throws ExDCCFunctionNotSupported, MessageException
	{
		 // Configuration variables cannot be read through this interface either.
		 throw new ExDCCFunctionNotSupported("getDCCConfigurationVariableImpl");
	}
	
	@Override
	public int sendRawInformationToHardware(String packet) throws ExDCCFunctionNotSupported, MessageException
	{
		try
		{
			// Sends the text plus a newline directly, with no ECOSCommand and no answer parsing; 0
			// is returned whenever sending does not throw.
			txData(Misc.byte2Int(String.format("%s\n", packet).getBytes()));
			return 0;
		}catch(Exception e)
		{
			throw new MessageException(e);
		}
	}
}
