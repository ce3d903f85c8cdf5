package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for one serial device server, for machines that have no device: it is not the device's
 * firmware. It answers the library's protocol on loopback only (UDP 4800 for the search and the
 * gets, TCP 4900 for the login and the sets) and keeps one copy of the settings: a set writes its
 * bytes where the matching get reads them. While port 1 is in TCP Server mode it echoes every byte
 * on its data port, as a loopback plug on the serial port would, and it sends IP location reports
 * to the server set for them when that server is a loopback address. It never sends to any
 * address but loopback; the IP settings it stores are data.
 *
 * Usage: DeviceStandIn [--model E2|E2-H|E3|E3-H|other] [--password PW] [--data-port N]
 */
public class DeviceStandIn {
	public final static int UDP_PORT = 4800;
	public final static int TCP_PORT = 4900;
	public final static int TCP_SERVER_MODE = 10;

	// "other": a model the library knows and EZPage's table does not
	private final static String[] MODELS = {"E2", "E2-H", "E3", "E3-H", "other"};
	private final static int[][] MODEL_IDS = {{0x800071A1, 0x71A1}, {0x800071A1, 0x71A2},
											{0x800071A3, 0x71A3}, {0x800071A3, 0x71A4}, {0x80007100, 0x7100}};
	private final static int[] BAUD = {50, 75, 110, 134, 150, 300, 600, 1200, 1800, 2400, 4800,
									7200, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600};
	private final static int IMAGE_LEN = 1048;	// the longest reply the library reads
	private final static int PORTS = 16;
	private final static int SERIAL_NO = 1001;

	// How a plain TCP set stores its bytes: {from, length, offset in the get reply, stride}.
	// Stride 0: one image for the device; RECORD: one image per port; above 0: a 16-port table.
	private final static int RECORD = -1;
	private final static Map<Integer, int[]> SETS = new HashMap<Integer, int[]>();
	static {
		SETS.put(0x10, new int[] {4, 40, 20, 0});		// name
		SETS.put(0x19, new int[] {4, 1, 20, 0});		// console
		SETS.put(0x21, new int[] {4, 4, 20, 0});		// IP
		SETS.put(0x22, new int[] {4, 4, 20, 0});		// netmask
		SETS.put(0x23, new int[] {4, 4, 20, 0});		// gateway
		SETS.put(0x24, new int[] {6, 1, 20, 0});		// IP configuration
		SETS.put(0x25, new int[] {8, 44, 20, 0});		// IP location server, port, period
		SETS.put(0x27, new int[] {8, 8, 20, 0});		// DNS 1 and 2
		SETS.put(0x28, new int[] {8, 160, 24, 0});		// SNMP texts; the enable flag below
		SETS.put(0x29, new int[] {4, 364, 20, 0});		// mail alert
		SETS.put(0x2E, new int[] {4, 4, 20, 0});		// gratuitous ARP
		SETS.put(0x32, new int[] {5, 1, 24, 1});		// FIFO
		SETS.put(0x34, new int[] {5, 1, 24, 1});		// interface
		SETS.put(0x37, new int[] {8, 16, 24, 16});		// port alias
		SETS.put(0x40, new int[] {8, 179, 24, RECORD});	// TCP client (Ex)
		SETS.put(0x41, new int[] {5, 1, 24, 1});		// op mode, byte codes
		SETS.put(0x44, new int[] {8, 4, 24, 4});		// inactivity time
		SETS.put(0x45, new int[] {8, 4, 24, 4});		// TCP alive check
		SETS.put(0x49, new int[] {8, 50, 24, RECORD});	// UDP mode
		SETS.put(0x4A, new int[] {8, 44, 24, 44});		// connection
		SETS.put(0x4C, new int[] {8, 3, 24, 8});		// reverse telnet
		SETS.put(0x4D, new int[] {8, 7, 24, 12});		// data packing (Ex)
		SETS.put(0x4E, new int[] {8, 3, 24, 8});		// RealCOM (Ex)
		SETS.put(0x4F, new int[] {8, 7, 24, 12});		// TCP server (Ex)
		SETS.put(0x52, new int[] {4, 8, 20, 0});		// system alerts
		SETS.put(0x53, new int[] {8, 4, 24, 4});		// port alerts
		SETS.put(0x55, new int[] {4, 1, 20, 0});		// LCM reset protection
		SETS.put(0x64, new int[] {4, 8, 20, 0});		// command state
		SETS.put(0x66, new int[] {4, 4, 20, 0});		// DIO port
	}
	// UDP gets answered from the stored images, besides those the sets above fill
	private final static int[] GETS = {0x31, 0x35, 0x51};
	private final static int[] RECORD_GETS = {0x31, 0x40, 0x49};
	// The IP location report's 4-byte magic, as dsc_IPLocationPoll checks it
	private final static byte[] REPORT_MAGIC = {0x4D, 0x4F, 0x58, 0x41};

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final int apId;
	private final int hwId;
	private final byte[] mac = {0x02, 0x00, 0x00, 0x00, 0x00, 0x01};
	private final String defaultPassword;
	private final int dataPort;
	private final SecureRandom random = new SecureRandom();

