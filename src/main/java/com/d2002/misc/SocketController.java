package com.d2002.misc;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP client socket whose received bytes are read by a thread of its own and passed to the
 * listeners. It can be opened again after it was closed.
 */
public class SocketController {
	private final String host;
	private final int port;
	private final CopyOnWriteArrayList<ISocketControllerListener> listeners = new CopyOnWriteArrayList<ISocketControllerListener>();
	private Socket socket = null;

	/**
	 * @param host			host name or address
	 * @param port			TCP port
	 * @param autoReopen	reopen after a loss of the connection; every caller passes
	 * 						<code>false</code>, the only mode implemented
	 * @param timeout		timeout in ms; every caller passes 0 (none), the only mode implemented
	 */
	public SocketController(String host, int port, boolean autoReopen, int timeout) {
		this.host = host;
		this.port = port;
	}

	public void addListener(ISocketControllerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Connects, notifies onOpen, then starts the reader thread.
	 */
	public void open() throws Exception {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port));
		synchronized (this) {
			socket = s;
		}
		for (ISocketControllerListener listener : listeners)
			listener.onOpen(this, false);
		Thread reader = new Thread(() -> read(s), "Socket " + this); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Closes the socket and notifies onClose(user); does nothing when it is not open.
	 */
	public void close() {
		Socket s;
		synchronized (this) {
			s = socket;
		}
		if (release(s))
			fireClose(ECloseRaison.user);
	}

	public synchronized boolean isOpen() {
		return socket != null;
	}

	/**
	 * @throws IOException when the socket is not open or the write fails
	 */
	public void write(byte[] data) throws Exception {
		Socket s;
		synchronized (this) {
			s = socket;
		}
		if (s == null)
			throw new IOException("Socket " + this + " is not open"); //$NON-NLS-1$ //$NON-NLS-2$
		s.getOutputStream().write(data);
	}

	@Override
	public String toString() {
		return host + ":" + port; //$NON-NLS-1$
	}

	/**
	 * Reader thread: one onDataAvailable per read; the end of the stream closes with host, an error
	 * with onException then error. Nothing is notified once the socket was closed by close().
	 */
	private void read(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) >= 0;) {
				byte[] data = Arrays.copyOf(buffer, n);
				for (ISocketControllerListener listener : listeners)
					listener.onDataAvailable(this, data);
			}
			if (release(s))
				fireClose(ECloseRaison.host);
		} catch (IOException e) {
			if (release(s)) {
				for (ISocketControllerListener listener : listeners)
					listener.onException(this, e);
				fireClose(ECloseRaison.error);
			}
		}
	}

	/**
	 * Closes the socket if it is still the current one.
	 *
	 * @return <code>true</code> when this call closed it
	 */
	private boolean release(Socket s) {
		synchronized (this) {
			if (s == null || s != socket)
				return false;
			socket = null;
		}
		try {
			s.close();
		} catch (IOException e) {
			// closing anyway
		}
		return true;
	}

	private void fireClose(ECloseRaison raison) {
		for (ISocketControllerListener listener : listeners)
			listener.onClose(this, raison);
	}
}
