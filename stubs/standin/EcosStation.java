/*
 * Stand-in for an ESU ECoS command station: a small replacement that answers the text protocol ECOSCSI speaks
 * (request, get, set, create, delete, queryObjects) on 127.0.0.1, so the tester can be tried without hardware.
 * It holds object 1 (status GO/STOP and versions), object 10 (the locomotive list) and the locomotives, and forms
 * every reply from that state. Locomotive 1001 starts held by the station's own throttle, so an unforced control
 * request on it is refused. Typing "go" or "stop" on standard input changes the status and tells the viewers.
 * Run: java -cp <jar> standin.EcosStation [port]   (default 15471)
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public class EcosStation {
	static final Pattern CMD = Pattern.compile("(\\w+)\\((\\d+)(?:,(.*))?\\)");
	static final Pattern ARG = Pattern.compile("(\\w+)(?:\\[\"?(.*?)\"?\\])?");
	static final String UNKNOWNCMD = "10 (NERROR_UNKNOWNCMD)", BADOPTION = "11 (NERROR_UNKNOWNOPTION)",
			UNKNOWNID = "15 (NERROR_UNKNOWNID)", NOCONTROL = "25 (NERROR_NOCONTROL)";
	/** Pause between two blocks to one client, so that the client reads each block alone. */
	static final long GAP = 50;

	/** A locomotive object; owner is null (free), a Client or THROTTLE. */
	static class Loco {
		String name, protocol;
		int addr, dir, speedstep;
		int[] func = new int[17];
		Object owner;

		Loco(String name, int addr, String protocol) {
			this.name = name;
			this.addr = addr;
			this.protocol = protocol;
		}
	}

	static final Object THROTTLE = "throttle";
	final ServerSocket server;
	final Map<Integer, Loco> locos = new TreeMap<>();
	final Map<Integer, Set<Client>> viewers = new HashMap<>();
	final Set<Client> clients = new HashSet<>();
	boolean go = true;
	int nextId = 1000;
	Thread acceptor;

	EcosStation(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		locos.put(nextId++, new Loco("Loco 3", 3, "DCC28"));
		Loco held = new Loco("Loco 1234", 1234, "DCC128");
		held.owner = THROTTLE;
		locos.put(nextId++, held);
	}

	/** Starts a station listening on 127.0.0.1:port. */
	public static EcosStation start(int port) throws IOException {
		EcosStation station = new EcosStation(port);
		station.acceptor = new Thread(station::accept, "ecos-accept");
		station.acceptor.start();
		return station;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 15471;
		EcosStation station = start(port);
		System.out.println("ECoS stand-in on 127.0.0.1:" + port + ", type go or stop");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("go") || line.trim().equals("stop")) station.setStatus(line.trim().equals("go"));
		}
	}

	/** Closes the listening socket and every connection; the port is free once the accept thread has ended. */
	public void close() throws IOException {
		synchronized (this) {
			server.close();
			for (Client c : new ArrayList<>(clients)) c.socket.close();
		}
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Sets the status and sends {@code <EVENT 1>} to the viewers of object 1. */
	public synchronized void setStatus(boolean newGo) {
		List<Object[]> events = new ArrayList<>();
		status(newGo, events);
		send(events);
	}

	void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Client c = new Client(s);
				synchronized (this) {
					clients.add(c);
				}
				c.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	void status(boolean newGo, List<Object[]> events) {
		go = newGo;
		event(events, viewers(1), 1, "1 status[" + (go ? "GO" : "STOP") + "]");
	}

	Set<Client> viewers(int id) {
		return viewers.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	void event(List<Object[]> events, Set<Client> to, int id, String line) {
		for (Client c : to) events.add(new Object[] { c, "<EVENT " + id + ">\r\n" + line + "\r\n<END 0 (OK)>\r\n" });
	}

	void send(List<Object[]> events) {
		for (Object[] e : events) ((Client) e[0]).send((String) e[1]);
	}

	/** Answers one command line: the reply first, then the events it causes. */
	synchronized void handle(Client c, String line) {
		StringBuilder body = new StringBuilder();
		List<Object[]> events = new ArrayList<>();
		String end = "0 (OK)";
		try {
			run(c, line, body, events);
		} catch (IllegalStateException e) {
			end = e.getMessage();
		} catch (RuntimeException e) {
			end = BADOPTION;
		}
		if (!end.startsWith("0 ")) {
			body.setLength(0);
			events.clear();
		}
		c.send("<REPLY " + line + ">\r\n" + body + "<END " + end + ">\r\n");
		send(events);
	}

	void run(Client c, String line, StringBuilder body, List<Object[]> events) {
		Matcher m = CMD.matcher(line);
		if (!m.matches()) throw new IllegalStateException(UNKNOWNCMD);
		int id = Integer.parseInt(m.group(2));
		Loco loco = locos.get(id);
		// Only object 1, object 10 and the locomotive ids are known here. Any other id gives
		// NERROR_UNKNOWNID, whereas a real ECoS also serves further objects, such as its switching
		// articles.
		if (id != 1 && id != 10 && loco == null) throw new IllegalStateException(UNKNOWNID);
		List<String> args = split(m.group(3) == null ? "" : m.group(3));
		// Only request, get, set, create, delete and queryObjects are understood; release, which a
		// real ECoS accepts to give up view or control, gives NERROR_UNKNOWNCMD here.
		switch (m.group(1)) {
		case "request":
			if (!args.stream().allMatch(a -> a.matches("view|control|force"))) throw new IllegalStateException(BADOPTION);
			if (args.contains("view")) viewers(id).add(c);
			if (args.contains("control")) {
				if (loco == null) throw new IllegalStateException(BADOPTION);
				if (loco.owner != null && loco.owner != c && !args.contains("force")) throw new IllegalStateException(NOCONTROL);
				if (loco.owner instanceof Client && loco.owner != c) event(events, Set.of((Client) loco.owner), id, id + " msg[CONTROL_LOST]");
				loco.owner = c;
			}
			break;
		case "get":
			for (String a : args) body.append(get(id, loco, a));
			break;
		case "set":
			if (loco == null) {
				if (id != 1 || args.isEmpty() || !args.stream().allMatch(a -> a.equals("go") || a.equals("stop"))) throw new IllegalStateException(BADOPTION);
				status(args.get(args.size() - 1).equals("go"), events);
				break;
			}
			if (loco.owner != c) throw new IllegalStateException(NOCONTROL);
			for (String a : args) set(loco, a);
			if (args.stream().anyMatch(a -> a.startsWith("name["))) {
				Set<Client> to = new LinkedHashSet<>(viewers(id));
				to.add(c);
				event(events, to, id, id + " name[\"" + loco.name + "\"]");
			}
			break;
		case "create":
			if (id != 10 || !args.contains("append")) throw new IllegalStateException(BADOPTION);
			Loco l = new Loco("", 0, "DCC28");
			for (String a : args) if (!a.equals("append")) set(l, a);
			locos.put(nextId, l);
			body.append("10 id[" + nextId++ + "]\r\n");
			break;
		case "delete":
			if (loco == null) throw new IllegalStateException(BADOPTION);
			if (loco.owner != c) throw new IllegalStateException(NOCONTROL);
			locos.remove(id);
			Set<Client> others = viewers.remove(id);
			if (others != null) {
				others.remove(c);
				event(events, others, id, id + " delete");
			}
			break;
		case "queryObjects":
			if (id != 10) throw new IllegalStateException(BADOPTION);
			for (int lid : locos.keySet()) body.append(lid + "\r\n");
			break;
		default:
			throw new IllegalStateException(UNKNOWNCMD);
		}
	}

	String get(int id, Loco loco, String arg) {
		Matcher a = ARG.matcher(arg);
		if (!a.matches()) throw new IllegalStateException(BADOPTION);
		String key = a.group(1);
		// The info lines are fixed text in this stub, whatever versions a real station would
		// report about itself.
		if (id == 1 && key.equals("info")) return "1 ProtocolVersion[0.2]\r\n1 ApplicationVersion[3.0.1]\r\n1 HardwareVersion[1.3]\r\n";
		if (id == 1 && key.equals("status")) return "1 status[" + (go ? "GO" : "STOP") + "]\r\n";
		if (loco == null) throw new IllegalStateException(BADOPTION);
		return id + " " + switch (key) {
		case "name" -> "name[\"" + loco.name + "\"]";
		case "addr" -> "addr[" + loco.addr + "]";
		case "protocol" -> "protocol[" + loco.protocol + "]";
		case "dir" -> "dir[" + loco.dir + "]";
		case "speedstep" -> "speedstep[" + loco.speedstep + "]";
		// Only functions 0 to 16 exist here. A higher index throws ArrayIndexOutOfBoundsException,
		// which handle turns into NERROR_UNKNOWNOPTION, while a real ECoS accepts higher function
		// numbers.
		case "func" -> "func[" + Integer.parseInt(a.group(2)) + ", " + loco.func[Integer.parseInt(a.group(2))] + "]";
		default -> throw new IllegalStateException(BADOPTION);
		} + "\r\n";
	}

	void set(Loco loco, String arg) {
		Matcher a = ARG.matcher(arg);
		if (!a.matches()) throw new IllegalStateException(BADOPTION);
		String v = a.group(2);
		if (v == null && !a.group(1).equals("stop")) throw new IllegalStateException(BADOPTION);
		switch (a.group(1)) {
		case "name" -> loco.name = v;
		case "addr" -> loco.addr = Integer.parseInt(v);
		case "protocol" -> {
			if (!v.matches("DCC14|DCC28|DCC128")) throw new IllegalStateException(BADOPTION);
			loco.protocol = v;
		}
		case "dir" -> loco.dir = Integer.parseInt(v);
		case "speedstep" -> loco.speedstep = Integer.parseInt(v);
		case "stop" -> loco.speedstep = 0;
		case "func" -> loco.func[Integer.parseInt(v.split(",")[0].trim())] = Integer.parseInt(v.split(",")[1].trim());
		default -> throw new IllegalStateException(BADOPTION);
		}
	}

	/** Splits arguments on the commas outside [...] and "...", dropping empty ones (as in "delete(1000,)"). */
	static List<String> split(String s) {
		List<String> out = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		int depth = 0;
		for (char ch : (s + ",").toCharArray()) {
			if (ch == '"') quoted = !quoted;
			if (!quoted && ch == '[') depth++;
			if (!quoted && ch == ']') depth--;
			if (ch == ',' && !quoted && depth == 0) {
				if (b.toString().trim().length() > 0) out.add(b.toString().trim());
				b.setLength(0);
			} else b.append(ch);
		}
		return out;
	}

	/** One connection: reads command lines and writes each block in one write, GAP ms apart. */
	class Client extends Thread {
		final Socket socket;
		long last;

		Client(Socket socket) {
			super("ecos-client");
			this.socket = socket;
			setDaemon(true);
		}

		void send(String block) {
			try {
				long wait = last + GAP - System.currentTimeMillis();
				if (wait > 0) Thread.sleep(wait);
				socket.getOutputStream().write(block.getBytes());
				last = System.currentTimeMillis();
			} catch (Exception e) {
				try {
					socket.close();
				} catch (IOException e2) {
					// already closed
				}
			}
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().length() > 0) handle(this, line.trim());
				}
			} catch (IOException e) {
				// connection ended
			}
			synchronized (EcosStation.this) {
				clients.remove(this);
				for (Set<Client> s : viewers.values()) s.remove(this);
				for (Loco l : locos.values()) if (l.owner == this) l.owner = null;
			}
		}
	}
}