	private String password;
	private long startTime;
	private Map<Integer, byte[]> images;
	private DatagramSocket udp;
	private ServerSocket tcp;
	private ServerSocket data;
	private Thread udpThread;
	private Thread tcpThread;
	private Thread dataThread;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final List<Socket> dataClients = new ArrayList<Socket>();
	private final boolean[][] dio = new boolean[2][256];	// DIO mode (1 = DO), DIO state (1 = high)
	private final byte[] pinFunc = new byte[256];
	private volatile long echoed;	// bytes through port 1, out to the line and back
	private Thread reporter;

	public DeviceStandIn(String model, String password, int dataPort) {
		int m = Arrays.asList(MODELS).indexOf(model);
		if (m < 0)
			throw new IllegalArgumentException("unknown model " + model);
		this.apId = MODEL_IDS[m][0];
		this.hwId = MODEL_IDS[m][1];
		this.defaultPassword = password == null ? "" : password;
		this.dataPort = dataPort;
		factoryDefault();
	}

	public static void main(String[] args) throws Exception {
		String model = "E2", pw = "";
		int port = 4001;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--model"))
				model = args[i + 1];
			else if (args[i].equals("--password"))
				pw = args[i + 1];
			else if (args[i].equals("--data-port"))
				port = Integer.parseInt(args[i + 1]);
			else
				throw new IllegalArgumentException("unknown option " + args[i]);
		}
		new DeviceStandIn(model, pw, port).start();
		System.out.println("Device stand-in " + model + " on 127.0.0.1: UDP " + UDP_PORT + ", TCP "
				+ TCP_PORT + ", data port " + port + " in TCP Server mode");
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(loopback, UDP_PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
		udpThread = thread("udp", this::serveUdp);
		tcpThread = thread("tcp", () -> accept(tcp, clients, this::serveTcp));
		updateDataPort();
	}

	/** Closes every socket; returns once the ports are free again. */
	public void stop() {
		synchronized (this) {
			close(udp);
			close(tcp);
			closeDataPort();
			synchronized (clients) {
				for (Socket s : clients)
					close(s);
				clients.clear();
			}
		}
		join(udpThread);
		join(tcpThread);
		stopReports();
	}

	/** Seconds since the last start or restart, as the up-time get reports it. */
	public synchronized int upTime() {
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	private synchronized void factoryDefault() {
		stopReports();
		password = defaultPassword;
		Arrays.fill(pinFunc, (byte) 0);
		Arrays.fill(dio[0], false);
		Arrays.fill(dio[1], false);
		startTime = System.currentTimeMillis();
		images = new HashMap<Integer, byte[]>();
		putText(image(0x10, 0), 20, "Device", 40);
		System.arraycopy(loopback.getAddress(), 0, image(0x21, 0), 20, 4);
		System.arraycopy(new byte[] {(byte) 255, 0, 0, 0}, 0, image(0x22, 0), 20, 4);
		for (int p = 1; p <= PORTS; p++) {
			putLE(image(0x31, p), 24, 115200, 4);
			image(0x31, p)[28] = 0x03;	// 8 data bits, 1 stop bit, no parity
			image(0x32, 0)[23 + p] = 1;	// FIFO enabled
			neci(0x0201, p)[32] = 2;	// Real COM
		}
	}

	// ---------------------------------------------------------------------------------------
	// UDP: the search and the gets

	private void serveUdp() {
		byte[] buf = new byte[1500];
		while (!udp.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				byte[] reply = answerUdp(Arrays.copyOf(in.getData(), in.getLength()));
				if (reply != null && in.getAddress().isLoopbackAddress())
					udp.send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
			} catch (IOException e) {
				// socket closed by stop()
			}
		}
	}

