/*
 * Stand-in for an MX1 command station: a small replacement that speaks the binary MX1 protocol of
 * MX130CSI on a TCP port of 127.0.0.1 (SOH SOH, DLE escapes, CRC8 or CRC16, EOT). It answers each
 * request at level 1, CV reads and writes also at level 2, and keeps the track condition, each
 * address's speed, direction, step mode, F0..F12 and CVs. Use "ipsps:127.0.0.1:<port>" or a socat
 * pty linked to the port. Start: java -cp <jar> standin.Mx1Station [port] (default 5560).
 */
package standin;

import com.d2002.misc.Misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("nls")
public class Mx1Station {
	private static final int SOH = 0x01, DLE = 0x10, EOT = 0x17;

	/** After the error byte: CAN low, device ID, ROM/32, RAM/32, HW 1.2, SW 3.10b, 15.06.2024, switches, boot 1.4a. */
	private static final int[] EQUIPMENT = { 0, 1, 0x10, 8, 2, 1, 2, 3, 10, 15, 6, 24, 20, 0x0A, 'b', 1, 4, 'a', 0, 0 };

	/** Track flags: bit 7 DCC, bit 1 power off, bit 0 broadcasting. */
	private int track = 0x81;
	/** Per address: speed byte, flags byte (direction, F0, step mode), F1..F8, F9..F12. */
	private final Map<Integer, int[]> locos = new HashMap<>();
	/** Per address, CV number to value. */
	private final Map<Integer, Map<Integer, Integer>> cvs = new HashMap<>();
	private int sequence = 0;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 5560);
		Thread.currentThread().join();
	}

	/** Listens on 127.0.0.1 (port 0 takes a free one); each connection is served by its own thread. */
	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Mx1Station station = new Mx1Station();
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					Thread reader = new Thread(() -> station.serve(socket));
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException e) {
				// server closed
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("MX1 stand-in on 127.0.0.1:" + server.getLocalPort());
		return server;
	}

	/** Collects each frame between SOH SOH and EOT, undoing the DLE escapes. */
	private void serve(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = null;
			boolean escape = false;
			int b, soh = 0;

			while ((b = in.read()) >= 0) {
				if (b == SOH) {
					if (++soh == 2) {
						frame = new ByteArrayOutputStream();
						escape = false;
					}
					continue;
				}
				soh = 0;
				if (frame == null)
					continue;
				if (b == EOT) {
					handle(frame.toByteArray(), out);
					frame = null;
				} else if (b == DLE)
					escape = true;
				else {
					frame.write(escape ? b ^ 0x20 : b);
					escape = false;
				}
			}
		} catch (IOException e) {
			System.out.println("Connection ended: " + e);
		}
	}

	private synchronized void handle(byte[] raw, OutputStream out) throws IOException {
		int[] d = Misc.byte2Int(raw);
		System.out.println("rx " + Misc.byteArrayToString(d));
		if (d.length < 4 || crc(d, d.length > 16) != 0) {
			System.out.println("   bad frame, ignored");
			return;
		}
		d = Arrays.copyOf(d, d.length - (d.length > 16 ? 2 : 1));
		// Only PC primaries are answered; acknowledgements (type bits 6..5 set) are swallowed.
		if ((d[1] & 0x60) != 0)
			return;
		int seq = d[0], instr = d[2], h = (d[1] & 0x80) != 0 ? 4 : 3;
		int address = d.length > h + 1 ? (d[h] & 0x3F) << 8 | d[h + 1] : 0;
		int[] loco;

		switch (instr) {
			case 0x01: // negative acknowledgement from the PC: nothing to answer
				return;
			case 0x02: // track control: 0 stop broadcasting, 1 voltage off, 2 normal, 3 query
				int condition = d[h];
				if (condition < 3)
					track = new int[] { 0x80, 0x82, 0x81 }[condition];
				send(out, 0x40, instr, seq, track);
				break;
			case 0x0D: // equipment query
				send(out, 0x40, instr, seq, EQUIPMENT);
				break;
			case 0x08: // query loco memory
				loco = loco(address);
				send(out, 0x40, instr, seq, 0, d[h], d[h + 1], loco[0], loco[1], loco[2], loco[3], 0, 0);
				break;
			case 0x03: // loco control: speed, flags, F1..F8, F9..F12
				loco = loco(address);
				System.arraycopy(d, h + 2, loco, 0, 4);
				send(out, 0x40, instr, seq, 0, 0x80 | (loco[1] & 0x0C));
				break;
			case 0x04: // function bits: the new state of F0 (flags bit 4), F1..F8, F9..F12
				loco = loco(address);
				loco[1] = (loco[1] & ~0x10) | (d[h + 2] & 0x10);
				loco[2] = d[h + 3];
				loco[3] = d[h + 4];
				send(out, 0x40, instr, seq, 0, 0x80 | (loco[1] & 0x0C));
				break;
			case 0x13: // CV read (4 bytes) or write (5 bytes): level 1 now, level 2 a little later
				Map<Integer, Integer> table = cvs.computeIfAbsent(address, Mx1Station::defaultCVs);
				int cv = d[h + 2] << 8 | d[h + 3];
				if (d.length - h > 4)
					table.put(cv, d[h + 4]);
				int[] l2 = { d[h], d[h + 1], d[h + 2], d[h + 3], table.getOrDefault(cv, 0) };
				send(out, 0x40, instr, seq, 0);
				new Thread(() -> {
					try {
						Thread.sleep(150);
						synchronized (this) {
							send(out, 0x20, instr, seq, l2);
						}
					} catch (Exception e) {
						System.out.println("Level 2 answer not sent: " + e);
					}
				}).start();
				break;
			case 0x00: // reset
			case 0x11: // serial info
			case 0x12: // display text
				send(out, 0x40, instr, seq, 0);
				break;
			default: // "error within message"
				send(out, 0x40, instr, seq, 10);
		}
	}

	/** A new address stands still, forward, 28 steps, functions off. */
	private int[] loco(int address) {
		return locos.computeIfAbsent(address, a -> new int[] { 0, 0x0B, 0, 0 });
	}

	private static Map<Integer, Integer> defaultCVs(int address) {
		Map<Integer, Integer> table = new HashMap<>();
		table.put(1, address < 128 ? address : 3);
		table.put(8, 145);
		table.put(17, 0xC0 | address >> 8);
		table.put(18, address & 0xFF);
		table.put(29, address < 128 ? 0x02 : 0x22);
		return table;
	}

	/** Sends a short CS frame: sequence, type, instruction, answered sequence, data, CRC, all escaped. */
	private void send(OutputStream out, int type, int instr, int answered, int... data) throws IOException {
		int[] d = new int[4 + data.length];
		d[0] = sequence = (sequence + 1) & 0xFF;
		d[1] = type;
		d[2] = instr;
		d[3] = answered;
		System.arraycopy(data, 0, d, 4, data.length);
		boolean long16 = d.length > 15;
		int crc = crc(d, long16);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(SOH);
		wire.write(SOH);
		for (int i = 0; i < d.length + (long16 ? 2 : 1); i++) {
			int b = i < d.length ? d[i] : long16 && i == d.length ? crc >> 8 : crc & 0xFF;
			if (b == SOH || b == DLE || b == EOT) {
				wire.write(DLE);
				b ^= 0x20;
			}
			wire.write(b);
		}
		wire.write(EOT);
		System.out.println("tx " + Misc.byteArrayToString(d));
		out.write(wire.toByteArray());
		out.flush();
	}

	/** CRC16 (poly 1021, init FFFF) or reflected CRC8 (poly 31, init FF); 0 over a frame with its CRC. */
	private static int crc(int[] d, boolean crc16) {
		int c = crc16 ? 0xFFFF : 0xFF;
		for (int b : d) {
			if (crc16) {
				c ^= b << 8;
				for (int i = 0; i < 8; i++)
					c = (c & 0x8000) != 0 ? (c << 1 ^ 0x1021) & 0xFFFF : c << 1 & 0xFFFF;
			} else {
				c ^= b;
				for (int i = 0; i < 8; i++)
					c = (c & 1) != 0 ? c >> 1 ^ 0x8C : c >> 1;
			}
		}
		return c;
	}
}
