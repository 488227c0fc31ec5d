/*
 * Lets the user pick one of the command station interface classes registered with
 * CommandStationInterfaceManager and edit its connection properties. On entry the combo box shows
 * the tester frame's current class; on leaving, the chosen class is stored back on the frame. The
 * Properties button builds an instance of the chosen class and opens its settings panels in a
 * dialog.
 */
package com.d2002.commandstationinterface.tester;

import com.d2002.commandstationinterface.CommandStationInterfaceManager;
import com.d2002.commandstationinterface.JPanelSettings;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.misc.BasicMethodInvocator;
import com.d2002.misc.Classes;
import com.d2002.misc.swing2.BasicAction;
import com.d2002.misc.swing2.IActionPerformer;
import com.d2002.misc.swing2.wizard.JPanelWizardBasic;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

public class JPanelWizardSelectCSI extends JPanelWizardBasic<JWizardOpenCSI> implements IActionPerformer {

	private Class[] classes;
	private JComboBox jComboBox;
	private BasicAction actionProperties = BasicAction.newAction( "Properties", null, true, false, this );

	public JPanelWizardSelectCSI()
	{
		this.addTitle( "Select the type of your command station:" );

		this.addLabel(20, 20, 
				"<html>In order to control the decoder you shall select the type of command station used to command your train layout" );

		classes = CommandStationInterfaceManager.getRegisteredCommandStationInterfaceClass();
		// Index i of csiNames names classes[i]; prepareHidePanel and actionPerformed rely on this
		// to turn getSelectedIndex back into a class.
		String[] csiNames = new String[classes.length];
		for( int i=0; i<classes.length; i++ )
		{
			csiNames[i] = Classes.getDisplayClassName(classes[i], "???");
		}
		jComboBox = this.addComboBox(20, 20, csiNames);
		
		this.addEmpty(15);
		this.addLabel( 20, 20,
				String.format( "<html>Press the button below if you want to change the properties for connecting to the command station", this.actionProperties.getName() ) );
		this.addButton(20, 20, actionProperties, 0);
	}

	@Override
	protected void prepareShowPanel() {
		// Selection goes by display name: if two classes share a name, the first matching entry is
		// chosen, and if none matches, the selection stays as it was.
		jComboBox.setSelectedItem( Classes.getDisplayClassName(this.getJWizard().getJFrameCSITester().getSelectedCSIClass(), "???" ) );
	}
	
	@Override
	protected boolean prepareHidePanel() {
		Class<? extends AbstractCommandStationInterfaceDCC> clazz = classes[jComboBox.getSelectedIndex()];
		this.getJWizard().getJFrameCSITester().setSelectedCSIClass( clazz );
		return true;
	}

	@Override
	public void actionPerformed(BasicAction action, ActionEvent e)
			throws Exception {
		if( action.equals( this.actionProperties) )
		{
			// A new instance is built on every press, and all of its settings panels share one
			// BasicMethodInvocator over it; when getPanelSettingsClasses returns null, no dialog
			// opens.
			AbstractCommandStationInterfaceDCC csi = this.getJWizard().getJFrameCSITester().buildCSI( classes[jComboBox.getSelectedIndex()] );
			BasicMethodInvocator mi= new BasicMethodInvocator( csi );

			Class[] panelClasses = csi.getPanelSettingsClasses();
			if( panelClasses != null )
			{
				JPanelSettings[] panels = new JPanelSettings[ panelClasses.length ];
				for( int i=0; i<panelClasses.length; i++ )
				{
					panels[i] = (JPanelSettings) panelClasses[i].newInstance();
					panels[i].setPropertiesHolder(mi);
				}
				JPanelSettings.showInDialog(
						"Command Station Properties", null, true, true, panels );
			}
		}
		
	}

}