	private synchronized byte[] answerUdp(byte[] req) {
		if (req.length < 4)
			return null;
		int op = req[0] & 0xFF;
		byte[] reply;
		if (op == 0x01) {
			reply = new byte[41];
			putLE(reply, 8, apId, 4);
			putLE(reply, 12, hwId, 2);
			System.arraycopy(mac, 0, reply, 14, 6);
			System.arraycopy(loopback.getAddress(), 0, reply, 20, 4);
		} else if (req.length < 20) {
			return null;
		} else if (op == 0x02) {
			reply = new byte[20];
		} else if (op == 0x16) {
			reply = new byte[36];
			putLE(reply, 20, 1, 4);		// firmware version
			putLE(reply, 24, 3, 4);		// BIOS version
			putLE(reply, 28, SERIAL_NO, 4);
			putLE(reply, 32, password.isEmpty() ? 0 : 1, 2);
		} else if (op == 0x56) {
			reply = new byte[28];
			putLE(reply, 20, upTime(), 4);
		} else if (op == 0x26) {
			// one interface, with the stored IP settings
			reply = new byte[40];
			reply[20] = 1;
			putLE(reply, 24, 1, 2);
			System.arraycopy(image(0x21, 0), 20, reply, 28, 4);
			System.arraycopy(image(0x22, 0), 20, reply, 32, 4);
			System.arraycopy(image(0x23, 0), 20, reply, 36, 4);
		} else if (op == 0x2A) {
			// PHY 1, one interface, linked at 100 Mbit full duplex
			reply = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
								1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
		} else if (op == 0x36) {
			reply = new byte[280];
			for (int i = 0; i < 4; i++)
				putLE(reply, 24 + 4 * i, (int) echoed, 4);
		} else if ((op == 0x62 || op == 0x63) && req.length >= 23) {
			int start = req[21] & 0xFF, nb = req[22] & 0xFF;
			reply = new byte[23 + nb];
			reply[21] = req[21];
			reply[22] = req[22];
			for (int i = 0; i < 8 * nb && start + i < 256; i++)
				if (dio[op - 0x62][start + i])
					reply[23 + i / 8] |= 1 << (i % 8);
		} else if (op == 0x57 && req.length >= 28) {
			int group = getBE(req, 24, 2), cmd = getBE(req, 26, 2);
			int port = group == 0x0101 && req.length > 28 ? req[28] : 0;
			if (group == 0x0001 && cmd == 0x0200 && req.length > 28) {
				// pin function of the pin asked for
				reply = new byte[32];
				reply[28] = req[28];
				reply[29] = pinFunc[req[28] & 0xFF];
			} else if (port != 0 && !port(port)) {
				return null;
			} else {
				reply = neci(cmd, port).clone();
			}
		} else if (SETS.containsKey(op) || contains(GETS, op)) {
			int port = contains(RECORD_GETS, op) ? req[20] : 0;
			if (port != 0 && !port(port))
				return null;
			reply = image(op, port).clone();
		} else {
			return null;
		}
		reply[0] = (byte) (op | 0x80);
		return reply;
	}

	// ---------------------------------------------------------------------------------------
	// TCP: the login and the sets, one thread a connection

