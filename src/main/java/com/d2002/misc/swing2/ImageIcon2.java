package com.d2002.misc.swing2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Image icon loaded from a URL and optionally scaled. A null URL gives a blank transparent icon
 * (of the requested size), so a missing resource does not fail.
 */
public class ImageIcon2 extends ImageIcon {
	private static final long serialVersionUID = 1L;

	public ImageIcon2(URL url, String description) {
		this(url, 0, 0, description);
	}

	public ImageIcon2(URL url, int width, int height) {
		this(url, width, height, null);
	}

	/**
	 * Width and height of 0 keep the image's own size.
	 */
	public ImageIcon2(URL url, int width, int height, String description) {
		super(image(url, width, height), description);
	}

	private static Image image(URL url, int width, int height) {
		if (url == null)
			return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Image image = Toolkit.getDefaultToolkit().getImage(url);
		return width > 0 ? image.getScaledInstance(width, height, Image.SCALE_SMOOTH) : image;
	}

	private ImageIcon2(Image image) {
		super(image);
	}

	/**
	 * Returns a width x height copy in which the image is scaled as large as fits, keeping its
	 * ratio, centred and padded with the background colour.
	 */
	public ImageIcon2 resizeWithPreserveRatio(int width, int height, Color background) {
		double ratio = Math.min((double) width / getIconWidth(), (double) height / getIconHeight());
		int w = (int) Math.round(getIconWidth() * ratio), h = (int) Math.round(getIconHeight() * ratio);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(getImage(), (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return new ImageIcon2(image);
	}

	/**
	 * Replaces the transparent parts of the image with the background colour.
	 */
	public void removeTransparency(Color background) {
		setImage(toRGB(background));
	}

	/**
	 * Writes the image without alpha (e.g. "BMP") with ImageIO.
	 */
	public void save(String format, File file) throws IOException {
		ImageIO.write(toRGB(null), format, file);
	}

	private BufferedImage toRGB(Color background) {
		BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(getImage(), 0, 0, background, null);
		g.dispose();
		return image;
	}
}
