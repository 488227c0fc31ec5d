/*
 * Base class for a command-station interface: it holds a name, lazily created settings, a state
 * and a connector, and passes traffic between that connector and a message receiver and
 * transmitter pair. Subclasses supply openImpl and closeImpl; open() only delegates to openImpl,
 * and startMessenger is the step that creates and starts the receiver and transmitter, then stores
 * and opens the connector. Received bytes enter through processRxData and go to the receiver;
 * outgoing packets leave through txData, which writes only while the state is OPEN. State changes
 * and reported exceptions reach listeners through notifyEvent, by listener method name.
 */
package com.d2002.commandstationinterface;

import com.d2002.commandstationinterface.messages.AbstractMessageOutgoing;
import com.d2002.commandstationinterface.messages.AbstractMessageSequence;
import com.d2002.commandstationinterface.messages.EMessageTransmissionMode;
import com.d2002.commandstationinterface.messages.IMessageProcessor;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.commandstationinterface.messages.MessageReceiver;
import com.d2002.commandstationinterface.messages.MessageTransmitter;
import com.d2002.misc.Classes;
import com.d2002.misc.ExtendedThread;
import com.d2002.misc.Log;
import com.d2002.misc.Logger;
import com.d2002.misc.Misc;
import com.d2002.misc.PersistentEventNotifier;

import java.awt.Color;

public abstract class AbstractCommandStationInterface<S> extends PersistentEventNotifier<ICommandStationInterfaceListener> implements IMessageProcessor {
	
	
	/* ****************************************************************************** */
	/* ATTRIBUTS */
	/* ****************************************************************************** */
	private transient ECommandStationInterfaceState state = ECommandStationInterfaceState.CLOSED;
	/**
	 * Stays null until startMessenger runs with a mode other than none; processRxData and close()
	 * depend on it being set by then.
	 */
	private transient MessageReceiver messageReceiver = null;
	private transient MessageTransmitter messageTransmitter = null;
	private transient String name = "no name";
	private transient S settings = null;
	private transient AbstractCSIConnector connector = null;
	/**
	 * With none, startMessenger builds nothing, close() does nothing and toString(int[]) returns
	 * an empty string.
	 */
	private transient EMessageTransmissionMode transmissionMode = EMessageTransmissionMode.none;
	private transient JPanelCSI jPanelCSI;

	private transient Log logCSI = new Log("CSI");
	private transient Log logMessageProcessor = new Log("Message Processor");
	
	/* ****************************************************************************** */
	/* METHODES ABSTRAITES */
	/* ****************************************************************************** */
	/**
	 * @throws MessageException
	 */
	abstract protected void openImpl() throws MessageException;

	abstract protected void closeImpl();

	/**
	 * @return la description de l'interface
	 */
	abstract public String getDescription(boolean html);

	/**
	 * Dans cette méthode, l'implémentation doit retourner la liste des classes de panel permettant de créer les paramètres
	 * 
	 * @return
	 */
	abstract public Class<? extends JPanelSettings>[] getPanelSettingsClasses();

	/* ****************************************************************************** */
	/* METHODES PUBLIQUES */
	/* ****************************************************************************** */
	protected AbstractCommandStationInterface() {
		this.logMessageProcessor.setDefaultStyle(Misc.createSimpleAttributeSet(Color.lightGray, false, false));
		this.logCSI.setDefaultStyle(Misc.createSimpleAttributeSet(Color.darkGray, false, false));
		// Created last, after both logs have their styles, because the panel constructor
		// subscribes its log view to getLog() and getMessageProcessorLog().
		this.jPanelCSI = new JPanelCSI(this);
	}

	public JPanelCSI getJPanelCSI() {
		return jPanelCSI;
	}

	public AbstractCSIConnector getConnector() {
		return this.connector;
	}

	public EMessageTransmissionMode getTransmissionMode() {
		return this.transmissionMode;
	}

	public String toString(byte[] data) {
		return toString(Misc.byte2Int(data));
	}

