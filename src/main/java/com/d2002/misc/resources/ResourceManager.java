/*
 * Resolves each image by file name relative to this class's package once, when the class loads.
 * The PNG files must therefore sit beside this class on the class path. A field whose file is not
 * found holds null. ImageIcon2 turns a null URL into a blank transparent icon, so a missing image
 * shows as empty space instead of failing.
 */
package com.d2002.misc.resources;

import java.net.URL;

/**
 * URLs of the images shipped beside this class (null when an image is missing).
 */
@SuppressWarnings("nls")
public class ResourceManager {
	public static final URL pngD200232 = ResourceManager.class.getResource("d2002_32.png");
	public static final URL pngD200264 = ResourceManager.class.getResource("d2002_64.png");
	public static final URL pngErrorCircle16 = ResourceManager.class.getResource("error_circle_16.png");
	public static final URL pngError64 = ResourceManager.class.getResource("error_64.png");
	public static final URL pngBulletGreen16 = ResourceManager.class.getResource("bullet_green_16.png");
	public static final URL pngBulletEmpty16 = ResourceManager.class.getResource("bullet_empty_16.png");
	public static final URL pngBulletRed16 = ResourceManager.class.getResource("bullet_red_16.png");
	public static final URL pngDelete16 = ResourceManager.class.getResource("delete_16.png");
	public static final URL pngError32 = ResourceManager.class.getResource("error_32.png");
	public static final URL pngInformation32 = ResourceManager.class.getResource("information_32.png");
	public static final URL pngExclamation32 = ResourceManager.class.getResource("exclamation_32.png");
	public static final URL pngQuestion32 = ResourceManager.class.getResource("question_32.png");
	/**
	 * These three are the done, failed and running icons of JLabelProgress, statuses 1 to 3.
	 */
	public static final URL pngProgressOk16 = ResourceManager.class.getResource("progress_ok_16.png");
	public static final URL pngProgressError16 = ResourceManager.class.getResource("progress_error_16.png");
	public static final URL pngProgressRunning16 = ResourceManager.class.getResource("progress_running_16.png");
}
