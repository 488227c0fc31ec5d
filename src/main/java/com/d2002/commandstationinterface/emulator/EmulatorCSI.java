/*
 * Emulates a DCC command station without hardware: speed, function, address and CV requests from
 * AbstractCommandStationInterfaceDCC are stored in per-decoder DecoderData records, kept in a
 * lazily built list, and logged. Each record holds a 2048-entry CV array, and its address lives
 * only in those CVs (CV1, CV9, CV17, CV18 and two bits of CV29), so lookups by address decode it
 * back from them. Opening waits, sets OPEN or OFFLINE from the settings' offLine flag and restores
 * two MF7 controllers at addresses 3 and 100. Address text conversion is delegated to XN3Helper,
 * and deletion, renaming and raw messages throw ExDCCFunctionNotSupported.
 */
package com.d2002.commandstationinterface.emulator;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerID;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCOperation;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.ExAddressNotSupported;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.messages.AbstractMessageIncoming;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.commandstationinterface.resources.Messages;
import com.d2002.lenz.xpressnet30.XN3Helper;
import com.d2002.misc.Classes;
import com.d2002.misc.Misc;
import com.d2002.misc.Stack;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class EmulatorCSI extends AbstractCommandStationInterfaceDCC<EmulatorSettings>{
	static {
		// Registers the display name with Classes when the class is initialized, before any
		// instance exists.
		Classes.registerDisplayClassName(Messages.EmulatorCSI_0);
	}

	/**
	 * Current DCC mode; transient, so Java serialization skips it, and getDCCModeImpl then falls
	 * back to NORMAL when it is null.
	 */
	transient EDCCMode mode =EDCCMode.NORMAL;
	
	@Override
	public String getDescription(boolean html) {
		return Messages.EmulatorCSI_0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends JPanelSettings>[] getPanelSettingsClasses() {
		return new Class[] { JPanelSettingsEmu.class };
	}
	
	@Override
	protected void openImpl() {
		//wait a little bit
		Misc.waitTimeout(1000);
		// The settings' offLine flag picks OFFLINE or OPEN; listeners then receive the current
		// mode before the two default controllers are restored.
		setState(getSettings().offLine ?  ECommandStationInterfaceState.OFFLINE : ECommandStationInterfaceState.OPEN);
		notifyOnDCCModeChange(mode);
		
		getLog().logln("EMU FORCERELOAD = %s", FORCERELOAD);
		restoreControllerImpl(newControllerIDInstance(DCCAddress.newInstanceNoException(EDCCAddressType.MF7, 3)));
		restoreControllerImpl(newControllerIDInstance(DCCAddress.newInstanceNoException(EDCCAddressType.MF7, 100)));
	}

	@Override
	protected void closeImpl() {
		//wait a little bit
		Misc.waitTimeout(1000);
		setState(ECommandStationInterfaceState.CLOSED);
	}

	@Override
	public long getSupportedDCCModes() {
		// Bit code from EDCCMode.getCode for the four modes reported as supported; setDCCModeImpl
		// itself stores whatever mode it is given.
		return EDCCMode.getCode(EDCCMode.NORMAL, EDCCMode.EMERGENCY, EDCCMode.POWER_OFF, EDCCMode.SERVICE);
	}
	
	@Override
	public long getSupportedDCCOperations() {
		return EDCCOperation.getCode(
				EDCCOperation.addressChange,
				EDCCOperation.speedAndDirectionMF7, EDCCOperation.speedAndDirectionMF14,
				EDCCOperation.functionMF7, EDCCOperation.functionMF14,
				EDCCOperation.readCVDirectMode, EDCCOperation.readCVPageMode, EDCCOperation.readCVRegisterMode,
				EDCCOperation.writeCVDirectMode, EDCCOperation.writeCVPageMode, EDCCOperation.writeCVRegisterMode,
				EDCCOperation.writeCVOnMainTrack, EDCCOperation.updateCVOnMainTrack
		);
	}
	
	private boolean getOffLine() throws Exception{
		return getSettings().offLine;
	}
	
	private void setOffLine(boolean offline) throws Exception{
		getSettings().offLine = offline;
		// The flag is stored in every case, but a closed interface keeps its CLOSED state; the new
		// OPEN or OFFLINE state applies only when the interface is not closed.
		if(getState().equals(ECommandStationInterfaceState.CLOSED))
			return;
		setState(getSettings().offLine ?  ECommandStationInterfaceState.OFFLINE : ECommandStationInterfaceState.OPEN);
	}
	
	@Override
	public int[] decode(Stack stack) throws Exception {
		// No byte stream is parsed here, so decoding yields nothing; encode below hands each
		// message back unchanged.
		return null;
	}

	@Override
	public int[] encode(int[] message) throws Exception {
		return message;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<AbstractMessageIncoming>[] getUnrequestedMessageClasses() {
		return null;
	}

	@Override
	public void processUnrequestedMessage(
			AbstractMessageIncoming messageIncoming) {
	}

	@Override
	public EDCCMode getDCCModeImpl() {
		if(mode==null)
			mode =EDCCMode.NORMAL;
		return mode;
	}
	
	@Override
	public void setDCCModeImpl(EDCCMode mode) throws MessageException {
		this.mode = mode;
		getLog().logln("EMU setDCCMode = %s", this.mode);
		notifyOnDCCModeChange(mode);
	}
	
	@Override
	protected void setDCCAddressImpl(DCCController controller,DCCAddress address) throws ExAddressNotSupported, ExDCCFunctionNotSupported, MessageException {
		getLog().logln("EMU setDCCAddressImpl (%s,%s)", controller, address);
		// The decoder is found by the controller's current address, so this lookup must run before
		// changeControllerIDIdentifier switches the ID to the new address; afterwards the CVs and
		// the controller ID agree.
		DecoderData d = getDecoderData(controller.getControllerID().toDCCAddress(), false);
		d.setDCCAddress(address);
		
		changeControllerIDIdentifier(controller.getControllerID(), address);
	}

	@Override
	protected void setDCCSpeedAndDirectionImpl(DCCController controller,
			DCCSpeedAndDirection speedAndDirection) throws MessageException {
		// false selects main-track access, so a controller whose address is null is rejected with
		// a MessageException instead of being mapped to the service-track decoder.
		DecoderData d = getDecoderData(controller.getControllerID().toDCCAddress(), false);
		d.speedAndDirection = speedAndDirection;
		
		getLog().logln("EMU setDCCSpeedAndDirection(%s) = %s", controller.getControllerID().toDCCAddress(), d.speedAndDirection);
	}
	
	@Override
	public void setDCCFunctionStateImpl(DCCController controller, int functions, int mask) throws MessageException {
		DecoderData d = getDecoderData(controller.getControllerID().toDCCAddress(), false);
		// Merges the requested function bits into the stored state through Misc.ModifiyBits with
		// the given mask, the same helper the CV writes use.
		d.functionState = Misc.ModifiyBits(d.functionState, functions, mask);
		getLog().logln("EMU setDCCFunctionState(%s) = 0x%04x", controller.getControllerID().toDCCAddress(), d.functionState);
	}
	
	@Override
	public void setDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int values, int mask) throws MessageException {
		// A non-null service mode means the service track; with no controller the decoder comes
		// from the settings' decoderOnTrack. CV indexes the 2048-entry array directly, so values
		// outside 0–2047 raise ArrayIndexOutOfBoundsException.
		DecoderData d = getDecoderData(controller == null ? null : controller.getControllerID().toDCCAddress(), mode!=null);
		d.CV[CV]= Misc.ModifiyBits(d.CV[CV], values, mask);
		
		if(controller == null)
			getLog().logln("EMU setDCCConfigurationVariable(%s) cv=%d, value=0x%02x(%d) mask=0x%02x", 
					mode, CV, d.CV[CV], d.CV[CV], mask);
		else
			getLog().logln("EMU setDCCConfigurationVariable(%s) cv=%d, value=0x%02x(%d) mask=0x%02x", 
					controller.getControllerID().toDCCAddress(), CV, d.CV[CV], d.CV[CV], mask);
	}

	@Override
	public int getDCCConfigurationVariableImpl(DCCController controller, EDCCServiceMode mode, int CV, int mask) throws MessageException {
		DecoderData d = getDecoderData(controller == null ? null : controller.getControllerID().toDCCAddress(), mode!=null);
		// Reads are served only for the service-track decoder (no controller); a main-track read
		// throws ExDCCFunctionNotSupported. The full stored CV value is returned, and mask only
		// appears in the log.
		if(controller == null){
			getLog().logln("EMU getDCCConfigurationVariable(%s) cv=%d, value=0x%02x(%d) mask=0x%02x", 
					mode, CV, d.CV[CV], d.CV[CV], mask);
		}else
			throw new ExDCCFunctionNotSupported("getDCCConfigurationVariable on main");
		return d.CV[CV];
	}
	

	/**
	 * Emulated decoders, built lazily on the first lookup; entries are only ever added, by
	 * getDecoderData.
	 */
	private ArrayList<DecoderData> decoderList = null;
	
	/**
	 * get decoder data, creating it if not yet known
	 * @param decoder decoder address (or null if requestsed service track)
	 * @param onServiceTrack if decoder on service track (mode!=null)
	 * @return decoder data
	 * @throws MessageException null address outside the service track, or no decoder on service track
	 */
	private DecoderData getDecoderData(DCCAddress decoder, boolean onServiceTrack)  throws MessageException {
		if(decoderList==null)
			decoderList = new ArrayList<DecoderData>();
		
		if(decoder==null){
			if(!onServiceTrack)
				throw new MessageException("Null address not supported");
			
			if(getSettings().getDecoderOnTrack()==null)
				throw new MessageException("no decoder on service track");
			
			decoder = getSettings().getDecoderOnTrack();
		}
		
		// Linear search comparing each record's address as decoded from its CVs. A record whose
		// CVs fail to decode is skipped, and when nothing matches, a new record with default CVs
		// is created for the address and appended.
		for(DecoderData dd : decoderList){
			try {
				if(dd.getDCCAddress().equals(decoder)){
					return dd;
				}
			} catch (Exception ex) {}
		}
		DecoderData dd = new DecoderData();
		dd.setDCCAddress(decoder);
		decoderList.add(dd);
		return dd;
	}
	
	/**
	 * State of one emulated decoder. The address has no field of its own: getDCCAddress and
	 * setDCCAddress translate between DCCAddress and the CVs, so a CV write to those registers
	 * also changes which address finds this record.
	 */
	class DecoderData{
		DCCSpeedAndDirection speedAndDirection;
		int functionState;
		int[] CV = new int[2048];
		
		DecoderData(){
			// Defaults give CV29=0 (both address bits clear) and CV1=3, so a fresh record decodes
			// as MF7 address 3 until setDCCAddress overwrites it; speed starts at 0, forward, in
			// 128-step mode.
			CV[1] = 3;
			CV[29] = 0;
			CV[17] = 0xc0;
			CV[18] = 0;
			speedAndDirection = DCCSpeedAndDirection.buildFromNumericValue(EDCCSpeedStepMode.STEP128, EDCCDirection.FORWARD, 0);
		}
		
		DCCAddress getDCCAddress() throws ExAddressNotSupported{
			EDCCAddressType addressType;
			// CV29 bit 7 (0x80 in setDCCAddress) chooses extended or normal addressing, and bit 5
			// (0x20) the subtype. Example: CV29=0x20 has bit 7 clear and bit 5 set, so the type is
			// MF14, read from CV17 and CV18.
			if(Misc.Bit(CV[29], 7)){
				//is a extended address 
				if(Misc.Bit(CV[29], 5))
					addressType = EDCCAddressType.EA11;
				else
					addressType = EDCCAddressType.BA9;
			}
			else{
				//is a normal address 
				if(Misc.Bit(CV[29], 5))
					addressType = EDCCAddressType.MF14;
				else
					addressType = EDCCAddressType.MF7;
			}
			
			// Two bytes in the layout that DCCAddress.decodeAddressFromPacket reads from offset 0;
			// MF7 fills only the first byte and leaves the second at zero.
			byte[] encodedValue = new byte[2];
			switch(addressType){
			case MF7:
				encodedValue[0] = Misc.int2Byte(CV[1]);
				encodedValue[1] = 0;
				break;
			case MF14:
				encodedValue[1] = Misc.int2Byte(CV[18]);
				encodedValue[0] = Misc.int2Byte(CV[17]);
				break;
			case BA9:
				encodedValue[0] = Misc.int2Byte(CV[1]);
				encodedValue[1] = Misc.int2Byte(CV[9]);
				break;
			case EA11:
				encodedValue[0] = Misc.int2Byte(CV[1]);
				encodedValue[1] = Misc.int2Byte(CV[9]);
				break;
			default:
				return null;
			}
			return DCCAddress.decodeAddressFromPacket(encodedValue, 0);
		}
		
		void setDCCAddress(DCCAddress address){
			byte[] encodedAddress = new byte[2];
			// The address is encoded first, and its bytes are then copied into exactly the CVs
			// that getDCCAddress reads for the same type, with CV29's 0x80 and 0x20 bits set to
			// match, so the address survives the round trip.
			address.encodeAddressToPacket(encodedAddress, 0);
			switch(address.getAddressType()){
			case MF7:
				CV[29] = Misc.ModifiyBits(CV[29], 0, 0x80|0x20);
				CV[1] = Misc.byte2Int(encodedAddress[0]);
				break;
			case MF14:
				CV[29] = Misc.ModifiyBits(CV[29], 0x20, 0x80|0x20);
				CV[17] = Misc.byte2Int(encodedAddress[0]);
				CV[18] = Misc.byte2Int(encodedAddress[1]);
				break;
			case BA9:
				CV[29] = Misc.ModifiyBits(CV[29],0x80, 0x80|0x20);
				CV[1] = Misc.byte2Int(encodedAddress[0]);
				CV[9] = Misc.byte2Int(encodedAddress[1]);
				break;
			case EA11:
				CV[29] = Misc.ModifiyBits(CV[29],0x80|0x20, 0x80|0x20);
				CV[1] = Misc.byte2Int(encodedAddress[0]);
				CV[9] = Misc.byte2Int(encodedAddress[1]);
				break;
			default:
				throw new InvalidParameterException("Invalid address "+address);
			}
		}
	}

	@Override
	protected DCCController createNewControllerImpl(DCCAddress address, String name) {
		// Controllers created through the generic path start as NOTSUPPORTED, unlike restored
		// ones, which start as OFFLINE when their address can be shown.
		return newControllerInstance(address, EDCCControllerStatus.NOTSUPPORTED);
	}

	@Override
	protected void deleteControllerImpl(DCCController controller) throws ExDCCFunctionNotSupported, MessageException {
		throw new ExDCCFunctionNotSupported("deleteControllerImpl");
	}

	@Override
	protected DCCController restoreControllerImpl(DCCControllerID address) {
		// toGUIAddress serves as a probe: an address XN3Helper cannot format marks the controller
		// NOTSUPPORTED; otherwise it starts OFFLINE.
		EDCCControllerStatus status = EDCCControllerStatus.OFFLINE;
		try{
			toGUIAddress(address.toDCCAddress());
		} catch(Exception e){
			status = EDCCControllerStatus.NOTSUPPORTED;
		}
		DCCController c = newControllerInstance(address, status);
		// Listeners learn the address at once, before any decoder data is loaded.
		notifyOnDCCAddressChange(c, address.toDCCAddress());
		return c;
	}

	@Override
	public String toGUIAddress(DCCAddress controller) throws ExAddressNotSupported {
		return XN3Helper.toGUIAddress(controller);
	}

	@Override
	public DCCAddress toDCCAddress(String s) throws ExAddressNotSupported {
		return XN3Helper.toDCCAddress(s);
	}

	@Override
	protected void loadDCCDataImpl(DCCController controller) throws MessageException {
		getLog().logln("EMU loadDCCDataImpl(%s)", controller);
		// Pushes the stored state to listeners: speed, the full function state with mask 0xffffff,
		// and the address decoded from the CVs, so an edit of the address CVs shows up here.
		DecoderData d = getDecoderData(controller.getControllerID().toDCCAddress(), false);
		notifyOnDCCSpeedAndDirectionChange(controller, d.speedAndDirection);
		notifyOnDCCFunctionStateChange(controller, d.functionState, 0xffffff);
		notifyOnDCCAddressChange(controller, d.getDCCAddress());
	}

	@Override
	protected void setDCCNameImpl(DCCController controller, String name) throws MessageException {
		throw new ExDCCFunctionNotSupported("setDCCNameImpl");
	}

	@Override
	public int sendRawInformationToHardware(String message) throws ExDCCFunctionNotSupported, MessageException {
		throw new ExDCCFunctionNotSupported("sendRawInformationToHardware");
	}

	@Override
	protected boolean requestControlImpl(DCCController controller, boolean forced) throws ExDCCFunctionNotSupported, MessageException {
		// Control is granted in every case: each controller on the same address is switched to
		// OFFLINE status, whatever forced says, and true is returned.
		for(DCCController c : getControllers(controller.getControllerID().toDCCAddress())){
			notifyOnDCCControllerStatusChange(c, EDCCControllerStatus.OFFLINE);
		}
		return true;
	}
}
