package com.d2002.commandstationinterface;

import com.d2002.misc.Log;
import com.d2002.misc.Misc;

import java.awt.Color;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Gère la connexion physique avec le matériel et remonte au CSI les données qui en arrivent.
 */
public abstract class AbstractCSIConnector {

	/* ****************************************************************************** */
	/* ATTRIBUTS */
	/* ****************************************************************************** */
	private WeakReference<AbstractCommandStationInterface> csiWR;
	private Log log = null;

	/* ****************************************************************************** */
	/* METHODES ABSTRAITES */
	/* ****************************************************************************** */
	/**
	 * Ouvre la connexion
	 * 
	 * @throws Exception
	 */
	abstract public void open() throws Exception;

	/**
	 * Ferme la connexion
	 */
	abstract public void close();

	/**
	 * Ecrit un paquet brut de données
	 * 
	 * @param data
	 * @throws Exception
	 */
	abstract public void write(byte[] data) throws Exception;

	/* ****************************************************************************** */
	/* METHODES PUBLIQUES */
	/* ****************************************************************************** */
	protected AbstractCSIConnector(AbstractCommandStationInterface csi) {
		super();
		// The CSI is held weakly so the connector does not keep it alive; getCSI() returns null
		// once the CSI has been collected.
		csiWR = new WeakReference<AbstractCommandStationInterface>(csi);
		// The log name is fixed here from the CSI name and the concrete connector class, so a
		// later setName on the CSI does not rename this log.
		this.log = new Log(csi.getName() + "-" + getClass().getName());
		this.log.setDefaultStyle(Misc.createSimpleAttributeSet(Color.blue.darker().darker(), false, false));
	}

	/**
	 * @return le CSI référencé faiblement
	 */
	protected AbstractCommandStationInterface getCSI() {
		return csiWR.get();
	}

	/**
	 * @return Le log de la classe
	 */
	public Log getLog() {
		return this.log;
	}

	/**
	 * @return le panneau de contrôle du connecteur
	 */
	public JComponent getControlPanel() {
		// Placeholder; subclasses override it to supply their own controls, which startMessenger
		// shows in the CSI panel.
		return new JLabel("No control panel");
	}

	/**
	 * Ecrit un paquet converti en octets
	 * 
	 * @param data
	 * @throws Exception
	 */
	public void write(int[] data) throws Exception {
		write(Misc.int2Byte(data));
	}

	/* ****************************************************************************** */
	/* METHODES PROTEGEES */
	/* ****************************************************************************** */
	/**
	 * Transmet au CSI les données reçues
	 * 
	 * @param data
	 */
	protected void processRxData(byte[] data) {
		// Received bytes are widened to ints before reaching the CSI, so the CSI only ever deals
		// with int arrays.
		csiWR.get().processRxData(Misc.byte2Int(data));
	}
	
	/**
	 * Transmet au CSI les données reçues
	 * 
	 * @param data
	 */
	protected void processRxData(int[] data) {
		csiWR.get().processRxData(data);
	}
}
