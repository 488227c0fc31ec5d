/*
 * Tests ImageIcon2: a null URL gives a blank icon of the given size, and a PNG with a transparent
 * half is resized with a padding colour, made opaque and saved as BMP. The saved file is read back
 * pixel by pixel.
 */
package com.d2002.misc.swing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("nls")
class ImageIcon2Test {
	/**
	 * Full alpha values, as getRGB returns for opaque pixels, so they compare directly with the
	 * saved BMP.
	 */
	private static final int RED = 0xFFC81E1E, GREY = 0xFFB6B6B6, BLUE = 0xFF0000FF;

	@Test
	void nullUrlGivesBlankIcon() {
		ImageIcon2 icon = new ImageIcon2(null, 32, 32, null);
		assertEquals(32, icon.getIconWidth());
		assertEquals(32, icon.getIconHeight());
		// The two-argument constructor with a null URL gives a width of 1.
		assertEquals(1, new ImageIcon2(null, null).getIconWidth());
	}

	/** A 100x50 image, transparent on the left half and red on the right, as ECOSHelper.convertImage reads it. */
	@Test
	void resizePadsAndSavesOpaqueBmp(@TempDir Path dir) throws Exception {
		BufferedImage source = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
		for (int x = 50; x < 100; x++)
			for (int y = 0; y < 50; y++)
				source.setRGB(x, y, RED);
		File png = dir.resolve("logo.png").toFile();
		ImageIO.write(source, "png", png);
		ImageIcon2 icon = new ImageIcon2(png.toURI().toURL(), null);

		// 100x50 fits 190x40 as 80x40, centred from x=55
		ImageIcon2 resized = icon.resizeWithPreserveRatio(190, 40, new Color(GREY));
		File bmp = dir.resolve("logo.bmp").toFile();
		resized.save("BMP", bmp);
		BufferedImage saved = ImageIO.read(bmp);
		assertEquals(190, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// The image covers x 55 to 134. Its transparent left half, 55 to 94, shows grey, and its
		// red half covers 95 to 134. So 54 and 136 are padding, 70 is transparent and 100 is red.
		assertEquals(GREY, saved.getRGB(54, 20));
		assertEquals(GREY, saved.getRGB(70, 20));
		assertEquals(RED, saved.getRGB(100, 20));
		assertEquals(GREY, saved.getRGB(136, 20));

		// Works on the original 100x50 icon: the transparent left half becomes blue and the right
		// half stays red.
		icon.removeTransparency(new Color(BLUE));
		icon.save("BMP", bmp);
		saved = ImageIO.read(bmp);
		assertEquals(BLUE, saved.getRGB(0, 0));
		assertEquals(RED, saved.getRGB(99, 49));
	}
}
