package com.peldara.library.mxci;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import javax.security.auth.login.LoginException;

/**
 * Class <b>Device</b> is the core class of the <i>mxci</i> API. It provides API
 * methods to configure and set up devices.
 */
public class Device {

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciTCPClientConfig(int, int, Device.TCPClientInfoNE)}
	 * method
	 * 
	 */
	public class TCPClientInfoNE {
		public byte startCh;
		public boolean response;

		/** Destination Server 1 (string data terminated with '\0') */
		public String dstServer1;
		/** Destination Server 2 (string data terminated with '\0') */
		public String dstServer2;
		/** Destination Server 3 (string data terminated with '\0') */
		public String dstServer3;
		/** Destination Server 4 (string data terminated with '\0') */
		public String dstServer4;
		/** Destination Server 1 TCP port number */
		public int dstTcpPort1;
		/** Destination Server 2 TCP port number */
		public int dstTcpPort2;
		/** Destination Server 3 TCP port number */
		public int dstTcpPort3;
		/** Destination Server 4 TCP port number */
		public int dstTcpPort4;
		/** Local TCP port number of Channel number 1 */
		public int localPort1;
		/** Local TCP port number of Channel number 2 */
		public int localPort2;
		/** Local TCP port number of Channel number 3 */
		public int localPort3;
		/** Local TCP port number of Channel number 4 */
		public int localPort4;
		/** Connect Mode data */
		public int connMode;
		/** Retry Timeout data */
		public int retryTimeout;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciTCPServerConfig(int, int, Device.TCPServerInfoNE)}
	 * method
	 * 
	 */
	public class TCPServerInfoNE {
		/** TCP port to listen to (Data Port if Telnet Protocol is used) */
		public int listenPort;
		/** Command port number (only valid in Telnet Mode) */
		public int cmdPort;
		/** Maximum number of TCP socket */
		public byte maxConn;
		/** Connection Mode data */
		public byte connMode;
		/** Protocol selection (Raw/Telnet) */
		public byte procotol;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciRealCOMConfig(int, int, Device.RealCOMInfoNE)}
	 * method
	 */
	public class RealCOMInfoNE {
		/** Maximum number of TCP socket */
		public byte maxConn;
		/** Drive control on Data Ready Signal */
		public boolean drvCtrl;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciUDPConfig(int, int, Device.UDPInfoNE)} method
	 */
	public class UDPInfoNE {
		/** Destination IP start address 1 */
		public InetAddress dstIpBeg1;
		/** Destination IP end address 1 */
		public InetAddress dstIpEnd1;
		/** Destination IP start address 2 */
		public InetAddress dstIpBeg2;
		/** Destination IP end address 2 */
		public InetAddress dstIpEnd2;
		/** Destination IP start address 3 */
		public InetAddress dstIpBeg3;
		/** Destination IP end address 3 */
		public InetAddress dstIpEnd3;
		/** Destination IP start address 4 */
		public InetAddress dstIpBeg4;
		/** Destination IP end address 4 */
		public InetAddress dstIpEnd4;
		/** Destination IP port number 1 */
		public int dstPort1;
		/** Destination IP port number 2 */
		public int dstPort2;
		/** Destination IP port number 3 */
		public int dstPort3;
		/** Destination IP port number 4 */
		public int dstPort4;
		/** Listen port number */
		public int listenPort;
		/** Serial data format */
		public byte serialFormat;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciPinFunc(int, Device.PINFUNC)} method
	 */
	public class PINFUNC {
		public byte dio_idx;
		public byte func;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciConsolePort(Device.ConsolePortInfo)} method
	 */
	public class ConsolePortInfo {
		/** HTTP Server (Web Console) port */
		public int http_port;
		/** Telnet Server (Telnet Console) port */
		public int telnet_port;
	}

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetCmdState(Device.SCMInfo)} method
	 */
	public class SCMInfo {
		/**
		 * Command state data of at least 8 bytes; the first 8 bytes are sent.
		 * <tt>scm[0]</tt> must be 0x00, 0x01, 0x02, 0x04 or 0x82.
		 */
		public byte[] scm;
	}

	// ================== Class Variable ==================/

	/** Socket helper used to talk to the device */
	private MxSock mxSock = null;
	/**
	 * Every setter in this class tests this flag before anything else.
	 */
	private boolean isAttach = false;
	/**
	 * Tested only after all arguments pass, so bad arguments surface as IllegalArgumentException
	 * before LoginException.
	 */
	private boolean isLogin = false;

	/**
	 * Set DIO module to "force" operation mode or "level" operation mode
	 * 
	 * @param startIdx
	 *            Index of starting DIO channel
	 * @param count
	 *            Number of sequential input/output channels to be set
	 * @param modes
	 *            The array of mode settings, each mode setting is clipped to
	 *            1-bit (a non-zero value sets the bit).
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             For method {@link #dsc_SetDIOMode(int, int, int [])
	 *             dsc_SetDIOMode()}, this exception will be thrown if:
	 *             <ul>
	 *             <li><tt>startIdx</tt> is less than zero.</li>
	 *             <li><tt>count</tt> is less than zero.</li>
	 *             <li>or <tt>count</tt> does not match the size of
	 *             <tt>modes</tt>.</li>
	 *             </ul>
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetDIOMode(int startIdx, int count, int modes[]) throws Exception {
		try {
			// Checks run in a fixed order: attached, then arguments, then login. An unattached
			// device reports IllegalStateException even if the arguments are also bad.
			if (!isAttach)
				throw new IllegalStateException();

			if (startIdx < 0)
				throw new IllegalArgumentException();
			if (count < 0)
				throw new IllegalArgumentException();
			if ((modes == null) || (count != modes.length))
				throw new IllegalArgumentException();
			if (!isLogin)
				throw new LoginException();

			int cmd_id = 98;
			int local_result;
			// One byte per 8 channels plus one more. Count 3 gives 1 byte, count 8 gives 2, and
			// count 0 still gives 1, so the request is never shorter than 8 bytes.
			int modeLen = count / 8 + 1;
			// Layout is 4 header bytes, then the extension flag, start index and count at 5 and 6,
			// then the bit mask from byte 7.
			byte[] send = new byte[7 + modeLen];
			byte[] recv = new byte[4];
			byte[] modeBuf = new byte[modeLen];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			// Use extension if necessary
			if (count == 1) {
				// Flag 0 is used for exactly one channel. Every other count, including 0, uses
				// flag 1.
				send[4] = 0;
			} else {
				send[4] = 1;
			}

			// The information of DIO Module
			send[5] = (byte) startIdx;
			// Both casts keep only the low 8 bits, so a start index of 300 goes out as 44.
			send[6] = (byte) count;

			for (int i = 0; i < count; i++) {
				if (modes[i] != 0) {
					// Channel i maps to bit i%8 of byte i/8, so setting channels 0 and 9 gives
					// bytes 0x01, 0x02. Each bit is added at most once, so += acts as OR. Bit 7
					// adds 128, which wraps to -128 in the byte but keeps the same bit pattern.
					modeBuf[i / 8] += 1 << (i % 8);
				}
			}
			for (int i = 0; i < modeLen; i++) {
				send[7 + i] = modeBuf[i];
			}
			// -2 means timeout, 1 means success
			local_result = mxSock.tcpSent(send, recv);
			// Only 1 counts as success. -2 becomes SocketTimeoutException and any other value
			// becomes IOException.
			if (local_result == -2)
				throw new SocketTimeoutException();
			if (local_result != 1)
				throw new IOException();

			// The 4-byte reply is just a header. It is checked only after the transfer itself
			// reported success.
			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set the state of DIO channels
	 * 
	 * @param startIdx
	 *            Index of starting DIO channel
	 * @param count
	 *            Number of sequential input/output channels to be set
	 * @param state
	 *            The array of state, each state is clipped to 1-bit (a non-zero
	 *            value sets the bit).
	 * 
	 * @throws LoginException
	 *             This exception will be thrown if the user has not logged in
	 *             to the device and need login to set DIO State.
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             For method {@link #dsc_SetDIOState(int, int, int [])
	 *             dsc_SetDIOState()}, this exception will be thrown if:
	 *             <ul>
	 *             <li><tt>startIdx</tt> is less than zero.</li>
	 *             <li><tt>count</tt> is less than zero.</li>
	 *             <li>or <tt>count</tt> does not match the size of
	 *             <tt>state</tt>.</li>
	 *             </ul>
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetDIOState(int startIdx, int count, int state[]) throws Exception {
		try {

			if (!isAttach)
				throw new IllegalStateException();

			if (startIdx < 0)
				throw new IllegalArgumentException();
			if (count < 0)
				throw new IllegalArgumentException();
			if ((state == null) || (count != state.length))
				throw new IllegalArgumentException();
			if (!isLogin)
				throw new LoginException();

			int cmd_id = 99;
			int local_result;
			// Same sizing as dsc_SetDIOMode: count 16 gives 3 bytes, the last one all zero.
			int stateLen = count / 8 + 1;
			byte[] send = new byte[7 + stateLen];
			byte[] recv = new byte[4];
			byte[] stateBuf = new byte[stateLen];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			// Use extension if necessary
			if (count == 1) {
				send[4] = 0;
			} else {
				send[4] = 1;
			}

			// The information of DIO Module
			send[5] = (byte) startIdx;
			send[6] = (byte) count;

			for (int i = 0; i < count; i++) {
				if (state[i] != 0) {
					// Same packing as the mode mask: channel i is bit i%8 of byte i/8, and a
					// non-zero state sets the bit.
					stateBuf[i / 8] += 1 << (i % 8);
				}
			}
			for (int i = 0; i < stateLen; i++) {
				send[7 + i] = stateBuf[i];
			}
			// -2 means timeout, 1 means success
			local_result = mxSock.tcpSent(send, recv);
			if (local_result == -2)
				throw new SocketTimeoutException();
			if (local_result != 1)
				throw new IOException();

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * <p>
	 * Set the command state
	 * </p>
	 * 
	 * @param scm_info
	 *            See also {@link Device.SCMInfo SCMInfo}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             Inputted argument is not legal. Status values in scm_info is
	 *             illegal.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetCmdState(SCMInfo scm_info) throws Exception {
		try {

			byte[] send;
			byte[] recv;
			int cmd_id;
			int state;
			int i;

			if (!isAttach)
				throw new IllegalStateException();

			// Checks the input variables
			if ((null == scm_info) || (null == scm_info.scm)
					|| (8 > scm_info.scm.length))
				throw new IllegalArgumentException();

			// The mask matters only for 0x82. As a signed byte it reads as -126, so comparing it
			// unmasked with int 0x82 would never match. The other four allowed values are positive
			// and compare directly.
			if (((0x00 != scm_info.scm[0]) && (0x01 != scm_info.scm[0])
					&& (0x02 != scm_info.scm[0]) && (0x04 != scm_info.scm[0]) && (0x82 != (scm_info.scm[0] & 0x000000FF))))
				throw new IllegalArgumentException();

			// Checks the status
			if (!isLogin)
				throw new LoginException();

			cmd_id = 100;

			// Four header bytes plus exactly 8 state bytes. Any bytes of scm beyond index 7 are
			// not sent.
			send = new byte[4 + 8];
			recv = new byte[4];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			for (i = 0; i < 8; i++)
				send[4 + i] = scm_info.scm[i];

			// Sent the TCP command; -2 means timeout, 1 means success
			state = mxSock.tcpSent(send, recv);
			if (state == -2)
				throw new SocketTimeoutException();

			if (state != 1)
				throw new IOException();

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set Dio Port
	 * 
	 * @param port
	 *            DIO Port
	 */
	public void dsc_SetDioPort(int port) throws Exception {
		try {

			byte[] send;
			byte[] recv;
			int cmd_id;
			int state;

			if (isAttach == false)
				throw new IllegalStateException();

			if (port > 65535 || port < 1)
				throw new IllegalArgumentException();

			if (isLogin == false)
				throw new LoginException();

			cmd_id = 102;

			send = new byte[4 + 4];
			// The reply buffer has room for 173 bytes, but only its header is checked here.
			recv = new byte[173];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			// The port fills all 4 payload bytes, starting at offset 4.
			mxSock.intToByte(port, send, 4, 4);

			// Sent the TCP command; -2 means timeout, 1 means success
			state = mxSock.tcpSent(send, recv);
			if (state == -2)
				throw new SocketTimeoutException();

			if (state != 1)
				throw new IOException();

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set operation mode for NE-4110/4150
	 * 
	 * @param index
	 *            Index number of which copy config from (1 to 16)
	 * @param copy_type
	 *            Copy operation mode: 0: No copy, 1: Copy config from index 1 to
	 *            all, 2: Copy config all to index 1.
	 * @param opcode
	 *            Global operation code: 0x02 Change/Activate console
	 *            parameters, 0x40 SM/TM Module load default (only without copy),
	 *            0x14 Clear Log File, 0x0C Live COM Mapping Off, 0x0a Download
	 *            Firmware, 0x0d Download SM/TM APLO file; 0x0e, 0x0f and 0x20
	 *            are accepted as well
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             For method {@link #dsc_SetNeciOpModeEx(int,int,int)
	 *             dsc_SetNeciOpModeEx()}, this exception will be thrown if some
	 *             input parameter is out of range.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciOpModeEx(int index, int copy_type, int opcode) throws Exception {

		int cmd_type = 87;
		try {

			if (!isAttach)
				throw new IllegalStateException();

			if ((index <= 0) || (index > 16))
				throw new IllegalArgumentException();

			if ((copy_type < 0) || (copy_type > 2))
				throw new IllegalArgumentException();

			if ((opcode != 0x02) && (opcode != 0x20) && (opcode != 0x0e) && (opcode != 0x0f)
					&& (opcode != 0x40) && (opcode != 0x14) && (opcode != 0x0c) && (opcode != 0x0a)
					&& (opcode != 0x0d))
				throw new IllegalArgumentException();

			// Load default (0x40) is accepted only when copy_type is 0.
			if ((copy_type > 0) && (opcode == 0x40))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			// The fields go in bytes 12, 13 and 16. Bytes 0 to 11 are left for setNeciHeader, and
			// 14, 15 and 17 to 19 stay zero.
			byte[] send = new byte[20];
			byte[] recv = new byte[12];

			send[12] = (byte) index; // index
			send[13] = (byte) copy_type; // copy_type
			send[16] = (byte) opcode; // opcode

			// Every setter in this class passes its own pair of values here. Keep the pair matched
			// to the payload layout built above it.
			setNeciHeader((byte) cmd_type, 257, 513, send, recv);

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set console for NE-4110/NE-4150
	 * 
	 * @param port
	 *            Console setting value, from <tt>0</tt> to <tt>971</tt>.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if <tt>port</tt> is illegal.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciConsoleEx(int port) throws Exception {
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			// The 0 to 971 range fits in the two bytes written below.
			if ((port < 0) || (port > 971))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			byte[] send = new byte[14];
			byte[] recv = new byte[12];

			// Set console
			send[12] = (byte) ((port >> 8) & 0xff); // console MSB
			// Big-endian split: 971 is 0x03CB, so byte 12 gets 0x03 and byte 13 gets 0xCB.
			send[13] = (byte) (port & 0xff); // console LSB

			setNeciHeader((byte) cmd_type, 1, 256, send, recv);

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Configure the console ports for NE-4110/NE-4150
	 * <p>
	 * The command is to setup console port
	 * </p>
	 * 
	 * @param console_port
	 *            This parameter is used to specify HTTP port and Telnet port
	 *            parameters, see also {@link Device.ConsolePortInfo
	 *            ConsolePortInfo}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if input parameters are not
	 *             correct.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciConsolePort(ConsolePortInfo console_port) throws Exception {
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			if (console_port == null)
				throw new IllegalArgumentException();

			// The 1 to 65535 bounds guarantee each port fits exactly in its two bytes.
			if ((console_port.http_port > 65535) || (console_port.http_port < 1))
				throw new IllegalArgumentException(); // http port

			if ((console_port.telnet_port > 65535) || (console_port.telnet_port < 1))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			// Set console parameter
			byte[] send = new byte[16];
			byte[] recv = new byte[12];

			// High byte first: http_port 8080 (0x1F90) gives 0x1F at byte 12 and 0x90 at byte 13.
			// telnet_port follows at 14 and 15 in the same order.
			send[12] = (byte) ((console_port.http_port >> 8) & 0xff); // http_port
																// MSB
			send[13] = (byte) (console_port.http_port & 0xff); // http_port LSB
			send[14] = (byte) ((console_port.telnet_port >> 8) & 0xff); // telnet_port
																	// MSB
			send[15] = (byte) (console_port.telnet_port & 0xff); // telnet_port LSB

			setNeciHeader((byte) cmd_type, 1, 257, send, recv);

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set configuration of NE-4110/4150's pin function
	 * <p>
	 * Changes the pin function of NE-4110.
	 * </p>
	 * 
	 * @param copy_type
	 *            Copy operation mode
	 * @param info
	 *            See also {@link Device.PINFUNC PINFUNC}
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if <tt>copy_type</tt> is
	 *             negative or <tt>info</tt> is null.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciPinFunc(int copy_type, PINFUNC info) throws Exception {
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			// copy_type has no upper bound here. The cast below keeps only its low 8 bits.
			if ((copy_type < 0) || (info == null))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			// Bytes 12 and 13 carry the data. Bytes 14 and 15 stay zero.
			byte[] send = new byte[16];
			byte[] recv = new byte[12];

			send[12] = (byte) copy_type; // copy_type
			send[13] = info.func;

			setNeciHeader((byte) cmd_type, 1, 512, send, recv);

			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}

	/**
	 * Set real COM configuration for NE-4110/4150
	 * <p>
	 * The command is to configure Real COM.
	 * </p>
	 * 
	 * @param net_mode The working mode. <br>
	 * <tt>1</tt>:The working channel is included in the copy range. <br>
	 * <tt>2</tt>:The working channel is the copy range.
	 * @param channel The number of working channel.
	 * @param port_config Configuration parameter. See {@link Device.RealCOMInfoNE RealCOMInfoNE}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if working channels and working modes 
	 *             are not correct, or if <tt>port_config</tt> is null.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciRealCOMConfig(int channel, int net_mode, RealCOMInfoNE port_config) throws Exception {

		
		try {
			
			int cmd_type = 87;
	
			if (!isAttach)
				throw new IllegalStateException();
			
			if (port_config == null)
				throw new IllegalArgumentException();
			
			// Channels are numbered 1 to 16; 0 is rejected.
			if ((channel <= 0) || (channel > 16))
				throw new IllegalArgumentException();
			
			if((net_mode < 0) || (net_mode > 2))
				throw new IllegalArgumentException();
			
			if (!isLogin)
				throw new LoginException();
			
			byte[] send = new byte[20];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// maxConn goes out unchanged at byte 16 and drvCtrl as 1 or 0 at byte 17. Bytes 14 and
			// 15 stay zero.
			send[16] = port_config.maxConn;
			
			if (port_config.drvCtrl==true)
				send[17] = 1; // (0:not use 1:use) 
			else
				send[17] = 0; // (0:not use 1:use) 
			
			setNeciHeader((byte) cmd_type, 257, 258, send, recv);
	
			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * Set TCP server configuration for NE-4110/4150
	 * <p>
	 * The command is to setup TCP server parameters.
	 * </p>
	 * 
	 * @param net_mode The working mode. <br>
	 * <tt>1</tt>:The working channel is included in the copy range. <br>
	 * <tt>2</tt>:The working channel is the copy range.
	 * @param channel Serial port number.
	 * @param port_config Configuration parameter. See {@link Device.TCPServerInfoNE TCPServerInfoNE}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if TCP ports 
	 *             and working channels and working modes are not correct, 
	 *             or if <tt>port_config</tt> is null.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciTCPServerConfig(int channel, int net_mode, TCPServerInfoNE port_config) throws Exception {

		
		try {
			
			int cmd_type = 87;

	
			if (!isAttach)
				throw new IllegalStateException();
			
			if (port_config == null)
				throw new IllegalArgumentException();
			
			// cmdPort must be 1 to 65535 even in Raw mode, where its field comment says it only
			// applies to Telnet.
			if ((port_config.cmdPort > 65535) || (port_config.cmdPort < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.listenPort > 65535) || (port_config.listenPort < 1))
				throw new IllegalArgumentException();
			
			if ((channel <= 0) || (channel > 16))
				throw new IllegalArgumentException();
			
			if((net_mode < 0) || (net_mode > 2))
				throw new IllegalArgumentException();
			
			if (!isLogin)
				throw new LoginException();

			
			// 24 bytes: channel and mode at 12 and 13, ports at 16 to 19, then connMode, maxConn
			// and procotol at 20 to 22. Bytes 14, 15 and 23 stay zero.
			byte[] send = new byte[24];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// Two bytes each: cmdPort at 16 and 17, listenPort at 18 and 19.
			mxSock.intToByteInOrder(port_config.cmdPort, send, 16, 2);
			mxSock.intToByteInOrder(port_config.listenPort, send, 18, 2);

			send[20] = port_config.connMode;
			send[21] = port_config.maxConn;
			send[22] = port_config.procotol;
			
			setNeciHeader((byte) cmd_type, 257, 266, send, recv);
	
			checkTcpHeader(recv);
	
		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * Set Ethernet Modem configuration for NE-4110/4150
	 * <p>
	 * The command is used to configure serial port and Ethernet Modem parameters.
	 * </p>
	 * 
	 * @param net_mode The working mode. <br>
	 * <tt>1</tt>:The working channel is included in the copy range. <br>
	 * <tt>2</tt>:The working channel is the copy range.
	 * @param channel Serial channel
	 * @param port_id Port number
	 * 
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if the channel 
	 *             or <tt>port_id</tt> is not correct.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciEModemConfig(int channel, int net_mode, int port_id) throws Exception {

		
		try {
				
			int cmd_type = 87;

	
			if (!isAttach)
				throw new IllegalStateException();
			
			if ((channel <= 0) || (channel > 16))
				throw new IllegalArgumentException();
			
			if ((port_id > 65535) || (port_id < 1))
				throw new IllegalArgumentException();
			
			if (!isLogin)
				throw new LoginException();

			
			byte[] send = new byte[20];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// port_id fills bytes 16 and 17. Bytes 14, 15, 18 and 19 stay zero.
			mxSock.intToByteInOrder(port_id, send, 16, 2);

			setNeciHeader((byte) cmd_type, 257, 268, send, recv);
	
			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * Set TCP client configuration for NE-4110/4150
	 * <p>
	 * The command is to configure TCP client parameters.
	 * </p>
	 * 
	 * @param net_mode The working mode. <br>
	 * <tt>1</tt>:The working channel is included in the copy range. <br>
	 * <tt>2</tt>:The working channel is the copy range.
	 * @param channel The number of Serial port.
	 * @param port_config Configuration parameter. See {@link Device.TCPClientInfoNE TCPClientInfoNE}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if TCP ports 
	 *             and working channels and working modes are not correct, 
	 *             or if <tt>port_config</tt> does not meet the condition of TCP Client.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciTCPClientConfig(int channel, int net_mode, TCPClientInfoNE port_config) throws Exception {
		
		try {
			
			int cmd_type = 87;
	
			if (!isAttach)
				throw new IllegalStateException();
			
			if (port_config == null)
				throw new IllegalArgumentException();
			
			if ((channel <= 0) || (channel > 16))
				throw new IllegalArgumentException();
			
			if((net_mode < 0) || (net_mode > 2))
				throw new IllegalArgumentException();
			
			// A null server string fails at these length checks with NullPointerException rather
			// than IllegalArgumentException, so all four must be set. The limit counts chars, not
			// encoded bytes.
			if (port_config.dstServer1.length() > 40)
					throw new IllegalArgumentException();
				
			if (port_config.dstServer2.length() > 40)
				throw new IllegalArgumentException();
					
			if (port_config.dstServer3.length() > 40)
				throw new IllegalArgumentException();
				
			if (port_config.dstServer4.length() > 40)
				throw new IllegalArgumentException();
			
            
			if ((port_config.dstTcpPort1 > 65535) || (port_config.dstTcpPort1 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.dstTcpPort2 > 65535) || (port_config.dstTcpPort2 < 1))
				throw new IllegalArgumentException();

			if ((port_config.dstTcpPort3 > 65535) || (port_config.dstTcpPort3 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.dstTcpPort4 > 65535) || (port_config.dstTcpPort4 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.localPort1 > 65535) || (port_config.localPort1 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.localPort2 > 65535) || (port_config.localPort2 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.localPort3 > 65535) || (port_config.localPort3 < 1))
				throw new IllegalArgumentException();
			
			if ((port_config.localPort4 > 65535) || (port_config.localPort4 < 1))
				throw new IllegalArgumentException();
			
			// The retry timeout has a lower bound of 100, unlike the port fields, which start at
			// 1.
			if ((port_config.retryTimeout > 65535) 
					|| (port_config.retryTimeout < 100))
				throw new IllegalArgumentException();
			
			
			if (!isLogin)
				throw new LoginException();

			
			// 16 bytes before the config block plus 184 for it. That is four 40-byte name slots at
			// 16, 56, 96 and 136, then ports and flags from 176 to 197. Bytes 198 and 199 stay
			// zero.
			byte[] send = new byte[16 + 184];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// getBytes uses the platform default charset. After a name shorter than its slot, the
			// remaining slot bytes stay zero, which supplies the '\0' the field comments describe.
			mxSock.copyByteArray(send, port_config.dstServer1.getBytes(), 16, 0, port_config.dstServer1.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer2.getBytes(), 56, 0, port_config.dstServer2.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer3.getBytes(), 96, 0, port_config.dstServer3.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer4.getBytes(), 136, 0, port_config.dstServer4.getBytes().length);

			// Destination ports take 176 to 183 and local ports 184 to 191, two bytes each in slot
			// order 1 to 4.
			mxSock.intToByteInOrder(port_config.dstTcpPort1, send, 176, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort2, send, 178, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort3, send, 180, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort4, send, 182, 2);
			
			mxSock.intToByteInOrder(port_config.localPort1, send, 184, 2);
			mxSock.intToByteInOrder(port_config.localPort2, send, 186, 2);
			mxSock.intToByteInOrder(port_config.localPort3, send, 188, 2);
			mxSock.intToByteInOrder(port_config.localPort4, send, 190, 2);
			
			// connMode takes 2 bytes at 192 and retryTimeout 2 bytes at 194. connMode has no range
			// check here.
			mxSock.intToByteInOrder(port_config.connMode, send, 192, 2);
			mxSock.intToByteInOrder(port_config.retryTimeout, send, 194, 2);
			
			send[196] = port_config.startCh;
			if (port_config.response == true )
				send[197] = 1;
			else
				send[197] = 0;
			
			setNeciHeader((byte) cmd_type, 257, 269, send, recv);
	
			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * Set UDP configuration for NE-4110/4150
	 * <p>
	 * The command is to setup UDP parameters.
	 * </p>
	 * 
	 * @param net_mode The working mode. <br>
	 * <tt>1</tt>:The working channel is included in the copy range. <br>
	 * <tt>2</tt>:The working channel is the copy range.
	 * @param channel Serial port number.
	 * @param port_config Configuration parameter. See {@link Device.UDPInfoNE UDPInfoNE}.
	 * 
	 * @throws LoginException
	 *             The specified function explicitly requires authority. No
	 *             authority provided when accessing the function
	 * @throws SocketTimeoutException
	 *             The specified operation is timed out.
	 * @throws IOException
	 *             Other IO errors are experienced.
	 * @throws IllegalArgumentException
	 *             This exception will be thrown if ports 
	 *             and working channels and working modes are not correct, 
	 *             or if an ip address is missing, 
	 *             or if <tt>port_config</tt> does not meet the condition of UDP.
	 * @throws IllegalStateException
	 *             This exception will be thrown if the device is not attached
	 *             yet.
	 */
	public void dsc_SetNeciUDPConfig(int channel, int net_mode, UDPInfoNE port_config) throws Exception {
		try {
			
			int cmd_type = 87;
	
			if (!isAttach)
				throw new IllegalStateException();
			
			if (port_config == null)
				throw new IllegalArgumentException();
			
			if ((channel <= 0) || (channel > 16))
				throw new IllegalArgumentException();
			
			if ((net_mode < 0) || (net_mode > 2))
				throw new IllegalArgumentException();

			// All eight addresses must be non-null, because getAddress is called on each one
			// below.
			if (port_config.dstIpBeg1 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpEnd1 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpBeg2 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpEnd2 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpBeg3 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpEnd3 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpBeg4 == null)
				throw new IllegalArgumentException();
			if (port_config.dstIpEnd4 == null)
				throw new IllegalArgumentException();

			if ((port_config.dstPort1 > 65535) || (port_config.dstPort1 < 1))
				throw new IllegalArgumentException();
			if ((port_config.dstPort2 > 65535) || (port_config.dstPort2 < 1))
				throw new IllegalArgumentException();
			if ((port_config.dstPort3 > 65535) || (port_config.dstPort3 < 1))
				throw new IllegalArgumentException();
			if ((port_config.dstPort4 > 65535) || (port_config.dstPort4 < 1))
				throw new IllegalArgumentException();

			if ((port_config.listenPort > 65535) || (port_config.listenPort < 1))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			
			// 16 + 44: eight 4-byte addresses at 16 to 47, five 2-byte ports at 48 to 57, and
			// serialFormat at 58. Byte 59 stays zero.
			byte[] send = new byte[16 + 44];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; 
			send[13] = (byte) net_mode; 
			
			// Exactly 4 bytes of each address are copied, so an IPv4 address fills its slot. Each
			// begin/end pair sits in adjacent slots.
			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg1.getAddress(), 16, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd1.getAddress(), 20, 0, 4);
			
			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg2.getAddress(), 24, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd2.getAddress(), 28, 0, 4);

			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg3.getAddress(), 32, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd3.getAddress(), 36, 0, 4);

			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg4.getAddress(), 40, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd4.getAddress(), 44, 0, 4);
			
			mxSock.intToByteInOrder(port_config.dstPort1, send, 48, 2);
			mxSock.intToByteInOrder(port_config.dstPort2, send, 50, 2);
			mxSock.intToByteInOrder(port_config.dstPort3, send, 52, 2);
			mxSock.intToByteInOrder(port_config.dstPort4, send, 54, 2);
			
			// listenPort follows the four destination ports at 56 and 57.
			mxSock.intToByteInOrder(port_config.listenPort, send, 56, 2);
			
			send[58] = port_config.serialFormat;
			
			setNeciHeader((byte) cmd_type, 257, 270, send, recv);
	
			checkTcpHeader(recv);

		} catch (Exception except) {
			throw except;
		}
	}
}