	/* ****************************************************************************** */
	/* METHODES INTERFACE IMessageProcessor */
	/* ****************************************************************************** */
	/**
	 * Formate les données selon le mode de transmission courant
	 * 
	 * @param data
	 * @return
	 */
	@Override
	public String toString(int[] data) {
		// Example: in ASCII mode {72, 105, 10} gives 'Hi<nl>', using the platform default charset;
		// binary mode prefixes "(0x)" to the byteArrayToString text; any other mode gives "".
		switch (transmissionMode) {
			case ASCII:
				return "'" + new String(Misc.int2Byte(data)).replace("\n", "<nl>").replace("\r", "<cr>") + "'";
			case binary:
				return "(0x)" + Misc.byteArrayToString(data);
			default:
				return "";
		}
	}

	@Override
	public Log getMessageProcessorLog() {
		return this.logMessageProcessor;
	}

	public Log getLog() {
		return this.logCSI;
	}

	/**
	 * Instancie les paramètres à partir du type générique si nécessaire
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public S getSettings() {
		if (this.settings == null) {
			// Uses the class that Classes.getGenericTypeSuperClass returns for index 1 and needs a
			// public no-argument constructor.
			Class<S> clazz = (Class<S>) Classes.getGenericTypeSuperClass(this.getClass(), 1);
			try {
				this.settings = clazz.newInstance();
			} catch (Exception e) {
				// On failure the error is only logged, null is returned and the next call tries
				// again.
				Logger.logException(e);
			}
		}
		return this.settings;
	}

	public void setSettings(S settings) {
		this.settings = settings;
	}

	/**
	 * @throws MessageException
	 */
	public void open() throws MessageException {
		openImpl();
	}

	/**
	 * Démarre le Messenger; c'est à dire les threads de transmissions et de réceptions de messages.
	 * Le connecteur doit être déja créé et prèt
	 * 
	 * @param connector
	 * @throws Exception
	 */
	protected void startMessenger(AbstractCSIConnector connector, EMessageTransmissionMode transmissionMode, int stacksize, int cleaningThreshold) throws Exception {		
		// In mode none no threads start and the connector is neither stored nor opened, so
		// getConnector keeps its previous value.
		if (transmissionMode.equals(EMessageTransmissionMode.none)) {
			
			this.transmissionMode = EMessageTransmissionMode.none;			
			
		} else {
			
			// Replaces the "closed" card with the connector's control panel and routes the
			// connector log into the same log view.
			this.getJPanelCSI().setPanelConnector(connector.getControlPanel());
			connector.getLog().addListener(this.getJPanelCSI().getJLogPanel().getLogListener());
			
			try {
				// The receiver exists and runs before the connector opens, so data the connector
				// passes to processRxData as soon as it opens has a receiver to reach.
				messageReceiver = new MessageReceiver(this, stacksize, cleaningThreshold);
				messageTransmitter = new MessageTransmitter(this);
				this.getMessageTransmitter().start();
				this.getMessageReceiver().start();
			} catch (Exception e) {
				throw new MessageException("Unable to start reception or transmission thread", e);
			}
			
			try {
				// Connector and mode are stored before open() is called, so even when opening
				// fails, close() later stops the threads and closes this connector.
				this.connector = connector;
				this.transmissionMode = transmissionMode;
				this.connector.open();
			} catch (Exception e) {
				throw new MessageException(e);
			}
		}
	}
	
	/**
	 * @throws MessageException
	 */
	public void close() throws MessageException {
		
		// Steps run in this order: stop the transmitter, then the receiver (each only if running),
		// then closeImpl, then the connector.
		if (!this.transmissionMode.equals(EMessageTransmissionMode.none)) {
		
			try {
				if (this.getMessageTransmitter().getState().equals(ExtendedThread.eState.running)) {
					this.getMessageTransmitter().stop();
				}
				if (this.getMessageReceiver().getState().equals(ExtendedThread.eState.running)) {
					this.getMessageReceiver().stop();
				}
			} catch (Exception e) {
				throw new MessageException( "Unable to stop reception or transmission thread", e);
			}
			
			closeImpl();
		
			connector.close();
		
		}
	}

