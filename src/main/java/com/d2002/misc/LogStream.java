package com.d2002.misc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream writing straight into a log file (replaced at each start), without buffering, so
 * every write is in the file at once. The program installs it as standard output and error.
 */
public class LogStream extends OutputStream {
	private final FileOutputStream file;

	/**
	 * @param path	log file; its folder must exist
	 */
	public LogStream(String path) throws IOException {
		file = new FileOutputStream(path);
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}
}
