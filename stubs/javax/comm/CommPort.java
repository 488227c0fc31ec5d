/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members that
 * this program calls, handing the real work on to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An opened communication port.
 */
public abstract class CommPort {
	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();
}
