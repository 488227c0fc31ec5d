package com.d2002.misc.swing2;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.d2002.misc.resources.ResourceManager;

/**
 * Label of a task step whose icon shows the step's status.
 */
public class JLabelProgress extends JLabel {
	private static final long serialVersionUID = 1L;
	private static final Icon[] icons = {
			null, new ImageIcon2(ResourceManager.pngProgressOk16, null), new ImageIcon2(ResourceManager.pngProgressError16, null),
			new ImageIcon2(ResourceManager.pngProgressRunning16, null)
	};

	public JLabelProgress(String text) {
		super(text);
	}

	/**
	 * @param status 0 none, 1 done, 2 failed, 3 running
	 */
	public void setProgressStatus(int status) {
		setIcon(icons[status]);
	}
}
