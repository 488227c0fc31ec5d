package com.d2002.misc.swing2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Translucent overlay in the colour of its background, laid over a component in the layered pane
 * of the component's window when shown.
 */
public class JLayeringPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Component component;
	private final int layer;
	private int alpha = 255;

	/**
	 * @param layer layer of the overlay in the layered pane
	 */
	public JLayeringPanel(Component component, int layer) {
		this.component = component;
		this.layer = layer;
		setOpaque(false);
	}

	/**
	 * @param alpha opacity of the colour, 0 (invisible) to 255 (opaque)
	 */
	public void setTransparency(int alpha) {
		this.alpha = alpha;
		repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			if (getParent() == null)
				SwingUtilities.getRootPane(component).getLayeredPane().add(this, Integer.valueOf(layer));
			setBounds(SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), getParent()));
		}
		super.setVisible(visible);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color c = getBackground();
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