	/** Serves each connection on a thread of its own until the listening socket is closed. */
	private void accept(ServerSocket ss, List<Socket> open, Consumer<Socket> serve) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				synchronized (open) {
					open.add(s);
				}
				thread("connection", () -> serve.accept(s));
			} catch (IOException e) {
				// closed on stop(), or when the data port's mode changes
			}
		}
	}

	private void serveTcp(Socket s) {
		byte[] challenge = new byte[4];
		boolean[] login = {false};
		try {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] req = Arrays.copyOf(head, 4 + getBE(head, 2, 2));
				in.readFully(req, 4, req.length - 4);
				// each reply goes out in one write, with exactly the length the library reads
				out.write(answerTcp(req, challenge, login));
				out.flush();
			}
		} catch (IOException e) {
			close(s);
		}
	}

	private synchronized byte[] answerTcp(byte[] req, byte[] challenge, boolean[] login) {
		int op = req[0] & 0xFF;
		byte[] reply = new byte[op == 0x57 ? 12 : 4];
		reply[0] = req[0];
		boolean ok = false;
		if (op == 0x00) {
			random.nextBytes(challenge);
			reply = new byte[] {0, 1, 0, 4, challenge[0], challenge[1], challenge[2], challenge[3]};
			return reply;
		} else if (op == 0x01) {
			ok = login[0] = req.length >= 20
					&& Arrays.equals(md5(password.getBytes(), challenge), Arrays.copyOfRange(req, 4, 20));
		} else if (login[0]) {
			ok = set(op, req);
		}
		reply[1] = (byte) (ok ? 1 : 0);
		if (op == 0x57)
			System.arraycopy(req, 4, reply, 4, 8);
		return reply;
	}

	/** Applies one set from a logged-in connection; false for a request it does not take. */
	private boolean set(int op, byte[] req) {
		if (op == 0x02 && req.length >= 5) {
			if (req[4] != 1)	// 0 save and restart, 1 save, 2 restart
				startTime = System.currentTimeMillis();
			return true;
		} else if (op == 0x11 && req.length >= 44) {
			return changePassword(req);
		} else if (op == 0x17) {
			factoryDefault();
			updateDataPort();
			return true;
		} else if (op == 0x31 && req.length >= 8 && port(req[4])) {
			int idx = req[5] & 0xFF;	// the set sends a baud index, the get returns the rate
			serialParams(req[4], idx < BAUD.length ? BAUD[idx] : idx, req[6], req[7]);
			return true;
		} else if (op == 0x57 && req.length >= 12) {
			return setNeci(getBE(req, 8, 2), getBE(req, 10, 2), req);
		} else if (op == 0x28 && req.length >= 168) {
			image(0x28, 0)[20] = (byte) (req[4] == 0x04 ? 1 : 0);	// SNMP enable, written as 0x04
		} else if (op == 0x25 && req.length >= 52) {
			System.arraycopy(req, 8, image(0x25, 0), 20, 44);
			restartReports();
			return true;
		} else if (op == 0x2A) {
			return true;	// PHY setting: the link stays as it is
		} else if (op == 0x51 && req.length >= 20 && req[5] >= 0 && req[5] < 16) {
			System.arraycopy(req, 8, image(0x51, 0), 24 + 12 * req[5], 12);
			return true;
		} else if ((op == 0x62 || op == 0x63) && req.length >= 7) {
			int start = req[5] & 0xFF, count = req[6] & 0xFF;
			for (int i = 0; i < count && start + i < 256 && 7 + i / 8 < req.length; i++)
				dio[op - 0x62][start + i] = ((req[7 + i / 8] >> (i % 8)) & 1) == 1;
			return true;
		}
		int[] rule = SETS.get(op);
		if (rule == null || req.length < rule[0] + rule[1] || (rule[3] != 0 && !port(req[4])))
			return false;
		int p = req[4];
		byte[] image = image(op, rule[3] == RECORD ? p : 0);
		int at = rule[2] + (rule[3] > 0 ? rule[3] * (p - 1) : 0);
		System.arraycopy(req, rule[0], image, at, rule[1]);
		return true;
	}

	/** NECI sets: group 0x0101 sets of port [12] are read back from [32] of the port's get. */
	private boolean setNeci(int group, int cmd, byte[] req) {
		if (group == 0x0001 && cmd == 0x0200 && req.length >= 14) {
			pinFunc[req[12] & 0xFF] = req[13];	// pin function, by the pin in [12]
			return true;
		} else if (group == 0x0001) {
			System.arraycopy(req, 12, neci(cmd, 0), 28, req.length - 12);
			return true;
		}
		if (group != 0x0101 || req.length < 16 || !port(req[12]))
			return false;
		int p = req[12];
		if (cmd == 0x0200) {
			// serial parameters: the rate goes big-endian, the 0x31 get reads it little-endian
			if (req.length < 22)
				return false;
			serialParams(p, getBE(req, 16, 4), req[20], req[21]);
			return true;
		}
		System.arraycopy(req, 16, neci(cmd, p), 32, req.length - 16);
		if (cmd == 0x010E && req.length >= 48) {
			// the UDP set writes each address byte-reversed, the get reads it in order
			for (int i = 0; i < 32; i++)
				neci(cmd, p)[32 + i] = req[16 + (i / 4) * 4 + 3 - i % 4];
		}
		if (cmd == 0x0201 && p == 1)
			updateDataPort();
		return true;
	}

	/** Serial parameters of a port, where the 0x31 get reads them: rate, mode byte, flow control. */
	private void serialParams(int port, int rate, byte mode, byte flow) {
		byte[] rec = image(0x31, port);
		putLE(rec, 24, rate, 4);
		rec[28] = mode;
		rec[29] = flow;
	}

	/**
	 * [4..7] salt, [8..23] MD5(current password, salt) XOR the new password, [24..27] the salt
	 * reversed, [28..43] MD5(new password, reversed salt).
	 */
	private boolean changePassword(byte[] req) {
		byte[] salt = Arrays.copyOfRange(req, 4, 8);
		byte[] key = md5(password.getBytes(), salt);
		byte[] x = new byte[16];
		int n = 0;
		for (int i = 0; i < 16; i++)
			x[i] = (byte) (req[8 + i] ^ key[i]);
		while (n < 16 && x[n] != 0)
			n++;
		byte[] pw = Arrays.copyOf(x, n);
		if (!Arrays.equals(md5(pw, Arrays.copyOfRange(req, 24, 28)), Arrays.copyOfRange(req, 28, 44)))
			return false;
		password = new String(pw);
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// The data port of serial port 1: open only in TCP Server mode, echoes what it receives

	private synchronized void updateDataPort() {
		boolean on = neci(0x0201, 1)[32] == TCP_SERVER_MODE && tcp != null && !tcp.isClosed();
		if (on && data == null) {
			try {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(loopback, dataPort));
				data = ss;
				dataThread = thread("data", () -> accept(ss, dataClients, this::echo));
			} catch (IOException e) {
				System.err.println("data port " + dataPort + ": " + e);
			}
		} else if (!on) {
			closeDataPort();
		}
	}

	private synchronized void closeDataPort() {
		if (data == null)
			return;
		close(data);
		data = null;
		// a socket closed during accept() is released by the accepting thread
		join(dataThread);
		synchronized (dataClients) {
			for (Socket s : dataClients)
				close(s);
			dataClients.clear();
		}
	}

	private void echo(Socket s) {
		byte[] buf = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				// counted before the echo goes out, so a reader of the echo sees the count
				synchronized (dataClients) {
					echoed += n;
				}
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// connection closed
		}
		close(s);
	}

	// ---------------------------------------------------------------------------------------
	// IP location reports: every period seconds to the server and port set, if it is loopback

	private synchronized void restartReports() {
		stopReports();
		byte[] loc = image(0x25, 0);
		int port = getLE(loc, 60, 2), period = getLE(loc, 62, 2);
		InetAddress server;
		try {
			server = InetAddress.getByName(text(loc, 20, 40));
		} catch (IOException e) {
			return;
		}
		if (period <= 0 || port <= 0 || !server.isLoopbackAddress())
			return;
		Thread t = new Thread(() -> report(server, port, period), "stand-in reports");
		t.setDaemon(true);
		reporter = t;
		t.start();
	}

	private synchronized void stopReports() {
		if (reporter != null)
			reporter.interrupt();
		reporter = null;
	}

	private void report(InetAddress server, int port, int period) {
		try (DatagramSocket out = new DatagramSocket(0, loopback)) {
			while (!Thread.currentThread().isInterrupted()) {
				Thread.sleep(period * 1000L);
				byte[] r = Arrays.copyOf(REPORT_MAGIC, 128);
				int at = 4;
				byte[] name;
				synchronized (this) {
					name = text(image(0x10, 0), 20, 40).getBytes();
				}
				r[at++] = 1;
				r[at++] = (byte) name.length;
				System.arraycopy(name, 0, r, at, name.length);
				at += name.length;
				at = field(r, at, 2, hwId, 2);
				r[at++] = 3;
				r[at++] = 6;
				System.arraycopy(mac, 0, r, at, 6);
				at += 6;
				at = field(r, at, 4, SERIAL_NO, 4);
				r[at++] = 5;
				r[at++] = 4;
				System.arraycopy(loopback.getAddress(), 0, r, at, 4);
				at += 4;
				at = field(r, at, 6, dataPort, 2);
				at = field(r, at, 9, apId, 4);
				out.send(new DatagramPacket(r, at, server, port));
			}
		} catch (IOException | InterruptedException e) {
			// stopped
		}
	}

	private static int field(byte[] r, int at, int type, int value, int len) {
		r[at] = (byte) type;
		r[at + 1] = (byte) len;
		putLE(r, at + 2, value, len);
		return at + 2 + len;
	}

	// ---------------------------------------------------------------------------------------
	// helpers

	private byte[] image(int op, int port) {
		return images.computeIfAbsent(op * 32 + port, k -> new byte[IMAGE_LEN]);
	}

	private byte[] neci(int cmd, int port) {
		return image(0x10000 + cmd, port);
	}

	private static boolean port(int p) {
		return p >= 1 && p <= PORTS;
	}

	private static boolean contains(int[] list, int v) {
		for (int x : list)
			if (x == v)
				return true;
		return false;
	}

	private static byte[] md5(byte[] a, byte[] b) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(a);
			md.update(b);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void putLE(byte[] b, int off, int v, int len) {
		for (int i = 0; i < len; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	static int getLE(byte[] b, int off, int len) {
		int v = 0;
		for (int i = len - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	static String text(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && b[off + n] != 0)
			n++;
		return new String(b, off, n);
	}

	static int getBE(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	private static void putText(byte[] b, int off, String s, int max) {
		byte[] t = s.getBytes();
		System.arraycopy(t, 0, b, off, Math.min(t.length, max - 1));
	}

	private static Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, "stand-in " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void join(Thread t) {
		try {
			if (t != null)
				t.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
