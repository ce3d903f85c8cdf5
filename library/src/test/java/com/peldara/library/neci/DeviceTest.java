package com.peldara.library.neci;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.peldara.library.mxci.MxSock;

import stubs.DeviceStandIn;

/**
 * The library's jobs through neci, as a program joins them, against the device stand-in on
 * loopback.
 */
class DeviceTest {
	static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
	static final int DATA_PORT = 4001;

	/**
	 * Set by the tests and read by stop(), so whatever a test started is torn down even when an
	 * assertion fails partway.
	 */
	DeviceStandIn standIn;
	Device device;
	/**
	 * Stays null unless a test calls mx() or sets it directly, so stop() detaches a second session
	 * only when one was opened.
	 */
	com.peldara.library.mxci.Device mx;

	/** Starts a fresh stand-in, finds it and attaches to it. */
	Device attach(String model, String password) throws Exception {
		standIn = new DeviceStandIn(model, password, DATA_PORT);
		standIn.start();
		// If nothing answers, indexing the empty result throws, so the test fails here before any
		// device call.
		device = find()[0];
		// Attaching must come first; after a detach, attachesReadsLocatesAndDetaches shows that
		// calls throw IllegalStateException.
		device.dsc_Attach();
		return device;
	}

	/** The same device through mxci, for the jobs neci does not reach; attached and logged in. */
	com.peldara.library.mxci.Device mx() throws Exception {
		com.peldara.library.mxci.DeviceEnumerator enumerator = new com.peldara.library.mxci.DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		mx = enumerator.dsc_EnumSearch(LOCAL)[0];
		mx.dsc_Attach();
		mx.dsc_Login("");
		return mx;
	}

	static Device[] find() throws Exception {
		DeviceEnumerator enumerator = new DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		return enumerator.dsc_EnumSearch(LOCAL);
	}

	@AfterEach
	void stop() throws Exception {
		if (mx != null)
			mx.dsc_Detach();
		if (device != null && device.getSearchInfo() != null) {
			try {
				device.dsc_Detach();
			} catch (Exception e) {
				// already detached
			}
		}
		if (standIn != null)
			standIn.stop();
	}

	/**
	 * Serves as both a neci and an mxci enumeration listener. Only the mxci callback records
	 * devices; both callbacks return true.
	 */
	static class Listener implements EnumerationListener, com.peldara.library.mxci.EnumerationListener {
		/**
		 * Only the mxci callback fills this list, yet findsTheDeviceAtAnAddress expects it to fill
		 * after a search started from the neci enumerator.
		 */
		final List<com.peldara.library.mxci.Device> found = new ArrayList<>();

		public boolean enumerated(Device device) {
			return true;
		}

		public boolean enumerated(com.peldara.library.mxci.Device device) {
			found.add(device);
			return true;
		}
	}

	@Test
	void findsTheDeviceAtAnAddress() throws Exception {
		assertEquals(0, find().length, "nothing answers before the stand-in starts");

		standIn = new DeviceStandIn("E3-H", "", DATA_PORT);
		standIn.start();
		Device[] found = find();
		assertEquals(1, found.length);
		assertEquals(LOCAL, found[0].getSearchInfo().ip1);
		assertEquals(0x800071A3, found[0].getDeviceInfo().apId);
		assertEquals(0x71A4, found[0].getDeviceInfo().hwId);

		Listener listener = new Listener();
		DeviceEnumerator enumerator = new DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		enumerator.dsc_EnumSearch(LOCAL, listener);
		// At least one rather than exactly one, so the check does not depend on how many callbacks
		// the search makes.
		assertTrue(listener.found.size() >= 1);
		assertEquals(LOCAL, listener.found.get(0).getSearchInfo().ip1);
		// The listener path and the array path must report the same MAC for the same device.
		assertArrayEquals(found[0].getSearchInfo().mac1, listener.found.get(0).getSearchInfo().mac1);
	}