	/**
	 * @param e
	 */
	public void closeOnException(Exception e) {
		// signalement à l'appli de l'exception ayant provoqué la fermeture
		notifyOnInternalException(e);
		// fermeture de la connexion
		try {
			// A failure while closing is reported as a second onInternalException event instead of
			// being thrown, so callers see both exceptions as events.
			close();
		} catch (Exception e2) {
			// signalement à l'appli de l'exception survenue pendant la fermeture
			notifyOnInternalException(e2);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void addListener(ICommandStationInterfaceListener listener) {
		super.addListener(listener);
	}

	@Override
	public void addListener(int idx, ICommandStationInterfaceListener listener) {
		super.addListener(idx, listener);
	}

	@Override
	public void removeListener(ICommandStationInterfaceListener listener) {
		super.removeListener(listener);
	}

	public ECommandStationInterfaceState getState() {
		// A null state is read as CLOSED and stored, so callers never get null.
		if (this.state == null) {
			this.state = ECommandStationInterfaceState.CLOSED;
		}
		return state;
	}

	/**
	 * Change l'état et notifie les listeners uniquement s'il a changé
	 * 
	 * @param state
	 */
	protected void setState(ECommandStationInterfaceState state) {
		// Setting the current state again sends no event; CLOSED to OPEN notifies once, and OPEN
		// to OPEN does not.
		if (this.getState().equals(state)) {
			return;
		}
		this.state = state;
		notifyOnStateChange(state);
	}

	/* ****************************************************************************** */
	/* METHODES INTERFACE IMessageProcessor */
	/* ****************************************************************************** */
	/* ASSESSEURS */
	/* -- ecriture */
	/**
	 * @param state
	 */
	protected final void notifyOnStateChange(ECommandStationInterfaceState state) {
		// The event name must match ICommandStationInterfaceListener.onStateChange, with the state
		// as its only argument.
		notifyEvent("onStateChange", new Object[] { state });
	}

	/**
	 * Notifie un throw par une exception
	 * 
	 * @param e
	 */
	@Override
	public final void notifyOnInternalException(Exception e) {
		// Dispatched by name to onInternalException with the exception as its only argument.
		notifyEvent("onInternalException", new Object[] { e });
	}

	/* -- lecture */
	@Override
	public MessageReceiver getMessageReceiver() {
		return messageReceiver;
	}

	@Override
	public MessageTransmitter getMessageTransmitter() {
		return this.messageTransmitter;
	}

	/**
	 * Transmet les données reçues au récepteur de messages
	 * 
	 * @param data
	 */
	public final void processRxData(int[] data) {
		// Needs a receiver, meaning startMessenger must have run with a mode other than none.
		getMessageReceiver().processReceivedBytes(data);
	}
	
	/**
	 * @param packet
	 * @throws Exception
	 */
	@Override	
	public void txData(int[] packet) throws Exception {
		// CLOSED and OFFLINE both refuse to send; only OPEN passes the packet to the connector's
		// int[] write, which converts it to bytes.
		if (!this.getState().equals(ECommandStationInterfaceState.OPEN)) {
			throw new Exception("Unable to send data when CSI is not open");
		}
		getConnector().write(packet);
	}

	/**
	 * Envoie les messages au travers d'une séquence
	 * 
	 * @param messages
	 * @throws MessageException
	 */
	@Override
	public void sendMessage(final AbstractMessageOutgoing... messages) throws MessageException {
		AbstractMessageSequence sequencer;
		// System.nanoTime in the name gives each call its own sequence name; the messages are sent
		// in the order given.
		sequencer = new AbstractMessageSequence(getName() + " " + System.nanoTime()) {
			@Override
			protected void runSequence() throws MessageException {
				for (AbstractMessageOutgoing message : messages) {
					sendMessage(message);
				}
			}
		};
		sequencer.run(this, false);
	}
	
	/**
	 * @param messages
	 * @throws MessageException 
	 */
	@Override
	public void sendImportantMessage(AbstractMessageOutgoing... messages) throws MessageException {
		// Important messages take exactly the same path as sendMessage.
		sendMessage(messages);
	}

}
