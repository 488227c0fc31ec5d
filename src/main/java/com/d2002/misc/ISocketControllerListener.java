package com.d2002.misc;

/**
 * Events of a {@link SocketController}. Data, host and error events come from its reader thread.
 */
public interface ISocketControllerListener {

	/**
	 * The socket is connected.
	 */
	void onOpen(SocketController socket, boolean reopening);

	/**
	 * The socket is closed, for the given reason.
	 */
	void onClose(SocketController socket, ECloseRaison raison);

	/**
	 * Bytes were received (one event per read).
	 */
	void onDataAvailable(SocketController socket, byte[] data);

	/**
	 * An I/O error happened on the socket; it is then closed.
	 */
	void onException(SocketController socket, Exception e);
}
