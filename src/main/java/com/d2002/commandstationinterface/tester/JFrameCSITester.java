/*
 * A Swing test frame that opens one DCC command station interface picked through a wizard, shows
 * its state and mode as light buttons, and lets the user build a DCC address and create, find,
 * rename, readdress, delete or open handlers for controllers. Operations that probe the interface
 * go through test, which invokes a named method by reflection, counts each success or failure kind
 * per function-and-variant key, logs it and refreshes the diagnostic table. The listener
 * registered on the interface feeds state, mode and controller changes back into the light buttons
 * and the controller list model. Metadata, holding the selected interface class and a per-class
 * settings map, is loaded lazily from a file under the default storing directory and saved when
 * the frame is hidden.
 */
package com.d2002.commandstationinterface.tester;

import com.d2002.commandstationinterface.ECommandStationInterfaceState;
import com.d2002.commandstationinterface.JPanelCSI;
import com.d2002.commandstationinterface.dcc.AbstractCommandStationInterfaceDCC;
import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCAddressConsist;
import com.d2002.commandstationinterface.dcc.DCCController;
import com.d2002.commandstationinterface.dcc.DCCControllerHandler;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCAddressType;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCMode;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.ExDCCFunctionNotSupported;
import com.d2002.commandstationinterface.dcc.IDCCListener;
import com.d2002.commandstationinterface.messages.MessageException;
import com.d2002.commandstationinterface.resources.Library;
import com.d2002.misc.AbstractLibrary;
import com.d2002.misc.Classes;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.ILogger;
import com.d2002.misc.JLogPanel;
import com.d2002.misc.Logger;
import com.d2002.misc.MetaDataProvider;
import com.d2002.misc.Misc;
import com.d2002.misc.Properties;
import com.d2002.misc.SwingActionListener;
import com.d2002.misc.VectorList;
import com.d2002.misc.resources.ResourceManager;
import com.d2002.misc.swing2.BasicAction;
import com.d2002.misc.swing2.IActionPerformer;
import com.d2002.misc.swing2.ImageIcon2;
import com.d2002.misc.swing2.JLayeringPanel;
import com.d2002.misc.swing2.JLightButton;
import com.d2002.misc.swing2.JPanelBasic;
import com.d2002.misc.swing2.JPanelBasicGrid;
import com.d2002.misc.swing2.JProgressReportDialog;
import com.d2002.misc.swing2.MouseListenerForPopup;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;

/**
 * Implements IActionPerformer so that the BasicAction fields below, each created with this as
 * performer, send their events to actionPerformed(BasicAction, ActionEvent), which picks a branch
 * by comparing the action with equals.
 */
public class JFrameCSITester extends JFrame implements IActionPerformer
{

	private static final long serialVersionUID = 1L;
	/**
	 * Log category used for every message the tester writes; the logger installed by this frame
	 * restyles messages of this category.
	 */
	public static final String LOG="csit";
	/**
	 * Keys under which the frame stores values in the MetaDataProvider, prefixed with this class's
	 * canonical name so they stay apart from other keys held by the same provider.
	 */
	public static final String METASELECTEDCSI=JFrameCSITester.class.getCanonicalName()+".selectedcsi";
	public static final String METACSISETTINGSMAP=JFrameCSITester.class.getCanonicalName()+".csisettingsmap";
	public static final String METADCCADDRESS=JFrameCSITester.class.getCanonicalName()+".dccaddress";
	/**
	 * Relative path resolved against the default storing directory, both when the metadata is
	 * loaded and when it is saved, so both use the same file.
	 */
	private static final String FILEMETADATA="CSI/metadata.xml";

	/**
	 * Actions for the address panel buttons; they act on the address currently built from the
	 * radio buttons and text field.
	 */
	private BasicAction actionNewController=BasicAction.newAction("New",null,true,true,this);
	private BasicAction actionFindController=BasicAction.newAction("Find",null,true,true,this);
	private BasicAction actionDetect=BasicAction.newAction("Detect",null,true,true,this);
	
	/**
	 * iconDeleted is a static field declared further down; static fields are set when the class is
	 * initialised, before any instance field initialiser runs, so it is already built here.
	 */
	private BasicAction actionDeleteController=BasicAction.newAction("Delete",iconDeleted,true,true,this);

	/**
	 * Actions for the controller list popup; each acts on currentController and shows an
	 * exclamation when it is null.
	 */
	private BasicAction actionOpenHandler=BasicAction.newAction("Open handler",null,true,true,this);
	private BasicAction actionRequestControl=BasicAction.newAction("Request control",null,true,true,this);
	private BasicAction actionChangeName=BasicAction.newAction("Change name",null,true,true,this);
	private BasicAction actionChangeAddr=BasicAction.newAction("Change address",null,true,true,this);

	/**
	 * The interface under test, or null when none is open; openCSI sets it and deleteCSI clears
	 * it.
	 */
	private AbstractCommandStationInterfaceDCC commandStationInterface;

	private MetaDataProvider metaDataProvider;
	private JPanel jContentPane = null;
	private javax.swing.JPanel jPanelCSIHolder = null;
	/**
	 * Only getJPanelCSIHolder assigns this, and initialize reaches that method through the content
	 * pane, so it is non-null before buildCSI or deleteCSI call show on it.
	 */
	private CardLayout cardLayoutCSIHolder=null;
	private JPanelCSI jPanelCSI=null;
	private JLayeringPanel jLayeringPanel = null;

	/**
	 * This is the default constructor
	 */
	public JFrameCSITester() {
		super();
		// Builds the frame but opens no interface; that happens through the wizard in
		// setVisible(true).
		initialize();
	}

