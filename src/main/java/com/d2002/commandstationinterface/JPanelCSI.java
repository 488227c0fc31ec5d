/*
 * Swing panel for one command-station interface, laid out row by row on a grid with trace
 * checkboxes, a shared log view, a connector area, a raw-send field and mode checkboxes. The
 * interface creates the panel in its own constructor, and the panel keeps only a weak reference
 * back to it. Later, startMessenger replaces the connector card with the connector's control panel
 * and feeds the connector log into the same log view.
 */
package com.d2002.commandstationinterface;

import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.misc.JLogPanel;
import com.d2002.misc.SwingActionListener;
import com.d2002.misc.swing2.JPanelBasicGrid;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JPanelCSI extends JPanelBasicGrid {

	/**
	 * Weak so the panel does not keep the interface alive; getCSI returns null once the interface
	 * has been collected.
	 */
	private WeakReference<AbstractCommandStationInterface> csiWR;
	private JCheckBox jCheckBoxCSITraces;
	private JCheckBox jCheckBoxMessengerTraces;
	private JCheckBox jCheckBoxConnectorTraces;
	private JLogPanel jLogPanel;
	private JPanel jPanelConnector;
	private CardLayout cardLayout;
	private JCheckBox jCheckBoxASCIIMode;
	private JCheckBox jCheckBoxBinaryMode;
	private JTextField jTextFieldRaw;
	private JButton jButtonSend;

	/**
	 * @param csi
	 */
	JPanelCSI(AbstractCommandStationInterface csi) {
		this.csiWR = new WeakReference<AbstractCommandStationInterface>(csi);

		this.addLabel(1, 1, "Traces");
		this.jCheckBoxCSITraces = this.addCheckBox(1, 1, "CSI");
		this.jCheckBoxMessengerTraces = this.addCheckBox(1, 1, "Messenger");
		this.jCheckBoxConnectorTraces = this.addCheckBox(1, 1, "Connector");
		this.nextLine();

		this.setLineWeight(1.0);
		this.jLogPanel = new JLogPanel();
		this.addComponent(4, 1, this.jLogPanel);
		// Both logs share one view, so CSI traces and message-processor traces appear interleaved.
		csi.getLog().addListener(this.jLogPanel.getLogListener());
		csi.getMessageProcessorLog().addListener(this.jLogPanel.getLogListener());

		this.nextLine();
		this.setLineWeight(0.5);
		// panneau du connecteur : carte "closed" tant qu'aucun connecteur n'est fourni
		this.cardLayout = new CardLayout();
		this.jPanelConnector = new JPanel(this.cardLayout);
		JLabel jLabel = new JLabel("Connector closed");
		// The "closed" card remains in the layout after a connector card is added; show() only
		// selects which named card is visible.
		this.jPanelConnector.add(jLabel, "closed");
		this.jPanelConnector.setBorder(BorderFactory.createTitledBorder("Connector"));
		this.cardLayout.show(this.jPanelConnector, "closed");
		this.addComponent(4, 1, this.jPanelConnector);
		
		this.nextLine();
		this.jTextFieldRaw = this.addTextField(3, 1, "");
		// Send expects the interface to be an AbstractCommandStationInterfaceDCC and passes the
		// field text unchanged to sendRawInformationToHardware.
		this.jButtonSend = this.addButton(1, 1, "Send", 0, new SwingActionListener() {
			@Override
			protected void swingActionPerformed(ActionEvent e) throws Exception {
				((AbstractCommandStationInterfaceDCC) JPanelCSI.this.getCSI()).sendRawInformationToHardware(jTextFieldRaw.getText());
				
			}});
		
		this.nextLine();
		this.addLabel(1, 1, "Mode");
		this.jCheckBoxASCIIMode = this.addCheckBox(1, 1, "ASCII");
		// Both mode boxes are disabled and nothing in this class ticks them, so they only display
		// a state.
		this.jCheckBoxASCIIMode.setEnabled(false);
		this.jCheckBoxBinaryMode = this.addCheckBox(1, 1, "Binary");
		this.jCheckBoxBinaryMode.setEnabled(false);
		this.nextLine();		
	}

	public AbstractCommandStationInterface getCSI() {
		return this.csiWR.get();
	}

	/**
	 * Affiche le panneau de contrôle du connecteur
	 * 
	 * @param panel
	 */
	public void setPanelConnector(JComponent panel) {
		this.jPanelConnector.add(panel, "connector");
		this.jPanelConnector.setBorder(BorderFactory.createTitledBorder("Connector"));
		// Switches the visible card from "closed" to the connector panel that was just added.
		this.cardLayout.show(this.jPanelConnector, "connector");
	}

	/**
	 * startMessenger uses this to attach the connector log to the same view.
	 */
	public JLogPanel getJLogPanel() {
		return jLogPanel;
	}
}
