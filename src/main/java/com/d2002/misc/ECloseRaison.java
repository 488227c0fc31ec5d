package com.d2002.misc;

/**
 * Why a {@link SocketController} was closed.
 */
public enum ECloseRaison {
	/** closed by the remote host (end of stream) */
	host,
	/** closed after an I/O error */
	error,
	/** closed after a timeout */
	timeout,
	/** closed by {@link SocketController#close()} */
	user
}
