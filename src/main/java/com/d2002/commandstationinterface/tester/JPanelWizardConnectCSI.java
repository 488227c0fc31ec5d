/*
 * Runs the connection step of the open-command-station wizard: when shown with action 1, it opens
 * the interface through the owning tester frame on a SwingWorker, then checks its state and reads
 * its description. Each of the three steps has a JLabelProgress row, and every widget change is
 * posted back to the event dispatch thread. The progress bar stays up until the description panel
 * replaces it with either the station's description or an error. Next stays disabled unless all
 * three steps succeed, and hidePanel re-enables it and, for action 2, deletes the interface.
 */
package com.d2002.commandstationinterface.tester;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.swing2.JLabelProgress;
import com.d2002.misc.swing2.JProgressReportDialog;
import com.d2002.misc.swing2.wizard.JPanelWizardBasic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class JPanelWizardConnectCSI extends JPanelWizardBasic<JWizardOpenCSI> {

	/**
	 * Shows either the station's description (black text, information icon) or an error (red text,
	 * error icon); its panel is hidden while the steps run.
	 */
	private JLabel		jLabelDescription					= null;
	private JPanel		jPanelDescription					= null;
	private JProgressBar	jProgressBar						= null;
	private JLabelProgress	jLabelProgressOpen;
	private JLabelProgress	jLabelProgressCheck;
	private JLabelProgress	jLabelProgressRead;

	public JPanelWizardConnectCSI() {
		this.addTitle( "Establishing connection with the command station:" );

		jLabelProgressOpen = new JLabelProgress( "<html>Opening connection with the command station ");
		jLabelProgressCheck = new JLabelProgress( "<html>Checking connection status" );
		jLabelProgressRead = new JLabelProgress( "<html>Reading description and parameters" );

		this.add( 20, 20, jLabelProgressOpen );
		this.add( 20, 20, jLabelProgressCheck );
		this.add( 20, 20, jLabelProgressRead );

		this.addEmpty(10);
		jProgressBar = this.addProgressBar(20, 20, 0, 100);
		jProgressBar.setIndeterminate(true);

		jPanelDescription = new JPanel(new BorderLayout());
		jPanelDescription.setOpaque(false);

		jLabelDescription = new JLabel();
		jLabelDescription.setVerticalAlignment(SwingConstants.TOP);

		JScrollPane jScrollPane  = new JScrollPane(jLabelDescription);
		jScrollPane.setOpaque(false);
		jScrollPane.getViewport().setOpaque(false);
		jScrollPane.setBorder(null);

		jPanelDescription.add(jScrollPane);
		jPanelDescription.setPreferredSize( new Dimension( 200, 150 ) );

		// The error icon is the default; showPanel sets it again because a successful run swaps in
		// the information icon and black text.
		jLabelDescription.setIcon(JProgressReportDialog.iconError32);
		jLabelDescription.setOpaque(false);

		this.add(20,20, jPanelDescription);
	}

	@Override
	protected void showPanel() {
		// Only action 1 starts a connection attempt; for any other action the page keeps whatever
		// it showed last.
		if( this.getJWizard().getAction() == 1 )
		{
			this.getJWizard().setNextButtonEnabled(false);
			jProgressBar.setVisible(true);
			jPanelDescription.setVisible(false);
			jLabelDescription.setIcon(JProgressReportDialog.iconError32);
			jLabelDescription.setForeground(Color.RED);

			// Rows are reset on each visit; in the worker a row is set to 3 when its step starts,
			// 1 when it succeeds and 2 when it fails.
			jLabelProgressOpen.setProgressStatus(0);
			jLabelProgressCheck.setProgressStatus(0);
			jLabelProgressRead.setProgressStatus(0);

			// The steps run on a SwingWorker so the dialog stays responsive while the station
			// answers. The page's components are changed on the event dispatch thread only.
			new SwingWorker()
			{
				@Override
				protected Object doInBackground() throws Exception {
					try
					{
						SwingUtilities.invokeLater(() -> jLabelProgressOpen.setProgressStatus(3));
						getJWizard().getJFrameCSITester().openCSI();
						getJWizard().getJFrameCSITester().test("open", null);
						SwingUtilities.invokeLater(() -> jLabelProgressOpen.setProgressStatus(1));
					}
					catch( Exception e )
					{
						SwingUtilities.invokeLater(() -> {
							jLabelProgressOpen.setProgressStatus(2);
							// Returning null here skips the check and read steps; this is the only
							// failure path that calls pack on the wizard.
							jLabelDescription.setText("<html><color=#FF0000> Unable to open command station link:<br>" + ErrorBox.toString(e, true) );
							jPanelDescription.setVisible(true);
							jProgressBar.setVisible(false);
							getJWizard().pack();
						});
						return null;
					}

					SwingUtilities.invokeLater(() -> jLabelProgressCheck.setProgressStatus(3));
					// Any state other than OPEN is reported as a communication failure, and the
					// read step is never reached. An exception here ends the attempt in done().
					Object state = getJWizard().getJFrameCSITester().test("getState", getJWizard().getJFrameCSITester().getCSI() );
					if( state.equals( ECommandStationInterfaceState.OPEN  ) )
					{
						SwingUtilities.invokeLater(() -> jLabelProgressCheck.setProgressStatus(1));
						try
						{
							SwingUtilities.invokeLater(() -> jLabelProgressRead.setProgressStatus(3));
							Object description = getJWizard().getJFrameCSITester().test("getDescription", null, true);
							SwingUtilities.invokeLater(() -> {
								// The returned object is shown as text after an "<html>" prefix,
								// in the same posted task that marks the read row as done.
								jLabelDescription.setText("<html>" + description);
								jLabelProgressRead.setProgressStatus(1);
							});
						}
						catch( Exception e )
						{
							SwingUtilities.invokeLater(() -> {
								jLabelProgressRead.setProgressStatus(2);
								jLabelDescription.setText("<html><color=#FF0000> Unable to read command station description:<br>" + ErrorBox.toString(e, true) );
								jPanelDescription.setVisible(true);
								jProgressBar.setVisible(false);
							});
							return null;
						}
						// Reached only when open, state check and read all succeeded, so this is
						// the one place an attempt enables Next.
						SwingUtilities.invokeLater(() -> {
							getJWizard().setNextButtonEnabled(true); 
							jLabelDescription.setForeground(Color.BLACK);
							jLabelDescription.setIcon(JProgressReportDialog.icoInformation32);
							jPanelDescription.setVisible(true);
							jProgressBar.setVisible(false);
						});
					}
					else
					{
						SwingUtilities.invokeLater(() -> {
							jLabelProgressCheck.setProgressStatus(2);
							jLabelDescription.setText("<html><color=#FF0000> Unable to communicate with command station" );
							jPanelDescription.setVisible(true);
							jProgressBar.setVisible(false);
						});
					}
					return null;
				}

				@Override
				protected void done() {
					try
					{
						get();
					}
					catch( Exception e )
					{
						// Only the state check has no catch of its own, so a failure of it ends the
						// attempt here, with Next disabled.
						jLabelProgressCheck.setProgressStatus(2);
						// get wraps the worker's exception, so its cause is what gets reported.
						jLabelDescription.setText("<html><color=#FF0000> Unable to communicate with command station:<br>" + ErrorBox.toString(e.getCause(), true) );
						jPanelDescription.setVisible(true);
						jProgressBar.setVisible(false);
					}
				}
			}.execute();
		}
	}

	@Override
	protected void hidePanel() {
		try
		{
			// showPanel disabled Next, so it is re-enabled whenever the page is left, whatever the
			// outcome of the attempt.
			this.getJWizard().setNextButtonEnabled(true);
			// Action 2 drops the interface held by the tester frame; an exception from this or
			// from the wizard calls above is shown in an error box and does not propagate.
			if( this.getJWizard().getAction() == 2 )
			{
				this.getJWizard().getJFrameCSITester().deleteCSI();
			}
		}
		catch (Exception e)
		{
			ErrorBox.display(e);
		}
	}
}
