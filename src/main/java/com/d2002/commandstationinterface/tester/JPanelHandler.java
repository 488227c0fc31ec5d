/*
 * Builds a Swing test panel for one DCC controller handler: a status line, control request with
 * Force and Locked boxes, a throttle, thirteen function buttons and a configuration-variable
 * editor. Throttle and CV Read/Write input goes out through master.test, with a method name and
 * arguments, in background SwingWorkers. Function buttons call master.test on the event thread,
 * while the Locked box and Request Control call the handler itself. Values come back through the
 * handler's listener, which rewrites the status label, throttle, function buttons and CV fields.
 * Programmatic throttle updates disable the speed mode combo box so the throttle listeners ignore
 * their own events, and dispose deletes the handler and drops both references.
 */
package com.d2002.commandstationinterface.tester;

import com.d2002.commandstationinterface.dcc.DCCAddress;
import com.d2002.commandstationinterface.dcc.DCCAddressConsist;
import com.d2002.commandstationinterface.dcc.DCCControllerHandler;
import com.d2002.commandstationinterface.dcc.DCCSpeedAndDirection;
import com.d2002.commandstationinterface.dcc.EDCCControllerStatus;
import com.d2002.commandstationinterface.dcc.EDCCDirection;
import com.d2002.commandstationinterface.dcc.EDCCServiceMode;
import com.d2002.commandstationinterface.dcc.EDCCSpeedStepMode;
import com.d2002.commandstationinterface.dcc.IDCCHandlerListener;
import com.d2002.misc.ErrorBox;
import com.d2002.misc.Misc;
import com.d2002.misc.swing2.ActionFocusListener;
import com.d2002.misc.swing2.BasicAction;
import com.d2002.misc.swing2.IActionPerformer;
import com.d2002.misc.swing2.JGrid;
import com.d2002.misc.swing2.JPanelBasic;
import com.d2002.misc.swing2.JPanelBasicGrid;
import com.d2002.misc.swing2.JProgressReportDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class JPanelHandler extends JPanelBasicGrid implements IActionPerformer {

	private JLabel jLabelStatus = null;
	private JPanelBasic jPanelThrottle = null;
	private JRadioButton jRadioButtonForward = null;
	private JRadioButton jRadioButtonReverse = null;
	private JComboBox jComboBoxSpeedMode = null;
	private JButton jButtonEmergencyStop = null;
	private JSlider jSliderSpeed = null;
	private JPanelBasic jPanelFunctions = null;
	private JGrid jGridCVS = null;
	private JTextField jTextFieldDecimalCVValue = null;
	private JTextField jTextFieldHexaCVValue = null;
	private JTextField jTextFieldCVIndex = null;
	private JRadioButton[] jRadioButtonCVValue = null;
	private JRadioButton[] jRadioButtonCVMask = null;
	private JComboBox<Object> jComboBoxCVMode = null;
	private JButton jButtonCVRead = null;
	private JButton jButtonCVWrite = null;
	private JGrid jGridFunctions = null;
	/**
	 * Function buttons F0 to F12; index i is both the label number and the bit the button reads
	 * and toggles in the handler's function word.
	 */
	private JCommandButton[] jCommandButtons = null;
	private JCheckBox jCheckBoxForce = null;
	private JCheckBox jCheckBoxLock = null;
	/**
	 * Created with this panel as its performer; actionPerformed tells it apart from other actions
	 * by equality with this field.
	 */
	private BasicAction actionRequestControl = BasicAction.newAction("Request Control", null, true, true, this);
	private DCCControllerHandler handler;
	private JFrameCSITester master;

	@SuppressWarnings("unchecked")
	JPanelHandler(DCCControllerHandler handler, JFrameCSITester master) {
		// Both references are set before any component is built, because the lazy getters below
		// read the handler's status, speed and functions while building.
		this.handler = handler;
		this.master = master;

		addComponent(2, 1, new JLabel("Status"));

		addComponent(1, 1, getJLabelStatus());

		nextLine();

		jCheckBoxForce = addCheckBox(1, 1, "Force");
		jCheckBoxLock = addCheckBox(1, 1, "Locked");

		// Each click passes the box's new state straight to the handler.
		jCheckBoxLock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanelHandler.this.handler.setControlLock(jCheckBoxLock.isSelected());
			}
		});

		addButton(1, 1, null, 0, actionRequestControl);

		nextLine();

		addComponent(2, 1, getJPanelThrottle());
		addComponent(1, 1, getJPanelFunctions());

		nextLine();

		addComponent(3, 1, getJGridCVS());

		nextLine();

		// The listener is added last, after every field its callbacks write has been built; name,
		// address and consist changes are ignored by this panel.
		handler.addListener(new IDCCHandlerListener() {
			@Override
			public void onDCCNameChange(String name) {
			}

			@Override
			public void onDCCControllerStatusChange(EDCCControllerStatus status) {
				setDCCControllerStatus(status);
			}

			@Override
			public void onDCCAddressChange(DCCAddress address) {
			}

			@Override
			public void onDCCConsistAddressChange(DCCAddressConsist consistAddress) {
			}

			@Override
			public void onDCCSpeedAndDirectionChange(DCCSpeedAndDirection speedAndDirection) {
				setDCCSpeedAndDirection(speedAndDirection);
			}

			@Override
			public void onDCCFunctionStateChange(int functions) {
				setDCCFunctionState(functions);
			}

			@Override
			public void onDCCConfigurationVariableChange(int CV, int value, int mask) {
				// The handler's mask is applied along with the value, so it also decides which
				// value bits stay enabled.
				jTextFieldCVIndex.setText(Integer.toString(CV));
				setCVValue(value, mask);
			}
		});
	}

	void dispose() {
		// Skips delete when the handler reports DELETED, so a handler already deleted is not
		// deleted again.
		if (!handler.getStatus().equals(EDCCControllerStatus.DELETED)) {
			handler.delete();
		}
		handler = null;
		master = null;
	}

	@Override
	public void actionPerformed(BasicAction action, ActionEvent e) throws Exception {
		if (action.equals(actionRequestControl)) {
			// The action is disabled for the length of the request so it cannot be started again
			// meanwhile; a failure in the request is caught, so re-enabling is reached after a
			// rejection or an exception.
			actionRequestControl.setEnabled(false);
			try {
				// A false return is treated as rejection; the Force box's state is passed as the
				// request's flag.
				if (!handler.requestControl(jCheckBoxForce.isSelected()))
					JProgressReportDialog.displayExclamation("Request rejected", "Request Control", Color.RED);
			} catch (Exception ex) {
				ErrorBox.display(ex);
			}
			actionRequestControl.setEnabled(true);
		}

	}

	private JLabel getJLabelStatus() {
		// The field is assigned before setDCCControllerStatus, which writes the label's text and
		// would otherwise find it null.
		if (jLabelStatus == null) {
			jLabelStatus = new JLabel("<Status>");
			setDCCControllerStatus(handler.getStatus());
		}
		return jLabelStatus;
	}

	private void setDCCControllerStatus(EDCCControllerStatus status) {
		// Only the six listed statuses change the text; any other status leaves the label as it
		// was, which at first is "<Status>".
		switch (status) {
			case NOTFOUND:
			case NOTSUPPORTED:
			case OUTOFCONTROL:
			case CONTROL:
			case OFFLINE:
			case DELETED:
				jLabelStatus.setText(status.toString());
				break;
			default:
		}
	}

	private JPanelBasic getJPanelThrottle() {
		if (jPanelThrottle == null) {
			jPanelThrottle = new JPanelBasic();
			jPanelThrottle.setOpaque(false);
			jPanelThrottle.setBorder(BorderFactory.createTitledBorder("Throttle"));

			ButtonGroup bg = new ButtonGroup();
			jRadioButtonForward = jPanelThrottle.addRadioButton("Forward", bg);
			jRadioButtonReverse = jPanelThrottle.addRadioButton("Reverse", bg);
			jComboBoxSpeedMode = jPanelThrottle.addComboBox(EDCCSpeedStepMode.values());

			jPanelThrottle.add(20, 20, new Component[] {
					jRadioButtonForward, jRadioButtonReverse, jComboBoxSpeedMode
			});

			// 14 is only a starting maximum; setDCCSpeedAndDirection replaces it with the maximum
			// step of the handler's mode.
			jSliderSpeed = new JSlider();
			jSliderSpeed.setMaximum(14);
			jSliderSpeed.setValue(0);
			jPanelThrottle.add(jSliderSpeed);

			jButtonEmergencyStop = jPanelThrottle.addButton("Emergency Stop", 2);

			// Initialize the values

			try {
				// This runs before any listener is attached, so filling the controls sends nothing
				// back; if the handler cannot supply values, the defaults above stay.
				setDCCSpeedAndDirection(handler.getSpeedAndDirection());
			} catch (Exception e1) {
			}

			// Add the listeners for the user interaction

			ActionListener listener = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// The speed mode combo box is disabled while the values are
					// being updated from the handler; ignore those events.

					if (!jComboBoxSpeedMode.isEnabled())
						return;

					// Each event starts its own worker, so the command is sent off the event
					// dispatch thread and a refusal is handled in SpeedAndDirectionWorker.done.
					new SpeedAndDirectionWorker() {

						@Override
						protected Object doInBackground() throws Exception {
							DCCSpeedAndDirection sad = getDCCSpeedAndDirection();
							if (e.getSource().equals(jButtonEmergencyStop)) {
								sad.setEmergencyStop();
								master.test("setSpeedAndDirection", handler, sad);
							} else if (e.getSource().equals(jComboBoxSpeedMode)) {
								// Reset the speed to 0 when the speed step mode changes
								sad.setNumericValue(0);
								master.test("setSpeedAndDirection", handler, sad);
							} else {
								// Direction changes from either radio button send the controls'
								// values as they stand.
								master.test("setSpeedAndDirection", handler, sad);
							}
							return null;
						}
					}.execute();
				}
			};

			jRadioButtonForward.addActionListener(listener);
			jRadioButtonReverse.addActionListener(listener);
			jButtonEmergencyStop.addActionListener(listener);
			jComboBoxSpeedMode.addActionListener(listener);

			jSliderSpeed.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (!jComboBoxSpeedMode.isEnabled())
						return;
					// While a drag is in progress events are skipped, so dragging from 0 to 10
					// sends one command when released, not ten.
					if (!jSliderSpeed.getValueIsAdjusting())
						new SpeedAndDirectionWorker() {

							@Override
							protected Object doInBackground() throws Exception {
								DCCSpeedAndDirection sad = getDCCSpeedAndDirection();
								master.test("setSpeedAndDirection", handler, sad);
								return null;
							}
						}.execute();
				}
			});
		}
		return jPanelThrottle;
	}

	private JPanelBasic getJPanelFunctions() {
		if (jPanelFunctions == null) {
			jPanelFunctions = new JPanelBasic();
			jPanelFunctions.setOpaque(false);
			jPanelFunctions.setBorder(BorderFactory.createTitledBorder("Functions"));
			jPanelFunctions.add(getJGridFunctions());
		}
		return jPanelFunctions;
	}

	private JGrid getJGridFunctions() {
		if (jGridFunctions == null) {
			jGridFunctions = new JGrid(new int[] {
					32, 32, 32, 32
			}, new double[] {
					0, 0, 0, 0
			});
			jGridFunctions.setOpaque(false);

			// Thirteen buttons, F0 to F12; only bits 0 to 12 of the handler's function word are
			// shown.
			jCommandButtons = new JCommandButton[13];
			for (int i = 0; i < jCommandButtons.length; i++) {
				jCommandButtons[i] = new JCommandButton(i);
				jCommandButtons[i].setText("F" + i);
				jCommandButtons[i].setSelected(false);
				// jGridFunctions is already assigned here, so this call returns it rather than
				// building again; F0 gets 4 in the constraint's fourth field where F1 to F12 get
				// 1.
				getJGridFunctions().add(jCommandButtons[i], ",,," + ((i == 0) ? 4 : 1) + ",,,,1,1,1,1");
			}

			try {
				// A failure to read the functions leaves every button unselected, as set in the
				// loop.
				setDCCFunctionState(handler.getFunctions());
			} catch (Exception e) {
			}
		}
		return jGridFunctions;
	}

	private JGrid getJGridCVS() {
		if (jGridCVS == null) {
			jGridCVS = new JGrid(11);
			jGridCVS.setOpaque(false);
			jGridCVS.setBorder(BorderFactory.createTitledBorder("Configuration Variables"));

			ActionFocusListener listener = new ActionFocusListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// A typed decimal or hex value replaces the mask with all 8 bits. Text that is not
					// a number is replaced by the value the bit buttons hold.
					try {
						if (e.getSource().equals(jTextFieldDecimalCVValue))
							setCVValue(Integer.valueOf(jTextFieldDecimalCVValue.getText()), 255);

						// Parsed in base 16, so "c8" gives 200; "1ff" gives 511, which setCVValue
						// cuts to 255.
						if (e.getSource().equals(jTextFieldHexaCVValue))
							setCVValue(Integer.valueOf(jTextFieldHexaCVValue.getText(), 16), 255);
					} catch (NumberFormatException ex) {
						setCVValue(getCVValue(), getCVMask());
					}

					// Toggling a value or mask bit re-applies the whole pair: clearing mask bit 7
					// with value 255 and mask 255 leaves value 127, mask 127, value bit 7 disabled
					// and both text fields refreshed.
					for (int i = 0; i < 8; i++) {
						if (e.getSource().equals(jRadioButtonCVValue[i]))
							setCVValue(getCVValue(), getCVMask());
						if (e.getSource().equals(jRadioButtonCVMask[i]))
							setCVValue(getCVValue(), getCVMask());
					}
				}
			};

			jTextFieldDecimalCVValue = new JTextField(4);
			jTextFieldDecimalCVValue.addActionListener(listener);
			jTextFieldDecimalCVValue.addFocusListener(listener);

			jTextFieldHexaCVValue = new JTextField(3);
			jTextFieldHexaCVValue.addActionListener(listener);
			jTextFieldHexaCVValue.addFocusListener(listener);

			jTextFieldCVIndex = new JTextField(5);

			jRadioButtonCVValue = new JRadioButton[8];
			jRadioButtonCVMask = new JRadioButton[8];

			// The "PoM" text entry comes first; Read and Write call the overload without a service
			// mode when it is selected and pass the mode otherwise.
			jComboBoxCVMode = new JComboBox<Object>();
			jComboBoxCVMode.addItem("PoM");
			for (EDCCServiceMode mode : EDCCServiceMode.values())
				jComboBoxCVMode.addItem(mode);

			jButtonCVRead = new JButton("Read");
			jButtonCVRead.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The index is parsed on the event dispatch thread before the worker starts;
					// bad text stops here after the error box.
					final Integer index = getCVIndex();
					if (index == null)
						return;

					new SwingWorker() {

						@Override
						protected Object doInBackground() throws Exception {
							if (jComboBoxCVMode.getSelectedItem() instanceof EDCCServiceMode) {
								return master.test("getConfigurationVariable", handler, (EDCCServiceMode) jComboBoxCVMode.getSelectedItem(),
										index, getCVMask());
							} else {
								return master.test("getConfigurationVariable", handler, index, getCVMask());
							}
						}

						@Override
						protected void done() {
							// The value read is shown on the event dispatch thread. A failure has been
							// shown by the tester's call already.
							try {
								// get() returns the boxed result of the tester's call, unboxed
								// here; the current mask is applied again, so bits outside it show
								// cleared. Any exception, including a result that is not an
								// Integer, leaves the fields unchanged.
								setCVValue((int) get(), getCVMask());
							} catch (Exception ex) {
							}
						}
					}.execute();
				}
			});

			jButtonCVWrite = new JButton("Write");
			jButtonCVWrite.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					final Integer index = getCVIndex();
					if (index == null)
						return;

					new SwingWorker() {

						@Override
						protected Object doInBackground() throws Exception {
							// Value and mask are read from the bit buttons, so typed text counts
							// only once setCVValue has copied it into the bits.
							if (jComboBoxCVMode.getSelectedItem() instanceof EDCCServiceMode) {
								master.test("setConfigurationVariable", handler, (EDCCServiceMode) jComboBoxCVMode.getSelectedItem(),
										index, getCVValue(), getCVMask());
							} else {
								master.test("setConfigurationVariable", handler, index, getCVValue(), getCVMask());
							}
							return null;
						}
					}.execute();
				}
			});

			jGridCVS.add(new JLabel("Decimal:"), ",0,0");
			jGridCVS.add(jTextFieldDecimalCVValue, ",1,0,2");

			jGridCVS.add(new JLabel("Hexa:"), ",3,0");
			jGridCVS.add(jTextFieldHexaCVValue, ",4,0,2");

			jGridCVS.add(new JLabel("CV:"), ",6,0");
			jGridCVS.add(jTextFieldCVIndex, ",7,0,2");

			jGridCVS.add(new JLabel("Mode:"), ",9,0");
			jGridCVS.add(jComboBoxCVMode, ",10,0,1");

			jGridCVS.add(new JLabel("Binary:"), ",0,1");
			jGridCVS.add(new JLabel("Mask:"), ",0,2");

			jGridCVS.add(jButtonCVRead, ",10,1");
			jGridCVS.add(jButtonCVWrite, ",10,2");

			for (int i = 0; i < 8; i++) {
				jRadioButtonCVValue[i] = new JRadioButton(Integer.toString(i));
				jRadioButtonCVValue[i].addActionListener(listener);

				jRadioButtonCVMask[i] = new JRadioButton(Integer.toString(i));
				jRadioButtonCVMask[i].addActionListener(listener);

				// Bits are placed right to left: bit 7 in column 1 and bit 0 in column 8, so they
				// read most significant first, row 1 for the value and row 2 for the mask.
				jGridCVS.add(jRadioButtonCVValue[i], "," + (8 - i) + ",1");
				jGridCVS.add(jRadioButtonCVMask[i], "," + (8 - i) + ",2");
			}

		}
		// These two lines sit outside the null check, so every call of this getter resets the
		// fields to value 0, full mask and CV 1.
		setCVValue(0, 255);
		jTextFieldCVIndex.setText("1");
		return jGridCVS;
	}

	public void setCVValue(int value, int mask) {
		// Both are cut to 8 bits and the value to the mask: value 300 with mask 255 gives 44
		// (0x2c); value 255 with mask 15 gives 15, with value bits 4 to 7 disabled.
		mask = 255 & mask;
		value = 255 & value & mask;

		jTextFieldDecimalCVValue.setText(Integer.toString(value));
		// toHexString writes lower case without padding, so 10 shows as "a".
		jTextFieldHexaCVValue.setText(Integer.toHexString(value));
		for (int i = 0; i < 8; i++) {
			jRadioButtonCVMask[i].setSelected(Misc.Bit(mask, i));
			jRadioButtonCVValue[i].setSelected(Misc.Bit(value, i));
			jRadioButtonCVValue[i].setEnabled(Misc.Bit(mask, i));
		}
	}

	public int getCVValue() {
		// Bit i is set when value button i is selected, so buttons 0 and 3 give 9. Disabled
		// buttons count too, but setCVValue leaves them cleared.
		int res = 0;
		for (int i = 0; i < 8; i++)
			if (jRadioButtonCVValue[i].isSelected())
				res |= (1 << i);
		return res;
	}

	public int getCVMask() {
		// Same assembly as getCVValue over the mask buttons; all eight selected gives 255.
		int res = 0;
		for (int i = 0; i < 8; i++)
			if (jRadioButtonCVMask[i].isSelected())
				res |= (1 << i);
		return res;
	}

	void setDCCFunctionState(int functions) {
		// Every update is also written to standard error in hex.
		System.err.println("F=" + Integer.toHexString(functions));
		for (int i = 0; i < jCommandButtons.length; i++) {
			// Button i follows Misc.Bit at index i, the same test setCVValue uses to show a CV's
			// bits.
			jCommandButtons[i].setSelected(Misc.Bit(functions, i));
		}
	}

	/**
	 * @return the CV index typed in its field, or null once the error box has shown that the text
	 *         is not a number; the tester's call shows every later failure itself
	 */
	private Integer getCVIndex() {
		try {
			// Surrounding spaces, empty text or a value beyond int range raise
			// NumberFormatException; a sign is accepted, so "-1" passes.
			return Integer.valueOf(jTextFieldCVIndex.getText());
		} catch (NumberFormatException ex) {
			ErrorBox.display(ex);
			return null;
		}
	}

	/**
	 * Sends the throttle's speed and direction in the background. When the handler refuses them,
	 * the tester has shown the failure already, and the throttle shows the handler's values again
	 * instead of the rejected ones.
	 */
	private abstract class SpeedAndDirectionWorker extends SwingWorker<Object, Object> {
		@Override
		protected void done() {
			// get() rethrows a failure of doInBackground; a normal finish leaves the throttle as
			// the user set it.
			try {
				get();
			} catch (Exception ex) {
				try {
					// done runs on the event dispatch thread, so the controls can be written here;
					// if reading back also fails, the rejected values stay shown.
					setDCCSpeedAndDirection(handler.getSpeedAndDirection());
				} catch (Exception e1) {
				}
			}
		}
	}

	void setDCCSpeedAndDirection(DCCSpeedAndDirection speedAndDirection) {
		// The disabled combo box marks the update as coming from the handler: setSelectedIndex and
		// setValue fire events, and both throttle listeners return while it is disabled, so
		// nothing is echoed back.
		jComboBoxSpeedMode.setEnabled(false);
		if (speedAndDirection.getDirection().equals(EDCCDirection.FORWARD))
			jRadioButtonForward.setSelected(true);
		else
			jRadioButtonReverse.setSelected(true);
		jButtonEmergencyStop.setForeground(speedAndDirection.isEmergency() ? Color.RED : Color.BLACK);
		// Selecting by ordinal relies on the combo box holding EDCCSpeedStepMode.values() in
		// order, as getJPanelThrottle builds it.
		jComboBoxSpeedMode.setSelectedIndex(speedAndDirection.getMode().ordinal());
		// The maximum is set before the value so the value is not clamped to the old range: with a
		// maximum of 14 showing, setting 20 first would leave 14.
		jSliderSpeed.setMaximum(speedAndDirection.getMode().getMaxStep());
		jSliderSpeed.setValue(speedAndDirection.getNumericValue());
		jComboBoxSpeedMode.setEnabled(true);
	}

	DCCSpeedAndDirection getDCCSpeedAndDirection() {
		// The selected item is mapped back through its toString, so this needs the text of each
		// item to equal its enum constant name.
		// The slider keeps the previous mode's maximum until the handler answers, so its value is
		// clamped to the selected mode's maximum step.
		EDCCSpeedStepMode mode = EDCCSpeedStepMode.valueOf(jComboBoxSpeedMode.getSelectedItem().toString());
		// For example, slider 20 with a mode whose maximum step is 14 sends 14; Forward selected
		// gives FORWARD, anything else REVERSE.
		return DCCSpeedAndDirection.buildFromNumericValue(mode,
				jRadioButtonForward.isSelected() ? EDCCDirection.FORWARD : EDCCDirection.REVERSE, Math.min(jSliderSpeed.getValue(), mode.getMaxStep()));
	}

	/**
	 * Keeps its own selected, enabled and text state in fields instead of the button model, and
	 * refreshUI maps that state onto the plain JButton.
	 */
	class JCommandButton extends JButton {

		/**
		 * Light edges top-left and dark bottom-right look raised; the lowered border swaps the two
		 * colors.
		 */
		private Border raised = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, SystemColor.controlHighlight),
				BorderFactory.createMatteBorder(0, 0, 1, 1, SystemColor.controlShadow));

		private Border lowered = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, SystemColor.controlShadow),
				BorderFactory.createMatteBorder(0, 0, 1, 1, SystemColor.controlHighlight));

		private static final long serialVersionUID = 7249325908125787103L;

		/**
		 * Bit position this button toggles through setFunctions.
		 */
		private int commandID;

		private boolean isSelected = false;
		private boolean isEnabled = true;
		private boolean isMousePressed = false;

		private String text = "X";

		JCommandButton(int commandID) {
			this(commandID, false, true);
		}

		JCommandButton(int CommandCode, boolean isSelected, boolean isEnabled) {
			this.commandID = CommandCode;
			this.isSelected = isSelected;
			this.isEnabled = isEnabled;

			setOpaque(true);
			// BasicButtonUI is installed in place of the current look and feel's UI, and refreshUI
			// then sets the borders and background it draws.
			setUI(BasicButtonUI.createUI(this));

			setVerticalAlignment(JButton.CENTER);
			setHorizontalAlignment(JButton.CENTER);

			this.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// The lowered border is shown only while the mouse is down.
					isMousePressed = true;
					refreshUI();

				}

				@Override
				public void mouseReleased(MouseEvent e) {
					isMousePressed = false;
					refreshUI();
					try {
						// Sends a one-bit change: for F3 selected the value is 0 and the mask 8,
						// unselected the value is 8. The button's own state changes only when the
						// handler reports functions back through setDCCFunctionState.
						master.test("setFunctions", handler, (isSelected() ? 0 : 1) << commandID, 1 << commandID);
					} catch (Exception ex) {
						ErrorBox.display(ex);
					}

				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}
			});
			// Applies the constructor's state once, since no setter has run yet.
			refreshUI();
		}

		@Override
		public boolean isSelected() {
			return this.isSelected;
		}

		@Override
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
			refreshUI();
		}

		@Override
		public boolean isEnabled() {
			return this.isEnabled;
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			refreshUI();
		}

		@Override
		public String getText() {
			return this.text;
		}

		@Override
		public void setText(String text) {
			this.text = text;
			refreshUI();
		}

		void refreshUI() {

			// Enabled shows the text, a raised or lowered border and a white background, or a
			// color from Misc.getTextColor(Color.GREEN) when selected; disabled shows blank text,
			// a flat border in the control color and no painted background.
			if (isEnabled) {
				super.setText(text);
				super.setBorder(isMousePressed ? lowered : raised);
				super.setOpaque(true);
				super.setBackground(isSelected ? Misc.getTextColor(Color.GREEN) : Color.white);

			} else {
				super.setText("");
				super.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, SystemColor.control));
				super.setOpaque(false);
			}

		}

	}
}
