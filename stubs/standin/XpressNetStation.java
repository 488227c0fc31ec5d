/*
 * Stand-in for an XpressNet command station and its interface: a small replacement for the hardware,
 * used to try the XpressNet 3 CSI. On 127.0.0.1 it serves an LI-USB server (ports 5550 for requests and
 * answers, 5551 for announcements, each frame a line of hex digits ended by CRLF) and raw XpressNet
 * frames on a port of its own (for "ipsps:127.0.0.1:PORT" or a serial port linked by socat). It keeps
 * the track mode, the start mode, each locomotive's state and the CV table of one decoder, reached on the programming
 * track and by programming on main at its address, and forms every answer from that state.
 * Start: java -cp csi-tester.jar standin.XpressNetStation [rawPort, default 5552]
 */
package standin;

import com.d2002.misc.Misc;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The station; {@link #start} returns it running, {@link #close} stops it.
 */
@SuppressWarnings("nls")
public class XpressNetStation implements AutoCloseable {
	/** Track modes, as their bits in the status answer. */
	private static final int NORMAL = 0x00, OFF = 0x01, ESTOP = 0x02, SERVICE = 0x08;

	private final List<ServerSocket> servers = new ArrayList<>();
	private final List<Conn> conns = new ArrayList<>();
	private int mode = NORMAL, previousMode = NORMAL, slot = 1, rawPort;
	/** Start mode, as its bit in the status answer: 0x04 automatic, 0 manual. */
	private int startMode;
	/** Per system address: step code, speed byte (bit 7 forward), function groups F0/F4..F1, F8..F5, F12..F9. */
	private final Map<Integer, int[]> locos = new HashMap<>();
	/** The decoder's CVs 1..1024: short address 3. */
	private final int[] cvs = new int[1025];
	/** Last service-mode result: kind (0x10 register/paged, 0x14 direct), CV byte as sent, value. */
	private int[] result;

	public static void main(String[] args) throws Exception {
		XpressNetStation station = start(true, args.length > 0 ? Integer.parseInt(args[0]) : 5552);
		System.out.println("XpressNet stand-in: LI-USB on 5550/5551, raw frames on " + station.getRawPort());
		Thread.currentThread().join();
	}

	/**
	 * Starts the raw port (0 = any free port) and, if liusb, the LI-USB ports 5550 and 5551.
	 */
	public static XpressNetStation start(boolean liusb, int rawPort) throws IOException {
		XpressNetStation station = new XpressNetStation();
		station.cvs[1] = 3;
		try {
			station.rawPort = station.listen(rawPort, false, true);
			if (liusb) {
				station.listen(5550, true, false);
				station.listen(5551, true, true);
			}
		} catch (IOException e) {
			station.close();
			throw e;
		}
		return station;
	}

	public int getRawPort() {
		return rawPort;
	}

	@Override
	public synchronized void close() throws IOException {
		for (ServerSocket server : servers)
			server.close();
		for (Conn conn : conns)
			conn.socket.close();
	}

	private int listen(int port, boolean hex, boolean announced) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		servers.add(server);
		daemon(() -> {
			try {
				while (true) {
					Conn conn = new Conn(server.accept(), hex, announced);
					synchronized (this) {
						conns.add(conn);
					}
					daemon(conn);
				}
			} catch (IOException e) {
				// closed
			}
		});
		return server.getLocalPort();
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Answers one frame (its XOR byte included) on the connection it came from.
	 */
	private synchronized void handle(Conn c, int[] f) {
		int xor = 0;
		for (int b : f)
			xor ^= b;
		int key = f.length < 2 || xor != 0 ? 0 : f[0] << 8 | f[1], adr = f.length > 4 ? f[2] << 8 | f[3] : 0;
		switch (key) {
			case 0x2124 -> c.send(0x62, 0x22, mode | startMode);
			case 0x2222 -> {
				startMode = f[2] & 0x04;
				c.send(0x01, 0x04);
			}
			case 0xF0F0 -> c.send(0x02, 0xF1, 0x10);
			case 0xF201 -> {
				if (f[2] != 0) slot = f[2];
				c.send(0xF2, 0x01, slot);
			}
			case 0x2121 -> c.send(0x63, 0x21, 0x36, 0xFF);
			case 0x2181 -> setMode(c, NORMAL);
			case 0x2180 -> setMode(c, OFF);
			case 0x8080 -> setMode(c, ESTOP);
			case 0x2211, 0x2214, 0x2215, 0x2312, 0x2316, 0x2317 -> program(c, key, f);
			case 0x2110 -> {
				if (result == null) c.send(0x61, 0x13);
				else c.send(0x63, result[0], result[1], result[2]);
				if (c.hex) leaveServiceMode();
			}
			case 0xE300 -> {
				int[] loco = loco(adr);
				c.send(0xE4, loco[0], loco[1], loco[2], loco[4] << 4 | loco[3]);
			}
			case 0xE410, 0xE411, 0xE412, 0xE413 -> {
				loco(adr)[0] = f[1] & 3;
				loco(adr)[1] = f[4];
				c.send(0x01, 0x04);
			}
			case 0xE420, 0xE421, 0xE422 -> {
				loco(adr)[2 + (f[1] & 3)] = f[4];
				c.send(0x01, 0x04);
			}
			case 0xE630 -> {
				int cv = ((f[4] & 3) << 8 | f[5]) + 1, bit = 1 << (f[6] & 7);
				// Only the decoder at its own address (CV29 bit 5: long address in CV17/18) takes it.
				if (adr == ((cvs[29] & 0x20) != 0 ? cvs[17] << 8 | cvs[18] : cvs[1]))
					cvs[cv] = f[4] >= 0xEC ? f[6] : (f[6] & 0x08) != 0 ? cvs[cv] | bit : cvs[cv] & ~bit;
				c.send(0x01, 0x04);
			}
			default -> c.send(0x61, xor != 0 ? 0x80 : 0x82);
		}
	}

	private int[] loco(int adr) {
		return locos.computeIfAbsent(adr, a -> new int[] { 2, 0x80, 0, 0, 0 });
	}

	private void setMode(Conn c, int newMode) {
		mode = newMode;
		c.send(0x01, 0x04);
		announce(mode);
	}

	/**
	 * Register 5 is CV29, CV byte 0 is CV256. The station enters service mode; the raw path announces
	 * it at once, the LI-USB path after the result (and after a write's acknowledgement).
	 */
	private void program(Conn c, int key, int[] f) {
		int cv = (key & 0xFF) < 0x13 ? (f[2] == 5 ? 29 : f[2]) : f[2] == 0 ? 256 : f[2];
		if (f[0] == 0x23) cvs[cv] = f[3];
		result = new int[] { key == 0x2215 || key == 0x2316 ? 0x14 : 0x10, f[2], cvs[cv] };
		boolean entering = mode != SERVICE;
		if (entering) previousMode = mode;
		mode = SERVICE;
		c.send(0x01, 0x04);
		if (c.hex && f[0] == 0x23) leaveServiceMode();
		else if (entering && !c.hex) announce(SERVICE);
	}

	/**
	 * LI-USB: announces service mode on 5551, then leaves it 100 ms later by itself, since the client
	 * refuses every command while it believes the station is in service mode.
	 */
	private void leaveServiceMode() {
		if (mode != SERVICE) return;
		announce(SERVICE);
		daemon(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (mode == SERVICE) announce(mode = previousMode);
			}
		});
	}

	private void announce(int m) {
		for (Conn conn : conns)
			if (conn.announced) conn.send(m == ESTOP ? 0x81 : 0x61, m == NORMAL ? 0x01 : m == SERVICE ? 0x02 : 0x00);
	}

	/**
	 * One client connection: hex lines (LI-USB) or raw frames. Announced connections get the mode
	 * broadcasts.
	 */
	private class Conn implements Runnable {
		final Socket socket;
		final boolean hex, announced;
		final OutputStream out;

		Conn(Socket socket, boolean hex, boolean announced) throws IOException {
			this.socket = socket;
			this.hex = hex;
			this.announced = announced;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				BufferedReader lines = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int[] f;
					if (hex) {
						String line = lines.readLine();
						if (line == null) break;
						f = new int[line.length() / 2];
						for (int i = 0; i < f.length; i++)
							f[i] = Integer.parseInt(line.substring(2 * i, 2 * i + 2), 16);
					} else {
						int header = in.readUnsignedByte();
						f = new int[(header & 0x0F) + 2];
						f[0] = header;
						for (int i = 1; i < f.length; i++)
							f[i] = in.readUnsignedByte();
					}
					if (f.length == 0) continue;
					log(">", f);
					handle(this, f);
				}
			} catch (IOException e) {
				// connection ended
			}
			synchronized (XpressNetStation.this) {
				conns.remove(this);
			}
		}

		/**
		 * Sends one frame, adding its XOR byte.
		 */
		void send(int... data) {
			int[] f = Arrays.copyOf(data, data.length + 1);
			for (int b : data)
				f[data.length] ^= b;
			log("<", f);
			byte[] bytes = new byte[f.length];
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < f.length; i++) {
				bytes[i] = (byte) f[i];
				text.append(String.format("%02X", f[i]));
			}
			try {
				out.write(hex ? (text + "\r\n").getBytes() : bytes);
			} catch (IOException e) {
				// the reader ends this connection
			}
		}

		void log(String dir, int[] f) {
			System.out.println(socket.getLocalPort() + dir + " " + Misc.byteArrayToString(f));
		}
	}
}
