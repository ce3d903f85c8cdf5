package com.peldara.library.neci;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.DeviceStandIn;

/**
 * The library's jobs through neci, as a program joins them, against the device stand-in on
 * loopback.
 */
class DeviceTest {
	static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
	static final int DATA_PORT = 4001;

	DeviceStandIn standIn;
	Device device;

	/** Starts a fresh stand-in, finds it and attaches to it. */
	Device attach(String model, String password) throws Exception {
		standIn = new DeviceStandIn(model, password, DATA_PORT);
		standIn.start();
		device = find()[0];
		device.dsc_Attach();
		return device;
	}

	static Device[] find() throws Exception {
		DeviceEnumerator enumerator = new DeviceEnumerator();
		enumerator.dsc_SetSearchOpt(200, 1);
		return enumerator.dsc_EnumSearch(LOCAL);
	}

	@AfterEach
	void stop() throws Exception {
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

	static class Listener implements EnumerationListener, com.peldara.library.mxci.EnumerationListener {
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
		assertTrue(listener.found.size() >= 1);
		assertEquals(LOCAL, listener.found.get(0).getSearchInfo().ip1);
		assertArrayEquals(found[0].getSearchInfo().mac1, listener.found.get(0).getSearchInfo().mac1);
	}

	@Test
	void attachesReadsLocatesAndDetaches() throws Exception {
		attach("E2", "");
		assertEquals("Device", device.dsc_GetName());
		assertEquals(0, device.dsc_GetKernelInfo().flag & 1, "no password set");
		assertTrue(device.dsc_GetSysUpTime() >= 0);
		device.dsc_Locate(1);
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetIP(0));
		assertThrows(IllegalArgumentException.class, () -> device.dsc_GetSerialIOCtl(17, 1));

		device.dsc_Detach();
		assertThrows(IllegalStateException.class, () -> device.dsc_GetName());
		assertEquals(-1, device.dsc_GetSysUpTime());
	}

	@Test
	void logsInWithTheRightPasswordOnly() throws Exception {
		attach("E2", "secret");
		assertEquals(1, device.dsc_GetKernelInfo().flag & 1, "password set");
		assertThrows(LoginException.class, () -> device.dsc_SetName("x"));
		assertThrows(FailedLoginException.class, () -> device.dsc_Login("wrong"));
		assertThrows(FailedLoginException.class, () -> device.dsc_Login(""));
		device.dsc_Login("secret");
		device.dsc_SetName("named");
		assertEquals("named", device.dsc_GetName());
		device.dsc_Logout();
		assertThrows(LoginException.class, () -> device.dsc_SetName("x"));
	}

	@Test
	void changesThePassword() throws Exception {
		attach("E2", "secret");
		device.dsc_Login("secret");
		device.dsc_SetPassword("n3w");
		device.dsc_Detach();

		device.dsc_Attach();
		assertThrows(FailedLoginException.class, () -> device.dsc_Login("secret"));
		device.dsc_Login("n3w");
	}

	@Test
	void networkSettingsReadBackAsWritten() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		device.dsc_SetName("plant-7");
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
		Device.ASYNCIOCTL io = device.new ASYNCIOCTL();
		io.baud = 14400;
		io.mode = 0x1E;		// 7 data bits, 2 stop bits, even parity
		io.flowctrl = 2;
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
		assertEquals(1, device.dsc_GetSerialFIFO(1, 1));
		assertEquals("", device.dsc_GetSerialPortName(1));

		device.dsc_SetSerialIOCtl(1, Device.MX_BAUDRATE_IDX_9600, (byte) 0x03, (byte) 0);
		assertEquals(9600, device.dsc_GetSerialIOCtl(1, 1).baud, "the index is read back as its rate");
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetSerialPortName(1, "sixteen chars!!!"));
		io.baud = 921601;
		assertThrows(IllegalArgumentException.class, () -> device.dsc_SetAsyncIoctl(1, io));
	}

	@Test
	void saveAndRestartRestartsTheUpTime() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		Thread.sleep(1100);
		assertTrue(device.dsc_GetSysUpTime() >= 1);
		device.dsc_SaveAndRestart();
		assertEquals(0, device.dsc_GetSysUpTime());
	}

	@Test
	void dataPortEchoesOnlyInTcpServerMode() throws Exception {
		attach("E2", "");
		device.dsc_Login("");
		assertThrows(ConnectException.class, () -> new Socket(LOCAL, DATA_PORT).close());

		device.dsc_SetOpModeEx(1, 0, Device.TCPSER_MODE);
		try (Socket s = new Socket(LOCAL, DATA_PORT)) {
			s.getOutputStream().write("ping".getBytes());
			assertEquals("ping", new String(read(s.getInputStream(), 4)));
		}

		device.dsc_SetOpModeEx(1, 0, Device.DRV_MODE);
		assertThrows(ConnectException.class, () -> new Socket(LOCAL, DATA_PORT).close());
	}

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
