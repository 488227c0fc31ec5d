package com.d2002.commandstationinterface.tester;

import com.d2002.misc.resources.ResourceManager;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.wizard.JPanelWizardFirstPage;
import com.d2002.misc.swing2.wizard.JWizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;

/**
 * This class conform a Wizard to create a new AbstractCommandStationInterface
 *
 */
public class JWizardOpenCSI extends JWizard {

	private static final long serialVersionUID = 9083864147693766508L;

	/**
	 * Creates a new JWizardOpenCSI dialog.
	 * <p> 
	 *
	 * @param owner dialog owner
	 */
	public JWizardOpenCSI(Frame owner) {
		super( owner );
		this.initialize();
	}

		/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		this.setForeground(SystemColor.textHighlight);
		this.setTitle("Command Station Interface");

		// The same icon serves as the window icon, the wizard header icon and the welcome page's
		// side image.
		ImageIcon2 icon1 = new ImageIcon2( ResourceManager.pngD200264, null);
		this.setIconImage(icon1.getImage() );
		this.setWizardIcon( icon1 );
		this.setWizardTitle( "<html><html><font size='4'><B>Open connection with a command station interface</B></font>" );

		// The dialog is modal, so the owner is blocked until the wizard closes.
		this.setModal(true);
		this.setCancelButtonVisible(true);

		JPanelWizardFirstPage fp = new JPanelWizardFirstPage( null,
				String.format( "<html><font size='6'>Welcome</font><BR><hr>" +
						"<font size='3'><p><p>This wizard will help you to calibrate the speed and the braking distance of your engines fitted with a DCC decoder" ) );
		fp.setSideImage(icon1);
		this.setPreferredSize(new Dimension(500,500));
		// Pages run in the order they are added: welcome, class selection, connection.
		this.addPanel( "FP", fp);

		JPanelWizardSelectCSI jpSelectCSI = new JPanelWizardSelectCSI();
		this.addPanel( "SelectCSI", jpSelectCSI );
		
		JPanelWizardConnectCSI jpConnectCSI = new JPanelWizardConnectCSI();
		this.addPanel( "ConnectCSI", jpConnectCSI );
	}

	/**
	 * Gets the JFrameCSITester owner. In case the owner is other kind of window will return <code>null</code>.
	 * 
	 * @return	the JFrameCSITester owner
	 */
	public JFrameCSITester getJFrameCSITester()
	{
		// The pages call methods on this result without a null check, so the wizard must be opened
		// with a JFrameCSITester owner.
		if( this.getOwner() instanceof JFrameCSITester )
			return (JFrameCSITester) this.getOwner();
		return null;
	}

}  //  @jve:decl-index=0:visual-constraints="10,10"
