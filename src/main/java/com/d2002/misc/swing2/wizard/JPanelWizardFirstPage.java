package com.d2002.misc.swing2.wizard;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Welcome page: a side image and an HTML text.
 */
public class JPanelWizardFirstPage extends JPanelWizardBasic<JWizard> {

	private static final long serialVersionUID = 1L;
	private final JLabel jLabelSideImage = new JLabel();

	/**
	 * @param sideImage	image on the left, or <code>null</code>
	 * @param htmlText	welcome text
	 */
	public JPanelWizardFirstPage(Icon sideImage, String htmlText) {
		setLayout(new BorderLayout(10, 0));
		jLabelSideImage.setIcon(sideImage);
		jLabelSideImage.setVerticalAlignment(SwingConstants.TOP);
		JLabel jLabelText = new JLabel(htmlText);
		jLabelText.setVerticalAlignment(SwingConstants.TOP);
		add(jLabelSideImage, BorderLayout.WEST);
		add(jLabelText, BorderLayout.CENTER);
	}

	public void setSideImage(Icon sideImage) {
		jLabelSideImage.setIcon(sideImage);
	}
}
