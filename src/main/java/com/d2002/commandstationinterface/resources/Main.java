/*
 * Starts the interface tester. Standard output and error are first sent to a log file under the
 * default storing directory, then the version, look and feel and all system properties go into
 * that log before the tester window is shown centred.
 */
package com.d2002.commandstationinterface.resources;

import com.d2002.commandstationinterface.tester.JFrameCSITester;
import com.d2002.misc.AbstractLibrary;
import com.d2002.misc.LogStream;
import com.d2002.misc.Misc;
import com.d2002.misc.Properties;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.UIManager;

public class Main {
	/**
	 * Set when Main is first initialised, before main runs.
	 */
	private static final AbstractLibrary		library = AbstractLibrary.getInstance(com.d2002.commandstationinterface.resources.Library.class);
	@SuppressWarnings("nls")
    public static void main(String[] args) {
		try {
			System.out.println("Piping out stream.");
			// The relative name is resolved against the storing directory's URL to give the log
			// file location.
			URL url = new URL(Properties.getDefaultStoringDirectory().toURI().toURL(), "CSI/log.txt");

			File file = new File(url.toURI());
			// Creates the CSI folder if needed so that the log stream can open its file.
			file.getParentFile().mkdirs();
			PrintStream s = new PrintStream(new LogStream(file.getPath()));
			// From here on, every println and stack trace goes to the log file instead of the
			// console.
			System.setOut(s);
			System.setErr(s);
		} catch (Exception e) {
			e.printStackTrace();
			// Without a log the tester does not start.
			return;
		}
		System.out.println("Running CSI version " + AbstractLibrary.getInstance(Library.class).getVersion().getVersionAndBuild());

		System.out.println("Loading system default look and feel.");
		// A failed look and feel is only logged, and Swing keeps its default.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Listing SYSTEM properties.");
		for(Enumeration<?> e=System.getProperties().keys();e.hasMoreElements();) {
			Object o = e.nextElement();
			System.out.println(o+"="+System.getProperty(o.toString()));
		}

		JFrameCSITester f = new JFrameCSITester();
		f.pack();
		Misc.centerWindow(f);
		f.setVisible(true);
	}
}