	@Test
	void attachesReadsLocatesAndDetaches() throws Exception {
		attach("E2", "");
		assertEquals("Device", device.dsc_GetName());
		// Bit 0 of the kernel flag shows whether a password is set: 0 here with "", and 1 in
		// logsInWithTheRightPasswordOnly with "secret".
		assertEquals(0, device.dsc_GetKernelInfo().flag & 1, "no password set");
		assertTrue(device.dsc_GetSysUpTime() >= 0);
		device.dsc_Locate(1);
		// Index 0 is refused, while networkSettingsReadBackAsWritten reads with index 255.
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetIP(0));
		// Serial port 17 is refused, while ports 1 to 5 are used elsewhere in this file.
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetSerialIOCtl(17, 1));

		device.dsc_Detach();
		// After detaching, most calls throw IllegalStateException, but reading the up time returns
		// -1 instead, as the next line checks.
		assertThrows(IllegalStateException.class, () -> device.dsc_GetName());
		assertEquals(-1, device.dsc_GetSysUpTime());
	}

	@Test
	void logsInWithTheRightPasswordOnly() throws Exception {
		attach("E2", "secret");
		assertEquals(1, device.dsc_GetKernelInfo().flag & 1, "password set");
		// Reading needs no login, but writing does: before login the write is refused with
		// LoginException.
		assertThrows(LoginException.class, () -> device.dsc_SetName("x"));
		// FailedLoginException is a subclass of LoginException, so these checks tell a wrong
		// password apart from a missing login. The empty password fails too once a password is
		// set.
		assertThrows(FailedLoginException.class, () -> device.dsc_Login("wrong"));
		assertThrows(FailedLoginException.class, () -> device.dsc_Login(""));
		device.dsc_Login("secret");
		device.dsc_SetName("named");
		assertEquals("named", device.dsc_GetName());
		// Logging out takes the write right away again, as the next line shows.
		device.dsc_Logout();
		assertThrows(LoginException.class, () -> device.dsc_SetName("x"));
	}

	@Test
	void changesThePassword() throws Exception {
		attach("E2", "secret");
		device.dsc_Login("secret");
		device.dsc_SetPassword("n3w");
		// The change must outlast detaching: the same Device object attaches again and only the
		// new password works.
		device.dsc_Detach();

		device.dsc_Attach();
		assertThrows(FailedLoginException.class, () -> device.dsc_Login("secret"));
		device.dsc_Login("n3w");

		// changed meanwhile from another session: the device refuses a change keyed with "n3w"
		com.peldara.library.mxci.DeviceEnumerator enumerator = new com.peldara.library.mxci.DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		// Assigned to the field so that stop() detaches this second session.
		mx = enumerator.dsc_EnumSearch(LOCAL)[0];
		mx.dsc_Attach();
		mx.dsc_Login("n3w");
		mx.dsc_SetPassword("other");
		// The refusal comes as a plain IOException, not a LoginException, although this session is
		// still logged in.
		assertThrows(IOException.class, () -> device.dsc_SetPassword("mine"));
	}

	@Test
	void networkSettingsReadBackAsWritten() throws Exception {
		attach("E2", "");
		// Writing needs a login even with no password set, so tests log in with "" first.
		device.dsc_Login("");
		device.dsc_SetName("plant-7");
		// The same index 255 is used for every write and read below, so each read-back matches its
		// own write.
		device.dsc_SetIP(255, InetAddress.getByName("10.1.2.3"));
		device.dsc_SetNetmask(255, InetAddress.getByName("255.255.0.0"));
		device.dsc_SetGateway(255, InetAddress.getByName("10.1.0.1"));
		device.dsc_SetDNS(255, InetAddress.getByName("10.1.0.53"), InetAddress.getByName("10.1.0.54"));
		device.dsc_SetIPConfig(255, 1);

		assertEquals("plant-7", device.dsc_GetName());
		assertEquals(InetAddress.getByName("10.1.2.3"), device.dsc_GetIP(255));
		assertEquals(InetAddress.getByName("255.255.0.0"), device.dsc_GetNetmask(255));
		assertEquals(InetAddress.getByName("10.1.0.1"), device.dsc_GetGateway(255));
		InetAddress[] dns = device.dsc_GetDNS(255);
		assertEquals(InetAddress.getByName("10.1.0.53"), dns[0]);
		assertEquals(InetAddress.getByName("10.1.0.54"), dns[1]);
		assertEquals(1, device.dsc_GetIPConfig(255));
		assertEquals(InetAddress.getByName("127.0.0.1"), device.getSearchInfo().ip1,
				"the stored address is data, not where the stand-in answers");
	}

	@Test
	void serialSettingsReadBackAsWritten() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		// ASYNCIOCTL is an inner class and must be created through a Device instance.
		Device.ASYNCIOCTL io = device.new ASYNCIOCTL();
		io.baud = 14400;
		io.mode = 0x1E;		// 7 data bits, 2 stop bits, even parity
		io.flowctrl = 2;
		// Only serial port 2 is written; the checks on port 1 below prove that writes stay with
		// their own port.
		device.dsc_SetAsyncIoctl(2, io);
		device.dsc_SetSerialFIFO(2, 0);
		device.dsc_SetSerialInterface(2, 2);
		device.dsc_SetSerialPortName(2, "line two");
		device.dsc_SetOpModeEx(2, 0, Device.TCPCLI_MODE);

		Device.SERPARMITEM item = device.dsc_GetSerialIOCtl(2, 1);
		assertEquals(14400, item.baud);
		assertEquals(0x1E, item.mode);
		assertEquals(2, item.flowctrl);
		assertEquals(0, device.dsc_GetSerialFIFO(2, 1));
		assertEquals(2, device.dsc_GetSerialInterface(2, 1));
		assertEquals("line two", device.dsc_GetSerialPortName(2));
		assertEquals(Device.TCPCLI_MODE, device.dsc_GetOpModeEx(2, 0));
		// port 1 keeps its own settings
		assertEquals(115200, device.dsc_GetSerialIOCtl(1, 1).baud);
		// Port 1 keeps its FIFO value of 1, while port 2 was set to 0.
		assertEquals(1, device.dsc_GetSerialFIFO(1, 1));
		assertEquals("", device.dsc_GetSerialPortName(1));

		// This overload takes a baud-rate index, not a rate; the read below turns it back into
		// 9600.
		device.dsc_SetSerialIOCtl(1, Device.MX_BAUDRATE_IDX_9600, (byte) 0x03, (byte) 0);
		assertEquals(9600, device.dsc_GetSerialIOCtl(1, 1).baud, "the index is read back as its rate");
		// Sixteen characters are refused here, so a port name must be shorter than that.
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetSerialPortName(1, "sixteen chars!!!"));
		// The earlier settings are reused, so only the baud rate differs, and that value alone
		// makes the write fail.
		io.baud = 921601;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetAsyncIoctl(1, io));
	}

	@Test
	void saveAndRestartRestartsTheUpTime() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		// Sleeps past one second so that the next reading is at least 1.
		Thread.sleep(1100);
		assertTrue(device.dsc_GetSysUpTime() >= 1);
		device.dsc_SaveAndRestart();
		// After SaveAndRestart the up time reads exactly 0, and the same session keeps working
		// without a new attach.
		assertEquals(0, device.dsc_GetSysUpTime());
	}

	@Test
	void dataPortEchoesOnlyInTcpServerMode() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		// In the default operation mode nothing listens on the data port, so the connection is
		// refused.
		assertThrows(ConnectException.class, () -> new Socket(LOCAL, DATA_PORT).close());

		device.dsc_SetOpModeEx(1, 0, Device.TCPSER_MODE);
		try (Socket s = new Socket(LOCAL, DATA_PORT)) {
			s.getOutputStream().write("ping".getBytes());
			// read() loops until all four bytes arrive, because TCP may split the echo.
			assertEquals("ping", new String(read(s.getInputStream(), 4)));
		}

		// Leaving TCP server mode closes the listener again, so a new connection is refused.
		device.dsc_SetOpModeEx(1, 0, Device.DRV_MODE);
		assertThrows(ConnectException.class, () -> new Socket(LOCAL, DATA_PORT).close());
	}

	@Test
	void timesOutWhenTheDeviceIsGone() throws Exception {
		attach("E2", "");
		device.dsc_Detach();
		// The timeout is set between detach and attach. The check below expects the first request
		// to fail within a second.
		device.dsc_LibSetTimeout(100, 1);
		device.dsc_Attach();
		standIn.stop();
		long start = System.currentTimeMillis();
		assertThrows(SocketTimeoutException.class, () -> device.dsc_GetName());
		assertTrue(System.currentTimeMillis() - start < 1000, "the set timeout is used");

		// a peer that never answers: an empty reply buffer is no reply, even for opcode 0
		try (ServerSocket silent = new ServerSocket()) {
			silent.setReuseAddress(true);
			// The socket is bound but accept is never called, so the peer never sends a reply.
			silent.bind(new InetSocketAddress(LOCAL, MxSock.MX_TCP_PORT));
			MxSock sock = new MxSock();
			sock.setTimeout(100);
			sock.setRetry(1);
			sock.initTcp(LOCAL);
			// MxSock reports the timeout as a return code, while Device above raises
			// SocketTimeoutException.
			assertEquals(MxSock.MX_TOUT, sock.tcpSent(new byte[] {0, 1, 0, 0}, new byte[8]));
			sock.closeTcp();
		}
	}

	@Test
	void identityAndStatus() throws Exception {
		attach("E2", "");
		Device.KERNELINFO kernel = device.dsc_GetKernelInfo();
		assertEquals(1, kernel.firm_version);
		assertEquals(3, kernel.bios_version);
		assertEquals(1001, kernel.serial_no);
		Device.DS_INFO ds = device.dsc_GetDSINFO();
		assertEquals(LOCAL, ds.real_ip_addr);
		// The identity block's MAC must match the one found by the search.
		assertArrayEquals(device.getSearchInfo().mac1, ds.MAC);
		assertEquals(0x71A1, ds.hwid);

		Device.PHY_INFO phy = device.dsc_GetPHYStatus((byte) 1);
		assertEquals(Device.MX_PHY_100FULL, phy.phy_mode[0].current);
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetPHYStatus((byte) 2));
		assertArrayEquals(new byte[16], device.dsc_GetSerialLineStatus(0), "line status all clear");
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetSerialLineStatus(17));

		device.dsc_Login("");
		device.dsc_SetIP(255, InetAddress.getByName("10.0.0.7"));
		device.dsc_SetNetmask(255, InetAddress.getByName("255.255.255.0"));
		// Interface 0 reports the address and netmask just written with index 255, and retcnt
		// counts one interface.
		Device.IFCONFIGCNTINFO ifs = device.dsc_GetIfConfig(0);
		assertEquals(1, ifs.retcnt);
		assertEquals(InetAddress.getByName("10.0.0.7"), ifs.info[0].ipaddr);
		assertEquals(InetAddress.getByName("255.255.255.0"), ifs.info[0].netmask);
		// A negative interface index is refused, while 0 is accepted above.
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetIfConfig(-1));

		device.dsc_SetOpModeEx(1, 0, Device.TCPSER_MODE);
		try (Socket s = new Socket(LOCAL, DATA_PORT)) {
			s.getOutputStream().write("12345".getBytes());
			// Sends five bytes and reads their echo back, so the port counts 5 bytes each way.
			read(s.getInputStream(), 5);
		}
		// One entry for each of the 16 serial ports. Entry 0 holds serial port 1's traffic; entry
		// 1 stays at zero.
		Device.SERDATACNT[] counts = device.dsc_GetSerialDataCount(0);
		assertEquals(16, counts.length);
		assertEquals(5, counts[0].tx);
		assertEquals(5, counts[0].rx);
		assertEquals(0, counts[1].tx);
		// Called with 1 instead of 0, the first entry's total_rx also shows the five echoed bytes.
		assertEquals(5, device.dsc_GetSerialDataCount(1)[0].total_rx);

		// mx() opens a second session beside device. The mxci console setting starts at 0 and
		// reads back as written.
		assertEquals(0, mx().dsc_GetConsole());
		mx.dsc_SetConsole((byte) 0x05);
		assertEquals(0x05, mx.dsc_GetConsole());
	}

	@Test
	void networkSettings() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		Device.IPLOCATIONINFO loc = device.new IPLOCATIONINFO();
		loc.loc_server = "127.0.0.1";
		loc.loc_port = 4002;
		loc.loc_period = 0;
		// A period of 0 is accepted and the server and port read back; the same record with a
		// period of 100 is refused below.
		device.dsc_SetIPLocation(loc);
		Device.IPLOCATIONINFO locBack = device.dsc_GetIPLocation(255);
		assertEquals("127.0.0.1", locBack.loc_server);
		assertEquals(4002, locBack.loc_port);
		loc.loc_period = 100;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetIPLocation(loc));

		Device.SNMPINFO snmp = device.new SNMPINFO();
		snmp.is_enabled = 1;
		snmp.community = "public";
		snmp.contact = "ops";
		snmp.location = "hall 3";
		snmp.trap_host = "10.0.0.8";
		device.dsc_SetSNMP(snmp);
		Device.SNMPINFO snmpBack = device.dsc_GetSNMP();
		// Entering enabled as 1 and writing it again with 0 shows the flag converted both ways.
		assertEquals(1, snmpBack.is_enabled, "written as 0x04, read back as enabled");
		assertEquals("public", snmpBack.community);
		assertEquals("ops", snmpBack.contact);
		assertEquals("hall 3", snmpBack.location);
		assertEquals("10.0.0.8", snmpBack.trap_host);
		snmp.is_enabled = 0;
		device.dsc_SetSNMP(snmp);
		assertEquals(0, device.dsc_GetSNMP().is_enabled);
		// A 40-character community is refused, while "public" is accepted.
		snmp.community = "c".repeat(40);
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetSNMP(snmp));

		Device.MailInfo mail = device.new MailInfo();
		mail.mailServer = "mail.example";
		mail.authEnable = true;
		mail.fromAccount = "dev@example";
		mail.toAccount1 = "a@example";
		// Empty recipients in the middle are accepted, and the fourth recipient still reads back.
		mail.toAccount2 = "";
		mail.toAccount3 = "";
		mail.toAccount4 = "d@example";
		device.dsc_SetMailAlert(mail);
		Device.MailInfo mailBack = device.dsc_GetMailAlert();
		assertEquals("mail.example", mailBack.mailServer);
		assertTrue(mailBack.authEnable);
		assertEquals("dev@example", mailBack.fromAccount);
		assertEquals("d@example", mailBack.toAccount4);

		Device.GraARPInfo arp = device.new GraARPInfo();
		arp.enable = true;
		arp.period = 300;
		// A period of 300 is accepted and a period of 5 is refused.
		device.dsc_SetGraarp(arp);
		assertTrue(device.dsc_GetGraarp().enable);
		assertEquals(300, device.dsc_GetGraarp().period);
		arp.period = 5;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetGraarp(arp));

		device.dsc_SetPHYStatus(Device.MX_PHY_10HALF);
		// Asking for 10 half duplex is accepted, yet the current mode still reads 100 full, so
		// this write does not change what is reported as current.
		assertEquals(Device.MX_PHY_100FULL, device.dsc_GetPHYStatus((byte) 1).phy_mode[0].current);
		// After logout the same write is refused; logging in again keeps the later writes working.
		device.dsc_Logout();
		assertThrows(LoginException.class, () -> device.dsc_SetPHYStatus(Device.MX_PHY_10HALF));
		device.dsc_Login("");

		Device.ACCESSIPINFO filter = device.new ACCESSIPINFO();
		filter.mode = 1;
		filter.ip_addr = InetAddress.getByName("10.0.0.0");
		filter.mask = InetAddress.getByName("255.0.0.0");
		// Writes only entry 3 of the filter table; the checks below read the whole table.
		device.dsc_SetIPFilter(0, (byte) 3, filter);
		Device.ACCESSIPTABINFO filters = device.dsc_GetIPFilter();
		assertEquals(1, filters.ipFilter[3].mode);
		assertEquals(InetAddress.getByName("10.0.0.0"), filters.ipFilter[3].ip_addr);
		assertEquals(InetAddress.getByName("255.0.0.0"), filters.ipFilter[3].mask);
		// Entry 2 was never written and keeps mode 0.
		assertEquals(0, filters.ipFilter[2].mode);
		// Mode 2 is refused, while mode 1 is accepted above.
		filter.mode = 2;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetIPFilter(0, (byte) 3, filter));

		// Alert masks go through mxci. Fields left unset, such as doutAlert, read back as 0.
		com.peldara.library.mxci.Device.AlertInfo alert = mx().new AlertInfo();
		alert.eventAlert = com.peldara.library.mxci.Device.MX_ALERT_COLD_START;
		alert.mailAlert = com.peldara.library.mxci.Device.MX_ALERT_IP_CHANGE;
		alert.trapAlert = 0x300;
		mx.dsc_SetAlert(alert);
		com.peldara.library.mxci.Device.AlertInfo alertBack = mx.dsc_GetAlert();
		assertEquals(alert.eventAlert, alertBack.eventAlert);
		assertEquals(alert.mailAlert, alertBack.mailAlert);
		assertEquals(0x300, alertBack.trapAlert);
		assertEquals(0, alertBack.doutAlert);
	}

	@Test
	void serialPortAlerts() throws Exception {
		attach("E2", "");
		// Port alerts are written through the mxci session, which mx() has already logged in.
		com.peldara.library.mxci.Device.PortAlertInfo alert = mx().new PortAlertInfo();
		alert.eventAlert = com.peldara.library.mxci.Device.MX_PORT_ALERT_DCD;
		alert.mailAlert = com.peldara.library.mxci.Device.MX_PORT_ALERT_DSR;
		mx.dsc_SetPortAlert(3, alert);
		assertEquals(alert.eventAlert, mx.dsc_GetPortAlert(3).eventAlert);
		assertEquals(alert.mailAlert, mx.dsc_GetPortAlert(3).mailAlert);
		// Port 2 was never written, so its alert mask stays 0.
		assertEquals(0, mx.dsc_GetPortAlert(2).eventAlert);
		assertThrows(IllegalArgumentException.class, () -> mx.dsc_SetPortAlert(17, alert));
	}

	@Test
	void operationModesByteCodes() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		com.peldara.library.mxci.Device m = mx();
		// The mxci byte-code operation mode is set on port 2 only; port 3 reads 0.
		m.dsc_SetOpModeEx(2, com.peldara.library.mxci.Device.UDP_MODE);
		assertEquals(com.peldara.library.mxci.Device.UDP_MODE, m.dsc_GetOpModeEx(2));
		assertEquals(0, m.dsc_GetOpModeEx(3));

		// The neci session sets the inactivity time and TCP alive time on port 2; port 1 keeps 0.
		device.dsc_SetInactivityTime(2, 65535);
		device.dsc_SetTCPAlive(2, 7);
		assertEquals(65535, device.dsc_GetInactivityTime(2));
		assertEquals(7, device.dsc_GetTCPAliveTime(2));
		assertEquals(0, device.dsc_GetInactivityTime(1));
		// An alive time of 100 is refused, while 7 is accepted.
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetTCPAlive(2, 100));

		com.peldara.library.mxci.Device.UDPInfo udp = m.new UDPInfo();
		udp.dstIpBeg1 = InetAddress.getByName("10.0.0.1");
		udp.dstIpEnd1 = InetAddress.getByName("10.0.0.2");
		udp.dstIpBeg2 = udp.dstIpEnd2 = udp.dstIpBeg3 = udp.dstIpEnd3 = InetAddress.getByName("0.0.0.0");
		udp.dstIpBeg4 = InetAddress.getByName("10.0.0.3");
		udp.dstIpEnd4 = InetAddress.getByName("10.0.0.4");
		udp.dstPort1 = udp.dstPort2 = udp.dstPort3 = 4001;
		udp.dstPort4 = 4004;
		udp.listenPort = 4010;
		m.dsc_SetUDPConfig(2, udp);
		com.peldara.library.mxci.Device.UDPInfo udpBack = m.dsc_GetUDPConfig(2);
		assertEquals(udp.dstIpBeg1, udpBack.dstIpBeg1);
		assertEquals(udp.dstIpBeg4, udpBack.dstIpBeg4);
		assertEquals(udp.dstIpEnd4, udpBack.dstIpEnd4);
		assertEquals(4004, udpBack.dstPort4);
		assertEquals(4010, udpBack.listenPort);
		// Any destination port of 0 makes the whole UDP record invalid.
		udp.dstPort1 = 0;
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetUDPConfig(2, udp));

		com.peldara.library.mxci.Device.ConnectionInfo conn = m.new ConnectionInfo();
		conn.srcTcpPort = 5001;
		conn.dstTcpPort = 5002;
		conn.dstIp = "10.0.0.9";
		m.dsc_SetConnection(2, conn);
		assertEquals(5001, m.dsc_GetConnection(2).srcTcpPort);
		assertEquals(5002, m.dsc_GetConnection(2).dstTcpPort);
		assertEquals("10.0.0.9", m.dsc_GetConnection(2).dstIp);
		// Port 0 is refused for connection settings.
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetConnection(0, conn));

		com.peldara.library.mxci.Device.RTelnetInfo telnet = m.new RTelnetInfo();
		telnet.listenPort = 4023;
		telnet.mapCrlf = com.peldara.library.mxci.Device.MX_MAPCRLF_LF;
		m.dsc_SetRTelnet(2, telnet);
		assertEquals(4023, m.dsc_GetRTelnet(2).listenPort);
		assertEquals(telnet.mapCrlf, m.dsc_GetRTelnet(2).mapCrlf);

		Device.DataPackingInfoEx pack = device.new DataPackingInfoEx();
		pack.ch1Enable = true;
		// Only ch1Enable is set; ch2Enable is left false and reads back false, even though ch2
		// itself is stored.
		pack.delimiterProcess = Device.MX_DP_DELIMITER2;
		pack.ch1 = 0x0D;
		pack.ch2 = 0x0A;
		pack.tout = 500;
		pack.dlen = 1024;
		device.dsc_SetDataPacking_Ex(2, pack);
		Device.DataPackingInfoEx packBack = device.dsc_GetDataPacking_Ex(2);
		assertTrue(packBack.ch1Enable);
		assertFalse(packBack.ch2Enable);
		assertEquals(Device.MX_DP_DELIMITER2, packBack.delimiterProcess);
		assertEquals(0x0A, packBack.ch2);
		assertEquals(500, packBack.tout);
		assertEquals(1024, packBack.dlen);

		com.peldara.library.mxci.Device.RealCOMInfoEX realcom = m.new RealCOMInfoEX();
		realcom.maxConn = 4;
		realcom.ignoreJam = true;
		m.dsc_SetDriverMode_Ex(2, realcom);
		assertEquals(4, m.dsc_GetDriverMode_Ex(2).maxConn);
		// drvCtrl was not set and reads back false next to the fields that were set.
		assertFalse(m.dsc_GetDriverMode_Ex(2).drvCtrl);
		assertTrue(m.dsc_GetDriverMode_Ex(2).ignoreJam);

		com.peldara.library.mxci.Device.TCPServerInfoEX server = m.new TCPServerInfoEX();
		server.cmdPort = 966;
		server.listenPort = 4002;
		server.maxConn = 2;
		server.drvCtrl = true;
		m.dsc_SetTCPSvrMode_Ex(2, server);
		com.peldara.library.mxci.Device.TCPServerInfoEX serverBack = m.dsc_GetTCPServerMode_Ex(2);
		assertEquals(966, serverBack.cmdPort);
		assertEquals(4002, serverBack.listenPort);
		assertEquals(2, serverBack.maxConn);
		assertTrue(serverBack.drvCtrl);

		com.peldara.library.mxci.Device.TCPClientInfoEX client = m.new TCPClientInfoEX();
		client.dstServer1 = "10.0.0.20";
		client.dstServer2 = client.dstServer3 = "";
		client.dstServer4 = "host4";
		client.dstTcpPort1 = 7001;
		client.dstTcpPort2 = client.dstTcpPort3 = client.dstTcpPort4 = 7004;
		client.localPort1 = client.localPort2 = client.localPort3 = client.localPort4 = 5011;
		client.connCtrl = com.peldara.library.mxci.Device.MX_CONCTRL_DSRON_DSROFF;
		m.dsc_GetTCPClientMode_Ex(2, client);
		com.peldara.library.mxci.Device.TCPClientInfoEX clientBack = m.dsc_GetTCPClientMode_Ex(2);
		assertEquals("10.0.0.20", clientBack.dstServer1);
		assertEquals("host4", clientBack.dstServer4);
		assertEquals(7001, clientBack.dstTcpPort1);
		assertEquals(5011, clientBack.localPort4);
		assertEquals(client.connCtrl, clientBack.connCtrl);
		// The client settings stay with port 2 only.
		assertEquals("", m.dsc_GetTCPClientMode_Ex(3).dstServer1, "port 3 keeps its own settings");
	}

	@Test
	void operationModesNeci() throws Exception {
		attach("E2", "");
		com.peldara.library.mxci.Device m = mx();
		com.peldara.library.mxci.Device.RealCOMInfoNE realcom = m.new RealCOMInfoNE();
		realcom.maxConn = 3;
		realcom.drvCtrl = true;
		// The neci variants take a serial port and a second argument, here always 0.
		m.dsc_SetNeciRealCOMConfig(4, 0, realcom);
		assertEquals(3, m.dsc_GetNeciRealCOMConfig(4, 0).maxConn);
		assertTrue(m.dsc_GetNeciRealCOMConfig(4, 0).drvCtrl);

		com.peldara.library.mxci.Device.TCPServerInfoNE server = m.new TCPServerInfoNE();
		server.cmdPort = 966;
		server.listenPort = 4004;
		server.connMode = 1;
		server.maxConn = 2;
		server.procotol = 1;
		m.dsc_SetNeciTCPServerConfig(4, 0, server);
		com.peldara.library.mxci.Device.TCPServerInfoNE serverBack = m.dsc_GetNeciTCPServerConfig(4, 0);
		assertEquals(966, serverBack.cmdPort);
		assertEquals(4004, serverBack.listenPort);
		assertEquals(2, serverBack.maxConn);
		assertEquals(1, serverBack.procotol);
		// A listen port of 0 is refused.
		server.listenPort = 0;
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetNeciTCPServerConfig(4, 0, server));

		com.peldara.library.mxci.Device.TCPClientInfoNE client = m.new TCPClientInfoNE();
		client.dstServer1 = "10.0.0.30";
		client.dstServer2 = client.dstServer3 = client.dstServer4 = "";
		client.dstTcpPort1 = client.dstTcpPort2 = client.dstTcpPort3 = client.dstTcpPort4 = 7010;
		client.localPort1 = client.localPort2 = client.localPort3 = client.localPort4 = 5020;
		client.connMode = 0x0102;
		client.retryTimeout = 500;
		client.startCh = 1;
		client.response = true;
		m.dsc_SetNeciTCPClientConfig(4, 0, client);
		com.peldara.library.mxci.Device.TCPClientInfoNE clientBack = m.dsc_GetNeciTCPClientConfig(4, 0);
		assertEquals("10.0.0.30", clientBack.dstServer1);
		assertEquals(7010, clientBack.dstTcpPort4);
		assertEquals(0x0102, clientBack.connMode);
		assertEquals(500, clientBack.retryTimeout);
		assertTrue(clientBack.response);
		// A retry timeout of 99 is refused, while 500 is accepted.
		client.retryTimeout = 99;
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetNeciTCPClientConfig(4, 0, client));

		com.peldara.library.mxci.Device.UDPInfoNE udp = m.new UDPInfoNE();
		udp.dstIpBeg1 = InetAddress.getByName("192.168.1.10");
		udp.dstIpEnd1 = InetAddress.getByName("192.168.1.20");
		udp.dstIpBeg2 = udp.dstIpEnd2 = udp.dstIpBeg3 = udp.dstIpEnd3 = InetAddress.getByName("0.0.0.0");
		udp.dstIpBeg4 = udp.dstIpEnd4 = InetAddress.getByName("10.0.0.4");
		udp.dstPort1 = udp.dstPort2 = udp.dstPort3 = udp.dstPort4 = 4001;
		udp.listenPort = 4020;
		udp.serialFormat = 2;
		m.dsc_SetNeciUDPConfig(4, 0, udp);
		com.peldara.library.mxci.Device.UDPInfoNE udpBack = m.dsc_GetNeciUDPConfig(4, 0);
		assertEquals(udp.dstIpBeg1, udpBack.dstIpBeg1);
		assertEquals(udp.dstIpEnd1, udpBack.dstIpEnd1);
		assertEquals(udp.dstIpEnd4, udpBack.dstIpEnd4);
		assertEquals(4020, udpBack.listenPort);
		assertEquals(2, udpBack.serialFormat);

		m.dsc_SetNeciEModemConfig(4, 0, 4100);
		assertEquals(4100, m.dsc_GetNeciEModemConfig(4, 0));
		// The two-argument and three-argument RFC2217 overloads each read back their own value.
		m.dsc_SetNeciRFC2217ConfigEx(4, 4200);
		assertEquals(4200, m.dsc_GetNeciRFC2217ConfigEx(4));
		m.dsc_SetNeciRFC2217ConfigEx(5, 1, 4201);
		assertEquals(4201, m.dsc_GetNeciRFC2217ConfigEx(5, 1));
		// A value of 0 is refused.
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetNeciRFC2217ConfigEx(5, 0));

		com.peldara.library.mxci.Device.PassivePWInfoNE pw = m.new PassivePWInfoNE();
		pw.enable = true;
		m.dsc_SetNeciPassivePw(4, 0, pw);
		assertTrue(m.dsc_GetNeciPassivePw(4, 0).enable);
		// Port 5 was never written, so its passive password stays off.
		assertFalse(m.dsc_GetNeciPassivePw(5, 0).enable);

		com.peldara.library.mxci.Device.TCPCommonInfoNE common = m.new TCPCommonInfoNE();
		common.tcpAliveChk = 7;
		common.ignoreJammedIp = true;
		common.role = 2;
		m.dsc_SetNeciTcpCommon(4, 0, common);
		assertEquals(7, m.dsc_GetNeciTCPCommon(4, 0).tcpAliveChk);
		assertTrue(m.dsc_GetNeciTCPCommon(4, 0).ignoreJammedIp);
		assertEquals(2, m.dsc_GetNeciTCPCommon(4, 0).role);

		com.peldara.library.mxci.Device.DiscInfoNE disc = m.new DiscInfoNE();
		disc.mode = com.peldara.library.mxci.Device.MX_DISC_EOT;
		disc.eotChar = 0x04;
		disc.inactivityTime = 60000;
		m.dsc_SetNeciDiscMode(4, 0, disc);
		assertEquals(disc.mode, m.dsc_GetNeciDiscMode(4, 0).mode);
		assertEquals(0x04, m.dsc_GetNeciDiscMode(4, 0).eotChar);
		assertEquals(60000, m.dsc_GetNeciDiscMode(4, 0).inactivityTime);

		com.peldara.library.mxci.Device.PackingInfoNE packing = m.new PackingInfoNE();
		packing.flag = com.peldara.library.mxci.Device.MX_PACKING_DELIMITER1;
		packing.ch1 = 0x0D;
		packing.ch2 = 0x0A;
		packing.tout = 300;
		packing.dlen = 1024;
		m.dsc_SetNeciPackingConfig(4, 0, packing);
		com.peldara.library.mxci.Device.PackingInfoNE packingBack = m.dsc_GetNeciPackingConfig(4, 0);
		assertEquals(packing.flag, packingBack.flag);
		assertEquals(0x0A, packingBack.ch2);
		assertEquals(300, packingBack.tout);
		assertEquals(1024, packingBack.dlen);
		// A delimiter length of 1025 is refused, while 1024 is accepted.
		packing.dlen = 1025;
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetNeciPackingConfig(4, 0, packing));
	}

	@Test
	void dioAndCommandMode() throws Exception {
		attach("E2", "");
		com.peldara.library.mxci.Device m = mx();
		// Sets the mode of four DIO channels, starting at channel 0.
		m.dsc_SetDIOMode(0, 4, new int[] {1, 0, 1, 1});
		// Sets the state of channels 2 and 3 to 1 and 0, so reading channels 0 to 3 gives {0, 0,
		// 1, 0}, because channels 0 and 1 were never set.
		m.dsc_SetDIOState(2, 2, new int[] {1, 0});
		assertArrayEquals(new int[] {1, 0, 1, 1}, m.dsc_GetDIOMode(0, 4));
		assertArrayEquals(new int[] {0, 0, 1, 0}, m.dsc_GetDIOState(0, 4));
		// A count of 3 with only two values is refused.
		assertThrows(IllegalArgumentException.class, () -> m.dsc_SetDIOMode(0, 3, new int[] {1, 0}));

		device.dsc_Login("");
		// A DIO port of 5050 reads back and 0 is refused; this write needs the neci login.
		device.dsc_SetDioPort(5050);
		assertEquals(5050, device.dsc_GetDioPort());
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetDioPort(0));

		com.peldara.library.mxci.Device.PINFUNC pin = m.new PINFUNC();
		pin.dio_idx = 2;
		pin.func = com.peldara.library.mxci.Device.MX_PIN_DIO;
		// The pin changed is the one named in dio_idx, pin 2, not the first argument.
		m.dsc_SetNeciPinFunc(0, pin);
		assertEquals(com.peldara.library.mxci.Device.MX_PIN_DIO, m.dsc_GetNeciPinFunc(2).func);
		assertEquals(0, m.dsc_GetNeciPinFunc(0).func, "the pin named, not the copy mode");
		assertEquals(com.peldara.library.mxci.Device.MAXDIO_E2, m.dsc_GetNeciMaxDIO());

		Device.SCMD_INFO scm = device.new SCMD_INFO();
		scm.scm = new byte[] {(byte) 0x82, 0, 0, 0, 3, 0, 0, 0};
		// The read-back is compared before the array is changed, so the check sees the written
		// bytes.
		device.dsc_SetCmdState(scm);
		assertArrayEquals(scm.scm, device.dsc_GetCmdState().scm);
		// A first byte of 0x03 is refused, while 0x82 is accepted.
		scm.scm[0] = 0x03;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetCmdState(scm));

		// The LCM reset protection reads back as written and can be cleared to 0.
		m.dsc_SetLCMResetProtect((byte) com.peldara.library.mxci.Device.MX_LCMRESET_LCM);
		assertEquals(com.peldara.library.mxci.Device.MX_LCMRESET_LCM, m.dsc_GetLCMResetProtect());
		m.dsc_SetLCMResetProtect((byte) 0);
		assertEquals(0, m.dsc_GetLCMResetProtect());
	}

	@Test
	void consoles() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		// 971 and MX_CONSOLE_TFTP are accepted as console settings, while 972 is refused.
		device.dsc_SetConsoleEx(971);
		assertEquals(971, device.dsc_GetConsoleEx());
		device.dsc_SetConsoleEx(Device.MX_CONSOLE_TFTP);
		assertEquals(Device.MX_CONSOLE_TFTP, device.dsc_GetConsoleEx());
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetConsoleEx(972));

		Device.CONSOLEPORT ports = device.new CONSOLEPORT();
		ports.http_port = 8080;
		ports.telnet_port = 2323;
		device.dsc_SetConsolePort(ports);
		assertEquals(8080, device.dsc_GetConsolePort().http_port);
		assertEquals(2323, device.dsc_GetConsolePort().telnet_port);
		// A telnet port of 65536 is refused, while 2323 is accepted.
		ports.telnet_port = 65536;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetConsolePort(ports));
	}

	@Test
	void restartAndFactoryDefault() throws Exception {
		attach("E2", "secret");
		device.dsc_Login("secret");
		device.dsc_SetName("renamed");
		device.dsc_SetPassword("n3w");
		// Sleeps past a second so that the 0 read after Restart shows a reset, not a fresh start.
		Thread.sleep(1100);
		device.dsc_Restart();
		assertEquals(0, device.dsc_GetSysUpTime());
		// A restart keeps the name written before it.
		assertEquals("renamed", device.dsc_GetName());

		com.peldara.library.mxci.DeviceEnumerator enumerator = new com.peldara.library.mxci.DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		mx = enumerator.dsc_EnumSearch(LOCAL)[0];
		mx.dsc_Attach();
		// The new mxci session has not logged in, so factory default is refused.
		assertThrows(LoginException.class, () -> mx.dsc_SetToFactoryDefault());
		// The password changed through the neci session before Restart is still in force.
		mx.dsc_Login("n3w");
		mx.dsc_SetToFactoryDefault();
		// The neci session stays attached through the factory default and reads the default name
		// without a new attach.
		assertEquals("Device", device.dsc_GetName());
		mx.dsc_Login("secret");
	}

	@Test
	void ipLocationReportsArrive() throws Exception {
		attach("E2", "");
		com.peldara.library.mxci.Device m = mx();
		// Polling before dsc_IPLocationStart is refused.
		assertThrows(IllegalArgumentException.class, () -> m.dsc_IPLocationPoll());
		// Listens on loopback port 4040, which is the port the device is told to report to below.
		m.dsc_IPLocationStart(LOCAL, 4040);
		try {
			com.peldara.library.mxci.Device.IPLocationInfo loc = m.new IPLocationInfo();
			loc.server = "127.0.0.1";
			loc.port = 4040;
			loc.period = 1;
			m.dsc_SetIPLocation(loc);
			// Runs preemptively with a five-second limit, so a report that never arrives fails the
			// test instead of blocking it.
			com.peldara.library.mxci.Device.IPLocationData report = assertTimeoutPreemptively(
					Duration.ofSeconds(5), () -> m.dsc_IPLocationPoll());
			assertEquals("Device", report.name);
			assertEquals(0x71A1, report.hwId);
			assertEquals(0x800071A1, report.apId);
			assertArrayEquals(m.getSearchInfo().mac1, report.mac);
			assertEquals(1001, report.serialNumber);
			assertEquals(LOCAL, report.ip);
			assertEquals(DATA_PORT, report.port);
		} finally {
			// Ends the report listener even when an assertion above fails.
			m.dsc_IPLocationEnd();
		}
	}

	/**
	 * Reads exactly n bytes, looping because InputStream.read may return fewer than asked. At end
	 * of stream it stops early and returns the buffer with its unfilled tail still zero, so a
	 * short echo shows up as a failed comparison, not an exception.
	 */
	static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0; got < n; ) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				break;
			got += r;
		}
		return b;
	}
}