	/**
	 * This method initializes the main dialog
	 */
	private void initialize() {
		
		// Registered before any panel is built so that messages logged while building reach the
		// log panel; setVisible(false), or the wizard path that ends with no interface, removes it
		// again.
		Logger.addLogger(logger);
		// Building the content pane lazily creates every panel, including the light button arrays
		// and the controller list model that the DCC listener later indexes and updates.
		this.setContentPane(getJContentPane());
		// The layering panel wraps the state panel with a red, partly transparent background and
		// starts hidden.
		jLayeringPanel=new JLayeringPanel(getJPanelState(),10);
		jLayeringPanel.setBackground(Color.red);
		jLayeringPanel.setTransparency(32);
		jLayeringPanel.setVisible(false);
		this.setTitle("Command Station Interface Tester "+AbstractLibrary.getInstance(Library.class).getVersion().getVersionAndBuild());
		// Closing the window therefore calls dispose, which is overridden below to save metadata
		// and close the interface.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		// The wizard runs before the frame is shown; getCSI is read after wiz.setVisible returns,
		// so this path relies on the wizard having finished, and having opened an interface
		// through openCSI, by then.
		if (visible)
		{
			JWizardOpenCSI wiz=new JWizardOpenCSI(this);
			wiz.setVisible(true);
			if (getCSI()==null)
			{
				// Not shown, so dispose does not call setVisible(false), which removes the logger.
				Logger.removeLogger(logger);
				dispose();
				return;
			}
		}
		else
		{
			// Metadata is saved before the CSI is closed and released. An exception while saving or
			// closing is shown, and the CSI is still released, the logger removed and the frame
			// hidden.
			try
			{
				// The relative path is resolved against the directory's URL and turned back into a
				// File, matching the location used by getMetaDataProvider.
				URL url=new URL(Properties.getDefaultStoringDirectory().toURI().toURL(),FILEMETADATA);
				File file=new File(url.toURI());
				// getMetaDataProvider loads the file first if it was never loaded, so this save
				// always has a provider to write.
				getMetaDataProvider().save(file);
				if (getCSI()!=null) getCSI().close();
			}
			catch (Exception e)
			{
				ErrorBox.display(e);
			}
			// deleteCSI also closes the CSI when saving failed before it was closed.
			deleteCSI();
			Logger.removeLogger(logger);
		}
		// Runs after the wizard or the shutdown steps, so the frame only appears once an interface
		// is open.
		super.setVisible(visible);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#dispose()
	 */
	public void dispose()
	{
		// Closing the window (DISPOSE_ON_CLOSE) does not call setVisible(false), which saves the
		// metadata and closes the CSI.
		if (isVisible()) setVisible(false);
		// When the wizard ended without an interface the frame was never shown, so the isVisible
		// check skips setVisible(false) and nothing is saved.
		super.dispose();
	}

	/**
	 * 
	 * @param action
	 * @param e
	 * @throws Exception
	 * @see com.d2002.misc.swing2.IActionPerformer#actionPerformed(com.d2002.misc.swing2.BasicAction,
	 *      java.awt.event.ActionEvent)
	 */
	public void actionPerformed(BasicAction action, ActionEvent e) throws Exception
	{
		// Every branch disables its action while it runs and re-enables it afterwards; each
		// catches Exception and shows it, so the action is enabled again even when the operation
		// fails.
		if (action.equals(actionDetect))
		{
			actionDetect.setEnabled(false);			
			try
		    {
				// A null interface or a failed detection ends up in the catch below; a successful
				// one fills the radio buttons and text field through setDCCAddress.
				setDCCAddress(getCSI().detectControllerAddressOnServiceTrack());
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionDetect.setEnabled(true);
		}
		if (action.equals(actionNewController))
		{
			actionNewController.setEnabled(false);			
			try
		    {
				// The proposed name is "new " followed by the current address; getDCCAddress
				// throws for non-numeric text in the short or long form, which lands in the catch
				// below before any question is shown.
				String name=JProgressReportDialog.displayQuestion("Controller name", "Create a new controller", Color.BLUE,"new "+getDCCAddress());
				// A null answer (cancelled) or an empty name creates nothing.
				if (name!=null && name.length()>0)
				{
					getCSI().createNewController(getDCCAddress(),name);
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionNewController.setEnabled(true);
		}
		if (action.equals(actionFindController))
		{
			actionFindController.setEnabled(false);			
			try
		    {
		    	// Every controller found at the address is counted in the message, but only the
		    	// first is selected and scrolled to in the list.
		    	DCCController[] controllers=getCSI().getControllers(getDCCAddress());
                JProgressReportDialog.displayInformation(String.format("%d controller(s) detected",controllers.length), "Find a controller",Color.BLUE);
                if (controllers.length>0)
                {
                	getJListControllers().setSelectedValue(controllers[0], true);
                }
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionFindController.setEnabled(true);
		}
		if (action.equals(actionOpenHandler))
		{
			actionOpenHandler.setEnabled(false);			
			try
		    {
				// currentController is set by the list's mouse listener, so it follows the last
				// entry touched with the mouse, not keyboard selection.
				if (currentController==null)
				{
					JProgressReportDialog.displayExclamation("No controller selected", "Open handler",Color.RED);
				}
				else
				{
					openHandler(currentController);
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionOpenHandler.setEnabled(true);
		}
		if (action.equals(actionRequestControl))
		{
			actionRequestControl.setEnabled(false);			
			try
		    {
				if (currentController==null)
				{
					JProgressReportDialog.displayExclamation("No controller selected", "Open handler",Color.RED);
				}
				else
				{
					// Asks the controller to take control; the status change arrives later through
					// onDCCControllerStatusChange, which refreshes the list row.
					currentController.requestControl(true);
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionRequestControl.setEnabled(true);
		}
		if (action.equals(actionChangeName))
		{
			actionChangeName.setEnabled(false);			
			try
		    {
				if (currentController==null)
				{
					JProgressReportDialog.displayExclamation("No controller selected", actionChangeName.getName(),Color.RED);
				}
				else
				if (!(currentController.getStatus().equals(EDCCControllerStatus.CONTROL) || currentController.getStatus().equals(EDCCControllerStatus.NOTSUPPORTED)))
				{
					JProgressReportDialog.displayExclamation("Controller shall be in control", actionChangeName.getName(),Color.RED);
				}
				else
				{
					String newName=JProgressReportDialog.displayQuestion("New controller name", actionChangeName.getName(),Color.red,currentController.getNameLocal());
					if (newName!=null && newName.length()>0)
					{
						try
						{
						// Going through test counts this call under the "setName" row of the
						// diagnostic table and logs its outcome.
						test("setName", currentController, newName);
						}
						catch (Exception ex)
						{
							ErrorBox.display(ex);
						}
					}
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionChangeName.setEnabled(true);
		}
		if (action.equals(actionChangeAddr))
		{
			actionChangeAddr.setEnabled(false);			
			try
		    {
				if (currentController==null)
				{
					JProgressReportDialog.displayExclamation("No controller selected", actionChangeAddr.getName(),Color.RED);
				}
				else
				if (!currentController.getStatus().equals(EDCCControllerStatus.CONTROL) && !currentController.getStatus().equals(EDCCControllerStatus.NOTSUPPORTED))
				{
					JProgressReportDialog.displayExclamation("Controller shall be in control", actionChangeAddr.getName(),Color.RED);
				}
				else
				{
					// The panel starts from the selected controller; the Apply listener is
					// attached after the dialog is built and before jDlg.setVisible(true) shows
					// it.
					JPanelChangeAddrName jPanel=new JPanelChangeAddrName(currentController);
					JButton jButtonApply=new JButton("Apply");
					JDialog jDlg=Misc.showInDialog(actionChangeAddr.getName(), true, jPanel,new JButton[]{jButtonApply});
					jButtonApply.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									try
									{
										// setAddress runs only when the chosen address differs
										// from the local one by equals; for example local MF7 3
										// and chosen MF7 3 makes no call, while MF14 3 does, and
										// it is counted as "setAddress MF14".
										if (!jPanel.getDCCAddress().equals(currentController.getAddressLocal()))
										{
										 test("setAddress",currentController,jPanel.getDCCAddress());
										}
									}
									catch (Exception ex)
									{
										ErrorBox.display(ex);
									}
									// The dialog closes after Apply whether or not the change was
									// made or failed.
									jDlg.dispose();
								}
							});

					jDlg.setVisible(true);
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionChangeAddr.setEnabled(true);
		}
		if (action.equals(actionDeleteController))
		{
			actionDeleteController.setEnabled(false);			
			try
		    {
				if (currentController==null)
				{
					JProgressReportDialog.displayExclamation("No controller selected", "Open handler",Color.RED);
				}
				else
				{
					// This branch does not touch the list; the entry is removed when the interface
					// reports the deletion through onDCCControllerAddedDeleted with added false.
					currentController.delete();
				}
		    }
		    catch (Exception ex)
		    {
		    	ErrorBox.display(ex);
		    }
			actionDeleteController.setEnabled(true);
		}
			
		
	}
	
	/**
	 * Routes all log output into the log panel; this instance field is initialised before the
	 * constructor body, so it already exists when initialize registers it.
	 */
	ILogger logger=new ILogger()
	{
		public void log(String category, String msg, AttributeSet style)
		{
			// Messages of the LOG category get the dark cyan style in place of the style passed by
			// the caller.
			if (category.equals(LOG))
				style=Misc.createSimpleAttributeSet(Color.CYAN.darker().darker(), true, false);
			// Each line is shown as "[category]" followed by a tab and the message.
			getJLogPanel().addText("[" + category + "]\t" + msg, style);
		}

		public void logException(boolean warning, Throwable t)
		{
			// Exceptions are shown as text in red; the warning flag does not change the style.
			getJLogPanel().addText(ErrorBox.toString(t,false), Misc.createSimpleAttributeSet(Color.RED, true, false));
		}

		// System messages are not shown in the panel.
		public void logSystemMessage(String title, String message)
		{
		}

	};
	
	/**
	 * Registered on the interface in openCSI and removed in deleteCSI; it updates the state and
	 * mode buttons and the controller list model from interface events.
	 */
	private IDCCListener dccListener=new IDCCListener()
	{

		public void onDCCConfigurationVariableChange(DCCController controller, final int CV, int value,int mask)
		{
			Logger.logln(LOG, "Configuration variable %s.%d change to : \t[%d|%d|%d]",controller,CV,value,value,mask);
		}

		public void onDCCConsistAddressChange(DCCController controller, final DCCAddressConsist consistAddress)
		{
		}

		public void onDCCFunctionStateChange(DCCController controller, final int functions)
		{
			// The function state is printed in hexadecimal, so a value of 26 appears as [1a].
			Logger.logln(LOG, "Function state %s change to : \t[%x]",controller,functions);
		}

		public void onDCCModeChange(final EDCCMode mode)
		{
			Logger.logln(LOG, "Command station mode change to : \t[%s]",mode.toString());
			// Marks the new mode's button red so that getDCCMode can read it back.
			setDCCMode(mode);
		}

		public void onDCCSpeedAndDirectionChange(DCCController controller, final DCCSpeedAndDirection speedAndDirection)
		{
			Logger.logln(LOG, "Speed and direction %s change to : \t[%s]",controller,speedAndDirection);
		}

		public void onStateChange(final ECommandStationInterfaceState state)
		{
			Logger.logln(LOG, "Command station state change to : \t[%s]",state.toString());
			// The state buttons were built in values() order, so index i matches ordinal i; only
			// the button of the new state turns red and all others turn black.
			for (int i=0;i<ECommandStationInterfaceState.values().length;i++)
			{
				jLightButtonState[i].setForeground(i==state.ordinal()?Color.RED:Color.BLACK);
			}
		}

		public void onInternalException(Exception e)
		{
			// The exception is both logged in orange and shown in an error box.
			Logger.logln(LOG, "WARNING >>> "+e.toString(),Misc.createSimpleAttributeSet(Color.orange,false,false));
			ErrorBox.display(e);
		}
		
		public void onDCCControllerStatusChange(DCCController controller, EDCCControllerStatus status)
		{
			Logger.logln(LOG, "Controller status  %s change to : \t[%s]",controller,status);
			// fireEntryChange makes the list repaint this controller's row, so the renderer picks
			// up the new status icon, name or address.
			vecController.fireEntryChange(controller);			
		}
		public void onDCCNameChange(DCCController controller, String name)
		{
			Logger.logln(LOG, "Controller name  %s change to : \t[%s]",controller,name);
			vecController.fireEntryChange(controller);			
		}
		public void onDCCAddressChange(DCCController controller, DCCAddress address)
		{
			Logger.logln(LOG, "Controller address  %s change to : \t[%s]",controller,address);
			vecController.fireEntryChange(controller);			
		}
		public void onDCCControllerAddedDeleted(DCCController controller, boolean added)
		{
			Logger.logln(LOG, "Controller %s %s",controller,added?"added":"deleted");
			// The list model mirrors the interface's controllers: added ones are appended, deleted
			// ones removed.
			if (added)
			{
				vecController.add(controller);
			}
			else
			{
				vecController.remove(controller);
			}
		}
		public void onDCCHandlerAddedDeleted(DCCControllerHandler handler, boolean added)
		{
			Logger.logln(LOG, "Handler %s %s",handler,added?"added":"deleted");
			try
			{
				// A handler change alters the handler count shown in the row; a failure to get the
				// controller is ignored so the listener never throws back into the interface.
				vecController.fireEntryChange(handler.getController());
			}
			catch (Exception e)
			{
			}
			
		}

	};

	/**
	 * Loads the metadata file on first use; any failure is shown and then ends the application
	 * with System.exit(0), so callers get a loaded provider or the program stops.
	 */
	public MetaDataProvider getMetaDataProvider()
	{
		if (metaDataProvider==null)
		{
			try
			{
				URL url=new URL(Properties.getDefaultStoringDirectory().toURI().toURL(),FILEMETADATA);
				File file=new File(url.toURI());
				metaDataProvider=MetaDataProvider.load(file);
			}
			catch (Exception e)
			{
				ErrorBox.display(e);
				System.exit(0);
			}
		}
		return metaDataProvider;
	}

	public void setSelectedCSIClass(Class<? extends AbstractCommandStationInterfaceDCC> clazz)
	{
		// The Class object itself is stored, so the choice is kept in the metadata file saved when
		// the frame is hidden.
		getMetaDataProvider().setMetaData(METASELECTEDCSI, clazz);
	}
	
	public Class<? extends AbstractCommandStationInterfaceDCC> getSelectedCSIClass()
	{
		// Returns null when no class has been stored yet.
		return  (Class<? extends AbstractCommandStationInterfaceDCC>)getMetaDataProvider().getMetaData(METASELECTEDCSI,(Object)null);
	}

	Object getCSISettings(Class<? extends AbstractCommandStationInterfaceDCC> clazz)
	{
		// The settings map is created and stored on first use, so later calls find the same map in
		// the metadata.
		HashMap<Class,Object> csiClassSettingMap=(HashMap<Class,Object>)getMetaDataProvider().getMetaData(METACSISETTINGSMAP,(Object)null);
		if (csiClassSettingMap==null)
		{
			csiClassSettingMap=new HashMap<Class,Object>();
			getMetaDataProvider().setMetaData(METACSISETTINGSMAP, csiClassSettingMap);
		}
		Object settings=csiClassSettingMap.get(clazz);
		// For a class with no entry yet, a new instance supplies its settings, which are cached in
		// the map; if instantiation fails nothing is stored and null is returned, so the next call
		// tries again.
		if (settings==null)
		{
			try
			{
				AbstractCommandStationInterfaceDCC csi=clazz.newInstance();
				settings=csi.getSettings();
				csiClassSettingMap.put(clazz, settings);
			}
			catch (Exception e)
			{
			}
		}
		return settings;
	}
	
	/**
	 * Any open interface is released first; the new one gets the cached settings for its class and
	 * its panel is shown in the "csi" card, while the controller list is cleared because it held
	 * the previous interface's controllers.
	 */
	public AbstractCommandStationInterfaceDCC buildCSI(Class<? extends AbstractCommandStationInterfaceDCC> clazz) throws InstantiationException, IllegalAccessException
	{
		deleteCSI();
		// clazz.newInstance needs a public no-argument constructor; its exceptions are passed to
		// the caller.
		AbstractCommandStationInterfaceDCC csi=clazz.newInstance();
		csi.setName("No Name");
		csi.setSettings(getCSISettings(clazz));
		jPanelCSI=csi.getJPanelCSI();
		getJPanelCSIHolder().add(jPanelCSI,"csi");
		cardLayoutCSIHolder.show(getJPanelCSIHolder(), "csi");
		vecController.removeAllElements();
		return csi;
	}
	
	/**
	 * Shows the "closed" card, closes the interface unless it is already CLOSED, and shows any
	 * close error without stopping the release; the listener is removed only after close, so
	 * events raised while closing still reach the frame.
	 */
	public void deleteCSI()
	{
		if (commandStationInterface!=null)
		{
			jPanelCSI=null;
			cardLayoutCSIHolder.show(getJPanelCSIHolder(), "closed");
			if (!commandStationInterface.getState().equals(ECommandStationInterfaceState.CLOSED))
			{
				try
				{
					commandStationInterface.close();
				}
				catch (Exception e)
				{
					ErrorBox.display(e);
				}
			}
			
			commandStationInterface.removeListener(dccListener);
			commandStationInterface = null;
		}
	}
	
	public AbstractCommandStationInterfaceDCC getCSI()
	{
		return commandStationInterface;
	}

	/**
	 * Only one interface may be open at a time; the listener is added only after buildCSI
	 * succeeds.
	 */
	public void openCSI() throws Exception
	{
		if (commandStationInterface==null)
		{
			commandStationInterface=buildCSI(getSelectedCSIClass());
			commandStationInterface.addListener(dccListener);
		}
		else
		{
			throw new Exception("CSI already open");
		}
	}

	
	/**
	 * Turns the button at the mode's ordinal red and all others black; the mode buttons were built
	 * in values() order, so index and ordinal agree.
	 */
	void setDCCMode(EDCCMode mode)
	{
		for (int i = 0; i < EDCCMode.values().length; i++)
		{
			jLightButtonMode[i].setForeground(i == mode.ordinal() ? Color.RED : Color.BLACK);
		}
	}

	/**
	 * Reads the mode back from the colours: the first red button gives values()[i], and null means
	 * no mode event has marked one yet.
	 */
	EDCCMode getDCCMode()
	{
		for (int i = 0; i < EDCCMode.values().length; i++)
		{
			if (jLightButtonMode[i].getForeground().equals(Color.RED))			
			{
				return EDCCMode.values()[i];
			}
		}
		return null;
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanelBasicGrid(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	
	private JCheckBoxMenuItem jCheckBoxForceReload = null;
	/**
	 * This method initializes jCheckBoxForceReload	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	private JCheckBoxMenuItem getJCheckBoxForceReload()
	{
		// The menu item mirrors the static FORCERELOAD flag, and toggling it writes that flag, so
		// it applies to every interface instance, not only the open one.
		if (jCheckBoxForceReload == null)
		{
			jCheckBoxForceReload = new JCheckBoxMenuItem();
			jCheckBoxForceReload.setText("Force reload");
			jCheckBoxForceReload.setSelected(AbstractCommandStationInterfaceDCC.FORCERELOAD);
			jCheckBoxForceReload.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					AbstractCommandStationInterfaceDCC.FORCERELOAD=getJCheckBoxForceReload().isSelected();
				}
			});
		}
		return jCheckBoxForceReload;
	}

	private JPanelBasicGrid jPanelBasicGrid = null;
	/**
	 * This method initializes jPanelBasicGrid	
	 * 	
	 * @return com.d2002.misc.swing2.JPanelBasicGrid	
	 */
	private JPanelBasicGrid getJPanelBasicGrid() {
		// Rows from top to bottom: state with results beside it, the address panel, the controller
		// list with the interface panel beside it, a label row, then the log panel.
		if (jPanelBasicGrid == null) {
			jPanelBasicGrid = new JPanelBasicGrid();
			jPanelBasicGrid.addComponent(2,1,getJPanelState());
			jPanelBasicGrid.addComponent(1,2,getJPanelResults());
			jPanelBasicGrid.nextLine();
			jPanelBasicGrid.addComponent(2,1,getJPanelAddress());
			jPanelBasicGrid.nextLine();
			jPanelBasicGrid.addComponent(2,1,getJPanelControllers());
			jPanelBasicGrid.addComponent(1,3,getJPanelCSIHolder());
			jPanelBasicGrid.nextLine();
			jPanelBasicGrid.addComponent(2,1,new JLabel("3"));
			jPanelBasicGrid.nextLine();
			jPanelBasicGrid.setLineWeight(1.0);
			jPanelBasicGrid.addComponent(2,1,getJLogPanel());
			jPanelBasicGrid.nextLine();
		}
		return jPanelBasicGrid;
	}
	
	private JPanelBasic jPanelState = null;
	private JPanelBasic jPanelResults = null;
	private JLogPanel jLogPanel = null;
	private JLightButton[] jLightButtonState = null;
	private JLightButton[] jLightButtonMode = null;
	/**
	 * This method initializes jPanelState	
	 * 	
	 * @return com.d2002.misc.swing2.JPanelBasic	
	 */
	private JPanelBasic getJPanelState() {
		// Builds one light button per interface state and one per DCC mode, both in values()
		// order, which onStateChange, setDCCMode and getDCCMode rely on when they index the arrays
		// by ordinal.
		if (jPanelState == null) {
			jPanelState = new JPanelBasic();
			jPanelState.setOpaque(false);
			jPanelState.setBorder(BorderFactory.createTitledBorder("State"));
			jLightButtonState=new JLightButton[ECommandStationInterfaceState.values().length];
			for (int i = 0; i < ECommandStationInterfaceState.values().length; i++)
			{
				jLightButtonState[i] = new JLightButton(ECommandStationInterfaceState.values()[i].toString());
				// Clicking a state button does nothing; the buttons only display the state.
				jLightButtonState[i].addActionListener(new SwingActionListener()
				{
					protected void swingActionPerformed(ActionEvent e) throws Exception
					{
					};
				});
			}
			jPanelState.add(20, 20, jLightButtonState);
			jLightButtonMode = new JLightButton[EDCCMode.values().length];
			for (int i = 0; i < EDCCMode.values().length; i++)
			{
				// The mode is copied into a final local so each button's listener keeps its own
				// mode.
				final EDCCMode mode = EDCCMode.values()[i];
				jLightButtonMode[i] = new JLightButton(mode.toString());
				jLightButtonMode[i].addActionListener(new SwingActionListener()
				{
					protected void swingActionPerformed(ActionEvent e) throws Exception
					{
						// Passes through test, so each click counts under a row such as
						// "setDCCMode" followed by the mode name.
						test("setDCCMode",getCSI(),mode);
					};
				});
			}
			jPanelState.add(20, 20, jLightButtonMode);
			
		}
		return jPanelState;
	}

	private JPanelBasicGrid jPanelAddress = null;
	/**
	 * Keeps the three address-type radio buttons exclusive, so one is always selected once MF7 is
	 * set below.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jButtonMF7 = null;
	private JRadioButton jButtonMF14 = null;
	private JRadioButton jButtonCS = null;
	private JTextField jTextFieldAddressValue = null;
	private JButton jButtonNewController = null;
	private JButton jButtonFindController = null;
	private JButton jButtonDetectAddress=null;
	private JList jListController;
	/**
	 * List model shared by the list and the DCC listener; created in getJListControllers.
	 */
	private VectorList<DCCController> vecController;
	/**
	 * Set by the list's mouse listener on every mouse event; all popup actions use it.
	 */
	private DCCController currentController;
	private JPanel jPanelControllers;
	/**
	 * This method initializes jPanelAddress	
	 * 	
	 * @return com.d2002.misc.swing2.JPanelBasicGrid	
	 */
	private JPanelBasicGrid getJPanelAddress()
	{
		if (jPanelAddress == null)
		{
			jPanelAddress = new JPanelBasicGrid();
			jPanelAddress.setOpaque(false);
			jPanelAddress.setBorder(BorderFactory.createTitledBorder("Address"));
			// The short and long form labels show each address type's minimum and maximum values.
			jButtonMF7=jPanelAddress.addRadioButton(1, 1, String.format("Short form Address (%d..%d)",EDCCAddressType.MF7.getMin(),EDCCAddressType.MF7.getMax()), buttonGroup);
			jButtonMF14=jPanelAddress.addRadioButton(1, 1, String.format("Long form Address (%d..%d)",EDCCAddressType.MF14.getMin(),EDCCAddressType.MF14.getMax()), buttonGroup);
			jButtonCS=jPanelAddress.addRadioButton(1, 1, String.format("Command Station Address"), buttonGroup);
			jButtonMF7.setSelected(true);
			jPanelAddress.nextLine();
			jTextFieldAddressValue=jPanelAddress.addTextField(2, 1, "Address", 2,"3");
			jPanelAddress.nextLine();
			jButtonNewController=jPanelAddress.addButton(1, 1, null, 0, actionNewController);
			jButtonFindController=jPanelAddress.addButton(1, 1, null, 0, actionFindController);
			jButtonDetectAddress=jPanelAddress.addButton(1, 1, null, 0, actionDetect);
		}
		return jPanelAddress;
	}

	/**
	 * Shows an address in the text field and radio buttons; if reading the address throws, for
	 * example on a null address, the text field shows the exception message in red instead.
	 */
	void setDCCAddress(DCCAddress address)
	{
		try
		{
			jTextFieldAddressValue.setText(Integer.toString(address.getAddressValue()));
			// A valid address after a failed one is no longer shown in red.
			jTextFieldAddressValue.setForeground(UIManager.getColor("TextField.foreground"));
			// Within a ButtonGroup, setSelected(false) on the selected button has no effect, so
			// only the call given true changes the choice; for any other address type the previous
			// radio button stays selected.
			jButtonMF7.setSelected(address.getAddressType().equals(EDCCAddressType.MF7));
			jButtonMF14.setSelected(address.getAddressType().equals(EDCCAddressType.MF14));
		}
		catch (Exception e)
		{
			jTextFieldAddressValue.setText(e.getMessage());
			jTextFieldAddressValue.setForeground(Color.red);
		}
	}

	/**
	 * Builds an address from the radio button and text: short and long forms parse the text as an
	 * integer, so non-numeric text throws NumberFormatException, while the command station form
	 * passes the raw text to the open interface.
	 */
	DCCAddress getDCCAddress() throws Exception
	{
		if (jButtonMF7.isSelected())
		{
			return DCCAddress.newInstance(EDCCAddressType.MF7, Integer.valueOf(jTextFieldAddressValue.getText()));
		}
		else
		if (jButtonMF14.isSelected())
		{
			return DCCAddress.newInstance(EDCCAddressType.MF14, Integer.valueOf(jTextFieldAddressValue.getText()));
		}
		else
		if (jButtonCS.isSelected())
		{
			return getCSI().toDCCAddress(jTextFieldAddressValue.getText());
		}
		else
		return null;
	}
	
	private JList getJListControllers() {
		if (jListController == null) {
			// The model is created here with the list, so every later use of vecController depends
			// on initialize having built the controller panel.
			vecController=new VectorList();
			jListController = new JList();
			jListController.setModel(vecController);
			jListController.setCellRenderer(new ControllerListCellRenderer());
			
			JPopupMenu popup=new JPopupMenu();
			popup.add(actionOpenHandler);
			popup.add(actionRequestControl);
			popup.add(actionChangeName);
			popup.add(actionChangeAddr);
			popup.add(actionDeleteController);
			jListController.addMouseListener(new MouseListenerForPopup(popup)
			{
				/*
				 *  (non-Javadoc)
				 * @see com.d2002.misc.swing2.MouseListenerForPopup#mouseEventImpl(java.awt.event.MouseEvent)
				 */
				@Override
				protected boolean mouseEventImpl(MouseEvent e)
				{
					// Every mouse event on the list updates currentController and the selection,
					// so popup actions apply to the entry under the pointer.
					currentController=(DCCController)getTargetedObject(jListController, e, DCCController.class);
					jListController.setSelectedValue(currentController, true);
					// A double click with the left button runs the open-handler action directly
					// and reports the event as handled.
					if  (e.getID()==MouseEvent.MOUSE_CLICKED  && e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2)
					{
						actionOpenHandler.actionPerformed(e);
						return true;
					}
					else
					return false;
				}

				/*
				 *  (non-Javadoc)
				 * @see com.d2002.misc.swing2.MouseListenerForPopup#formatPopup(java.awt.event.MouseEvent)
				 */
				@Override
				protected void formatPopup(MouseEvent e)
				{
				}
				
			});
		}
		return jListController;
	}
	
	/**
	 * This method initializes jPanelControllers	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelControllers()
	{
		if (jPanelControllers == null)
		{
			jPanelControllers = new JPanel(new BorderLayout());
			jPanelControllers.setOpaque(false);
			jPanelControllers.setBorder(BorderFactory.createTitledBorder("Controllers"));
			jPanelControllers.add(new JScrollPane(getJListControllers()),BorderLayout.CENTER);
			jPanelControllers.setPreferredSize(new java.awt.Dimension(200,150));
		}
		return jPanelControllers;
	}
	/**
	 * This method initializes jPanelResults	
	 * 	
	 * @return com.d2002.misc.swing2.JPanelBasic	
	 */
	private JPanelBasic getJPanelResults() {
		if (jPanelResults == null) {
			jPanelResults = new JPanelBasic();
			jPanelResults.setOpaque(false);
			jPanelResults.setBorder(BorderFactory.createTitledBorder("Results"));
			// The results panel holds the diagnostic table that test refreshes.
			jPanelResults.add(getJScrollPane(), null);
			jPanelResults.setPreferredSize(new java.awt.Dimension(500,200));
		}
		return jPanelResults;
	}
	/**
	 * This method initializes jLogPanel	
	 * 	
	 * @return com.d2002.misc.JLogPanel	
	 */
	public JLogPanel getJLogPanel() {
		if (jLogPanel == null) {
			jLogPanel = new JLogPanel();
		jLogPanel.setPreferredSize(new java.awt.Dimension(100,150));
		}
		return jLogPanel;
	}
	private JScrollPane jScrollPane = null;
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jPanelCSIHolder	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCSIHolder()
	{
		// The "closed" card is added first, and CardLayout shows the first card added, so the
		// holder shows "closed" until buildCSI adds and shows the "csi" card.
		if (jPanelCSIHolder == null)
		{
			cardLayoutCSIHolder=new CardLayout();
			jPanelCSIHolder = new JPanel(cardLayoutCSIHolder);
			jPanelCSIHolder.setBorder(BorderFactory.createTitledBorder("CSI Control"));
			jPanelCSIHolder.add(new JLabel("closed"),"closed");
		}
		return jPanelCSIHolder;
	}

	private JTable jTable = null;
	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable()
	{
		if (jTable == null)
		{
			// The model has six columns from columnNames; only the first five get preferred widths
			// here.
			jTable = new JTable();
			jTableModel=new DiagnosticTableModel();
			jTable.setModel(jTableModel);
			jTable.getColumnModel().getColumn(0).setPreferredWidth(128);
			jTable.getColumnModel().getColumn(1).setPreferredWidth(32);
			jTable.getColumnModel().getColumn(2).setPreferredWidth(32);
			jTable.getColumnModel().getColumn(3).setPreferredWidth(32);
			jTable.getColumnModel().getColumn(4).setPreferredWidth(32);
			jTable.addMouseListener(new MouseListenerForPopup()
			{
				@Override
				protected boolean mouseEventImpl(MouseEvent e)
				{
					// When the object targeted by the click is an Exception, such as a recorded
					// last error, it is shown in an error box.
					Exception ex=(Exception)MouseListenerForPopup.getTargetedObject(jTable, e, Exception.class);
					if (ex!=null)
					{
						ErrorBox.display(ex);
					}
					return true;
				}
			});
		}
		return jTable;
	}

	private void openHandler(DCCController controller)
	{
			try
			{
				// provideHandler may create a handler for the controller; each handler gets its
				// own dialog titled with the controller's display name and no buttons.
				DCCControllerHandler handler=controller.provideHandler();
				JPanelHandler h=new JPanelHandler(handler,this);
				Misc.showInDialog(controller.displayName(), false, h, new JButton[0]).setVisible(true);
			}
			catch (Exception e)
			{
				ErrorBox.display(e);
			}
	}

	/**
	 * One Diagnostic per full function key; the table shows one row per entry.
	 */
	private HashMap<String, Diagnostic> diagnosticMap=new HashMap<String,Diagnostic>();
	/**
	 * Invokes the named method on the source and records the outcome in the diagnostic table.
	 * 
	 * @param functionName
	 * @param source
	 * @param parameters
	 * @throws Exception
	 */
	public <T> T test(String functionName, Object source, Object... parameters) throws Exception
	{
		// A null source means the call targets the open interface.
		if (source==null)
		{
			source=getCSI();
		}
		// A progress dialog is shown during the call and disposed in the finally block whatever
		// the outcome.
		JProgressReportDialog jprd=new JProgressReportDialog("Working", Color.red);
		jprd.displayProgressReport("Executing "+functionName, -1);
		jprd.pack();
		
		// The diagnostic key is the function name plus the type of the first argument when it is a
		// DCC address, mode or service mode, so each variant gets its own row. For example,
		// setAddress with an MF14 address is counted under "setAddress MF14", apart from
		// "setAddress MF7".
		String fullFunctionName=functionName;
		if (parameters.length>0 && parameters[0] instanceof DCCAddress)
			fullFunctionName+=" "+((DCCAddress)parameters[0]).getAddressType().toString();
		if (parameters.length>0 && parameters[0] instanceof EDCCMode)
			fullFunctionName+=" "+((EDCCMode)parameters[0]).toString();
		if (parameters.length>0 && parameters[0] instanceof EDCCServiceMode)
			fullFunctionName+=" "+((EDCCServiceMode)parameters[0]).toString();
		Diagnostic diagnostic=diagnosticMap.get(fullFunctionName);
		// The first call for a key creates its row, so the table grows as new function variants
		// are tested.
		if (diagnostic==null)
		{
			diagnostic=new Diagnostic();
			diagnostic.functionName=fullFunctionName;
			diagnosticMap.put(fullFunctionName,diagnostic);
		}
		
		try
		{
			// The count rises before the call, so failed calls are counted too: three setName
			// calls with one MessageException show Exec 3 and M.E 1.
			diagnostic.invocationCounter++;
			// The method is found by name on the source and called with the given parameters; its
			// result is cast to the caller's type.
			T res=(T)Classes.invokePrivateMethod(source, functionName, parameters);
			Logger.logln(LOG, "[%s.%s]\t\t[OK]",source.getClass(),functionName);
			jTableModel.fireTableDataChanged();
			return res;
		}
		catch (ExDCCFunctionNotSupported e)
		{
			// A not-supported result does not set lastException, so the Error column keeps the
			// previous failure for this key.
			diagnostic.notSupportedCounter++;
			Logger.logln(LOG, "[%s.%s]\t\t[NOT SUPPORTED]",source.getClass(),functionName);
			jTableModel.fireTableDataChanged();
			ErrorBox.display(e);
			throw e;
		}
		catch (MessageException e)
		{
			diagnostic.messageExceptionCounter++;
			diagnostic.lastException=e;
			Logger.logln(LOG, "[%s.%s]\t\t[%s]",source.getClass(),functionName,e.toString());
			jTableModel.fireTableDataChanged();
			ErrorBox.display(e);
			throw e;
		}
		catch (Exception e)
		{
			diagnostic.javaExceptionCounter++;
			diagnostic.lastException=e;
			Logger.logln(LOG, "[%s]\t[EXCEPTION: %s.%s]",source.getClass(),functionName,e.toString());
			jTableModel.fireTableDataChanged();
			Logger.logException(e);
			ErrorBox.display(e);
			throw e;
		}
		catch (Throwable e)
		{
			// Other throwables are counted with Java exceptions and wrapped in an Exception so
			// lastException keeps its type; the wrapper is what is rethrown.
			diagnostic.javaExceptionCounter++;
			diagnostic.lastException=new Exception(e);
			Logger.logln(LOG, "[%s]\t[THROWABLE: %s.%s]",source.getClass(),functionName,e.toString());
			jTableModel.fireTableDataChanged();
			Logger.logException(e);
			ErrorBox.display(e);
			throw diagnostic.lastException;
		}
		finally
		{
			jprd.dispose();
		}
	}
	
	/**
	 * Counters for one function key: total calls, not-supported results, message exceptions, other
	 * exceptions, and the last recorded exception.
	 */
	class Diagnostic
	{
		String functionName;
		int invocationCounter;
		int notSupportedCounter;
		int messageExceptionCounter;
		int javaExceptionCounter;
		Exception lastException;
	}
	
	private DiagnosticTableModel jTableModel=null;
	/**
	 * Column headers split on ";": Exec is invocationCounter, N.S notSupportedCounter, M.E
	 * messageExceptionCounter, J.E javaExceptionCounter and Error lastException.
	 */
	private static final String columnNames="Function;Exec;N.S;M.E;J.E;Error";
	class DiagnosticTableModel extends AbstractTableModel
	{

		/**
		 * 
		 * @param column
		 * @return
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		public String getColumnName(int column)
		{
			return columnNames.split(";")[column];
		}

		/**
		 * 
		 * @return
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return columnNames.split(";").length;
		}

		/**
		 * 
		 * @return
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			// One row per key in diagnosticMap.
			return diagnosticMap.size();
		}

		/**
		 * 
		 * @param rowIndex
		 * @param columnIndex
		 * @return
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// The rows are copied and sorted by function name on every cell read, so row order is
			// alphabetical: "setAddress MF14" comes before "setAddress MF7" because '1' sorts
			// before '7'.
			Diagnostic[] diagnostics=diagnosticMap.values().toArray(new Diagnostic[0]);
			Arrays.sort(diagnostics, new Comparator<Diagnostic>()
			{
				public int compare(Diagnostic o1, Diagnostic o2)
				{
					return o1.functionName.compareTo(o2.functionName);
				}
			});
			switch(columnIndex)
			{
			case 0: return diagnostics[rowIndex].functionName;
			case 1: return diagnostics[rowIndex].invocationCounter;
			case 2: return diagnostics[rowIndex].notSupportedCounter;
			case 3: return diagnostics[rowIndex].messageExceptionCounter;
			case 4: return diagnostics[rowIndex].javaExceptionCounter;
			case 5: return diagnostics[rowIndex].lastException;
			}
			// A column index outside 0 to 5 returns null.
			return null;
		}
		
	}

	/**
	 * Status icons for the controller list, all drawn at 16 by 16 pixels; iconDeleted is also used
	 * by the delete action.
	 */
	public static final ImageIcon2 iconNotFound = new ImageIcon2(ResourceManager.pngErrorCircle16, 16, 16, null);
	public static final ImageIcon2 iconNotSupported = new ImageIcon2(ResourceManager.pngError64, 16, 16, null);
	public static final ImageIcon2 iconControl = new ImageIcon2(ResourceManager.pngBulletGreen16, 16, 16, null);
	public static final ImageIcon2 iconOutOfControl = new ImageIcon2(ResourceManager.pngBulletEmpty16, 16, 16, null);
	public static final ImageIcon2 iconOffLine = new ImageIcon2(ResourceManager.pngBulletRed16, 16, 16, null);
	public static final ImageIcon2 iconDeleted = new ImageIcon2(ResourceManager.pngDelete16, 16, 16, null);

	
	/**
	 * One label is reused to paint every list cell, so each call must set every property it
	 * depends on.
	 */
	class ControllerListCellRenderer extends JLabel implements ListCellRenderer
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
		 *      java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			DCCController controller=(DCCController)value;
			String addr="?";
			// If reading the address throws, the cell shows "?" in its place.
			try{addr=controller.getAddress().toString();} catch (Exception e) {}
			// Cell text is the display name, the address in brackets and the handler count in
			// parentheses, for example a name, then [3], then (2) for two handlers.
			setText(String.format("%s[%s] (%d)",controller.displayName(),addr,controller.getHandlerCount()));
			switch (controller.getStatus())
			{
			case NOTFOUND :
			{
				setIcon(iconNotFound);
				break;
			}
			case NOTSUPPORTED :
			{
				setIcon(iconNotSupported);
				break;
			}
			case OUTOFCONTROL :
			{
				setIcon(iconOutOfControl);
				break;
			}
			case CONTROL :
			{
				setIcon(iconControl);
				break;
			}
			case OFFLINE :
			{
				setIcon(iconOffLine);
				break;
			}
			case DELETED :
			{
				setIcon(iconDeleted);
				break;
			}
			// Any other status leaves the icon set while painting the previous cell, because the
			// label is reused.
			default:
				break;
			}
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Enable or disable the cell in the list.
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// A JLabel is not opaque by default, so without this the selection background would
			// not be painted.
			setOpaque(true);
			return this;
		}
	}
}
