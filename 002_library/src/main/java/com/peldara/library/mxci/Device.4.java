package com.peldara.library.mxci;

import java.net.InetAddress;
import java.net.SocketTimeoutException;

// Nested info and filter types, and the getters that read TCP server and client,
// IP filter, alert, DIO, command state and NECI configuration from the device.
public class Device {

	////////////////////////////////
	/// DATA TYPE
	////////////////////////////////
	public class DeviceInfo {
		/**
		 * These are non-static inner classes, so code outside Device needs an instance to create
		 * one, as in device.new AlertInfo().
		 */
		public int apId;
		public int hwId;
		public byte[] challenge;
		private String tmp_pass;
	}

	public class IPFilter {
		public long mode;
		public InetAddress ip;
		public InetAddress mask;
	}

	public class IPFilterInfo {
		public int enable;
		public IPFilter[] ipFilter;
	}

	public class AlertInfo {
		public int eventAlert;
		public int mailAlert;
		public int trapAlert;
		public int doutAlert;
	}

	public class PortAlertInfo {
		public byte eventAlert;
		public byte mailAlert;
		public byte trapAlert;
		public byte doutAlert;
	}

	public class ConsolePortInfo {
		public int http_port;
		public int telnet_port;
	}

	public class DIOInfo {
		public byte flags;
		public byte startDioNumber;
		public byte dioModeBytes;
		public byte[] dioMode; // LSBit first.
	}

	public class SCMInfo {
		public byte[] scm; // 8 bytes
	}

	public class TCPServerInfoEX {
		public int cmdPort;
		public int listenPort;
		public byte maxConn;
		public boolean drvCtrl;
		public boolean ignoreJam;
	}

	public class TCPClientInfoEX {
		public String dstServer1;
		public String dstServer2;
		public String dstServer3;
		public String dstServer4;
		public int dstTcpPort1;
		public int dstTcpPort2;
		public int dstTcpPort3;
		public int dstTcpPort4;
		public int localPort1;
		public int localPort2;
		public int localPort3;
		public int localPort4;
		public int connCtrl;
		public boolean ignoreJam;
	}

	// NE4000 series
	public class RealCOMInfoNE {
		public byte maxConn;
		public boolean drvCtrl;
	}

	public class TCPServerInfoNE {
		public int cmdPort;
		public int listenPort;
		public byte connMode;
		public byte maxConn;
		public byte procotol;
	}

	public class PINFUNC {
		public byte dio_idx;
		public byte func;
	}

	////////////////////////////////
	/// END DATA TYPE
	////////////////////////////////

	private MxSock mxSock = null;
	/**
	 * While this is false, every getter except dsc_GetSysUpTime and dsc_GetNeciMaxDIO throws
	 * IllegalStateException.
	 */
	private boolean isAttach = false;

	public TCPServerInfoEX dsc_GetTCPServerMode_Ex(int ch) throws Exception {
		try {
			if (!isAttach)
				throw new IllegalStateException();
			// Channels are 1-based, from 1 to 16.
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			int returnFalse = 1;
		
			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 16 + 190];
			setUdpHeader(request, (byte) 0x4F); // command
			request[5 + 15] = 0;
			// A result of 1 means the response was filled and is parsed. A result of -2 becomes
			// SocketTimeoutException, and any other value makes the getter return null.
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 14;
			TCPServerInfoEX tMode = new TCPServerInfoEX();
			if (returnFalse == 1) {
				// The reply holds 16 records of 12 bytes from offset 24, and the request sends
				// port 0. Channel 16 starts at 24 + 180 = 204, and its last byte, 210, fits in the
				// 216-byte buffer.
				position_point += 12 * (ch - 1); // port_no start in 1
				tMode.cmdPort = ((int) mxSock.byteToInt(response, position_point, 2));
				tMode.listenPort = ((int) mxSock.byteToInt(response, position_point + 2, 2));
				tMode.maxConn = ((byte) response[position_point + 4]);
			
				// Only bit 0 decides, so a byte of 0x03 reads true.
				if ((response[position_point + 5] & (0x01)) == 1) {
					tMode.drvCtrl = (true);
				} else {
					tMode.drvCtrl = (false);
				}
				if ((response[position_point + 6] & (0x01)) == 1) {
					tMode.ignoreJam = (true);
				} else {
					tMode.ignoreJam = (false);
				}
				return tMode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public TCPClientInfoEX dsc_GetTCPClientMode_Ex(int ch) throws Exception {
		try {
			if (!isAttach)
				throw new IllegalStateException();
			
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			
			int returnFalse = 1;
			byte by_byteZero = 0;
			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 184]; // header + MacAddr(6) + port_no(2) +
			// EtherData(TCPclient_info[4])
			setUdpHeader(request, (byte) 0x40); // command
			// Unlike dsc_GetTCPServerMode_Ex, the channel goes into the request and the reply
			// holds one record at offset 24, so ch is not used as a read offset.
			request[5 + 15] = (byte) ch;
			returnFalse = mxSock.udpSent(request, response);
			
			int position_point = 10 + 14;
			if (returnFalse == 1) {
				byte[] tmp = new byte[40];
				TCPClientInfoEX tMode = new TCPClientInfoEX();
				// tmp is one 40-byte scratch array reused for all four names. The name fields are
				// 40 bytes each, at offsets 24, 64, 104 and 144.
				tMode.dstServer1 = mxSock.copyByteArrayToStr(tmp, response, by_byteZero, position_point, 40);
				tMode.dstServer2 = mxSock.copyByteArrayToStr(tmp, response, by_byteZero, position_point + 40, 40);
				tMode.dstServer3 = mxSock.copyByteArrayToStr(tmp, response, by_byteZero, position_point + 80, 40);
				tMode.dstServer4 = mxSock.copyByteArrayToStr(tmp, response, by_byteZero, position_point + 120, 40);
				tMode.dstTcpPort1 = (int) mxSock.byteToInt(response, position_point + 160, 2);
				tMode.dstTcpPort2 = (int) mxSock.byteToInt(response, position_point + 160 + 2, 2);
				tMode.dstTcpPort3 = (int) mxSock.byteToInt(response, position_point + 160 + 4, 2);
				tMode.dstTcpPort4 = (int) mxSock.byteToInt(response, position_point + 160 + 6, 2);
				tMode.localPort1 = (int) mxSock.byteToInt(response, position_point + 160 + 8, 2);
				tMode.localPort2 = (int) mxSock.byteToInt(response, position_point + 160 + 10, 2);
				tMode.localPort3 = (int) mxSock.byteToInt(response, position_point + 160 + 12, 2);
				tMode.localPort4 = (int) mxSock.byteToInt(response, position_point + 160 + 14, 2);
				tMode.connCtrl = (int) mxSock.byteToInt(response, position_point + 160 + 16, 2);
				if ((response[position_point + 160 + 18] & (0x01)) == 1) {
					tMode.ignoreJam = (true);
				} else {
					tMode.ignoreJam = (false);
				}
				return tMode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public IPFilterInfo dsc_GetIPFilter() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			int returnFalse = 1;
			IPFilterInfo filterInfo = new IPFilterInfo();
			// Always 16 entries, one per 12-byte record in the reply.
			filterInfo.ipFilter = new IPFilter[0x10];

			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 192]; // header + Enable + IPFilter(12 * 16)
			setUdpHeader(request, (byte) 0x51); // command
			request[5 + 15] = 0;
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (returnFalse == 1) {
				// Enable is the single byte at offset 22.
				filterInfo.enable = (int) response[position_point + 2];
				for (int i = 0; i < 0x10; i++) {
					byte[] tmp_1 = new byte[4];
					byte[] tmp_2 = new byte[4];
					filterInfo.ipFilter[i] = new IPFilter();
					// Entry i takes 12 bytes: mode at 24 + 12i, address at 28 + 12i and mask at 32
					// + 12i. Entry 15's mask ends at byte 215, the last byte of the response.
					filterInfo.ipFilter[i].mode = mxSock.byteToInt(response, position_point + 4 + 12 * i, 4);
					mxSock.copyByteArray(tmp_1, response, 0, position_point + 8 + 12 * i, 4);
					// getByAddress with a 4-byte array always yields an IPv4 address.
					filterInfo.ipFilter[i].ip = InetAddress.getByAddress(tmp_1);
					mxSock.copyByteArray(tmp_2, response, 0, position_point + 12 + 12 * i, 4);
					filterInfo.ipFilter[i].mask = InetAddress.getByAddress(tmp_2);
				}
			
				return filterInfo;
			} else if (returnFalse == -2) { throw new SocketTimeoutException();
			} else { return null; }
		} catch (Exception ex) { throw ex; }
	}

	public AlertInfo dsc_GetAlert() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int returnFalse = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 8]; // header + MacAddr(6) + alert_info(8B)
			setUdpHeader(request, (byte) 0x52); // command
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (returnFalse == 1) {
				AlertInfo tMode = new AlertInfo();
				// Four 2-byte values at offsets 20, 22, 24 and 26 fill the 28-byte response
				// exactly.
				tMode.eventAlert = (int) mxSock.byteToInt(response, position_point, 2);
				tMode.mailAlert = (int) mxSock.byteToInt(response, position_point + 2, 2);
				tMode.trapAlert = (int) mxSock.byteToInt(response, position_point + 4, 2);
				tMode.doutAlert = (int) mxSock.byteToInt(response, position_point + 6, 2);
				return tMode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public PortAlertInfo dsc_GetPortAlert(int ch) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			int returnFalse = 1;

			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 64]; // header + MacAddr(6) + port_no(2) +
			// alert_info[16](64B)
			setUdpHeader(request, (byte) 0x53); // command
			request[5 + 15] = 0;
			returnFalse = mxSock.udpSent(request, response);
			
			int position_point = 10 + 14;
			if (returnFalse == 1) {
				// Sixteen 4-byte records start at offset 24. Channel 16 reads bytes 84 to 87, the
				// end of the 88-byte buffer.
				position_point += 4 * (ch - 1); // alert_info[16], 4B
				PortAlertInfo tMode = new PortAlertInfo();
				tMode.eventAlert = (byte) response[position_point];
				tMode.mailAlert = (byte) response[position_point + 1];
				tMode.trapAlert = (byte) response[position_point + 2];
				tMode.doutAlert = (byte) response[position_point + 3];
				return tMode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetLCMResetProtect() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int returnFalse = 1;

			byte request[] = new byte[5 + 15]; // header + MacAddr(6)
			byte response[] = new byte[5 + 15 + 4]; // header + MacAddr(6) + LCM_data(4)
			setUdpHeader(request, (byte) 0x55); // command
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (returnFalse == 1) {
				// The byte is sign-extended, so values from 0x80 up come back negative.
				return (int) response[position_point];
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetSysUpTime() throws Exception {
		// This getter returns -1 when not attached instead of throwing, and -1 also stands for a
		// failed exchange.
		if (!isAttach)
			return -1;

		try {
			int returnFalse = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 8];
			setUdpHeader(request, (byte) 0x56); // command
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (returnFalse == 1) {
				// The cast to int keeps only the low 32 bits of the value read.
				return (int) mxSock.byteToInt(response, position_point, 4);
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	// dio_mode 0:DI 1:DO
	public int[] dsc_GetDIOMode(int StartDioNumber, int DioMode) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			// A positive count is required because it sizes both the result array and the bit
			// loop.
			if (DioMode <= 0)
				throw new IllegalArgumentException();
			
			int returnFalse = 1;
			// One byte per 8 channels plus one, so a count that is a multiple of 8 asks for a
			// spare byte. DioMode 3 gives 1 byte, 8 gives 2 and 17 gives 3. The reply buffer is
			// sized from this, not from the count the device echoes.
			int modeBytes = DioMode / 8 + 1;

			byte request[] = new byte[5 + 15 + 3]; // header + MacAddr(6) + count(1) + start_dio(1) + mode_bytes(1)
			byte response[] = new byte[5 + 15 + 3 + modeBytes]; // header + MacAddr(6) + flag(1) + start_dio(1) + mode_bytes(1) + mode[mode_bytes]
			setUdpHeader(request, (byte) 0x62); // command
			request[5 + 15] = 1;
			// Only the low 8 bits of the start number are sent, so 256 goes out as 0.
			request[5 + 15 + 1] = (byte) (StartDioNumber & (0xFF));
			request[5 + 15 + 2] = (byte) (modeBytes & (0xFF));
			returnFalse = mxSock.udpSent(request, response);
			
			if (returnFalse == 1) {
				DIOInfo tMode = new DIOInfo();
				tMode.dioMode = new byte[modeBytes];
				int[] return_mode = new int[DioMode];
				int start_point = 10 + 10;
				tMode.flags = (byte) (response[start_point + 0] & (0xFF));
				tMode.startDioNumber = (byte) (response[start_point + 1] & (0xFF));
				tMode.dioModeBytes = (byte) (response[start_point + 2] & (0xFF));
				for (int i = 0; i < modeBytes; i++)
					tMode.dioMode[i] = (byte) (response[start_point + 3 + i] & (0xFF));
				for (int i = 0; i < DioMode; i++) {
					// Channel i is bit i % 8 of byte i / 8, least significant bit first, so
					// channel 10 is bit 2 of byte 1.
					if (((tMode.dioMode[i / 8] >> (i % 8)) & 1) == 1) {
						return_mode[i] = 1; // DO / OUTPUT
					} else {
						return_mode[i] = 0; // DI / INPUT
					}
				}
				return return_mode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	// dio_mode 0:Low 1:High
	public int[] dsc_GetDIOState(int StartDioNumber, int DioMode) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			if (DioMode <= 0)
				throw new IllegalArgumentException();
		
			int returnFalse = 1;
			int modeBytes = DioMode / 8 + 1;

			byte request[] = new byte[5 + 15 + 3]; // header + MacAddr(6) + count(1) + start_dio(1) + mode_bytes(1)
			byte response[] = new byte[5 + 15 + 3 + modeBytes]; // header + MacAddr(6) + flag(1) + start_dio(1) + mode_bytes(1) + mode[mode_bytes]

			setUdpHeader(request, (byte) 0x63); // command
			request[5 + 15] = 1;
			request[5 + 15 + 1] = (byte) (StartDioNumber & (0xFF));
			request[5 + 15 + 2] = (byte) (modeBytes & (0xFF));
			returnFalse = mxSock.udpSent(request, response);
			
			if (returnFalse == 1) {
				DIOInfo tMode = new DIOInfo();
				tMode.dioMode = new byte[modeBytes];
				int[] return_mode = new int[DioMode];
				int start_point = 10 + 10;
				tMode.flags = (byte) (response[start_point + 0] & (0xFF));
				tMode.startDioNumber = (byte) (response[start_point + 1] & (0xFF));
				tMode.dioModeBytes = (byte) (response[start_point + 2] & (0xFF));
				for (int i = 0; i < modeBytes; i++)
					tMode.dioMode[i] = (byte) (response[start_point + 3 + i] & (0xFF));
				for (int i = 0; i < DioMode; i++) {
					// Same bit layout as dsc_GetDIOMode: channel i is bit i % 8 of byte i / 8.
					if (((tMode.dioMode[i / 8] >> (i % 8)) & 1) == 1) {
						return_mode[i] = 1; // HIGH
					} else {
						return_mode[i] = 0; // LOW
					}
				}
				return return_mode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public SCMInfo dsc_GetCmdState() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			int returnFalse = 1;

			byte request[] = new byte[5 + 15]; // header + MacAddr(6)
			byte response[] = new byte[5 + 15 + 8]; // header + MacAddr(6) + scm(8)
			setUdpHeader(request, (byte) 0x64); // command
			returnFalse = mxSock.udpSent(request, response);

			int start_point = 10 + 10;
			if (returnFalse == 1) {
				SCMInfo tMode = new SCMInfo();
				tMode.scm = new byte[8];
				// The eight state bytes at offsets 20 to 27 are copied as they are.
				for (int i = 0; i < 8; i++) {
					tMode.scm[i] = response[start_point + i];
				}
				return tMode;
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetDioPort() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int returnFalse = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 4];
			setUdpHeader(request, (byte) 0x66); // command
			returnFalse = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (returnFalse == 1) {
				return (int) mxSock.byteToInt(response, position_point, 4);
			} else if (returnFalse == -2) {
				throw new SocketTimeoutException();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetNeciOpModeEx(int port, int category) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			if (port <= 0 || port > 0x10)
				throw new IllegalArgumentException();
			
			if (category < 0 || category > 2)
				throw new IllegalArgumentException();
			
			byte request[] = new byte[5 + 15 + 12]; // header + MacAddr(6) + Port(1) + category(1)
			// Port and category follow the 28-byte header area. They are filled before the request
			// is handed to getNeciHeader.
			request[28] = (byte) port;
			request[29] = (byte) category;
			
			byte response[] = new byte[5 + 15 + 16]; // header + MacAddr(6) + response(1) + port(1) + category(1) + OpMode(2)
			// A false result gives -1 rather than an exception. The byte read back is
			// sign-extended.
			if (getNeciHeader((byte) 0x57, 0x0101, 0x0201, request, response) == false)
				return -1;
			else
				return ((int) response[32]);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetNeciConsoleEx() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			byte request[] = new byte[5 + 15 + 8];
			byte response[] = new byte[5 + 15 + 10];

			// response[28] is the high byte and response[29] the low byte of the value returned.
			if (getNeciHeader((byte) 0x57, 0x0001, 0x0100, request, response) == false)
				return -1;
			else
				return ((int) response[28] << 8) + ((int) response[29]);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public ConsolePortInfo dsc_GetNeciConsolePort() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			byte request[] = new byte[5 + 15 + 8];
			byte response[] = new byte[5 + 15 + 12]; // ... + HTTP(2) + Telnet(2)

			byte end_point = 10 + 10 + 8;
			if (getNeciHeader((byte) 0x57, 0x0001, 0x0101, request, response) == false)
				return null;
			else {
				ConsolePortInfo tMode = new ConsolePortInfo();
				// Each byte is masked before shifting so a byte above 0x7F is not sign-extended.
				// The bytes 0x1F, 0x90 give 8080.
				tMode.http_port = (((int) response[end_point + 0] & 0x000000FF) << 8) + (((int) response[end_point + 1] & 0x000000FF));
				tMode.telnet_port = (((int) response[end_point + 2] & 0x000000FF) << 8) + (((int) response[end_point + 3] & 0x000000FF));
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public PINFUNC dsc_GetNeciPinFunc(int dio_idx) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			if (dio_idx < 0)
				throw new IllegalArgumentException();

			byte request[] = new byte[5 + 15 + 12];
			byte response[] = new byte[5 + 15 + 12]; // ... + dio_idx(1) + func(1)

			byte end_point = 10 + 10 + 8;
			// Only negatives are rejected. The index is cut to its low 8 bits, so 256 is sent as
			// 0.
			request[end_point] = (byte) dio_idx;

			if (getNeciHeader((byte) 0x57, 0x0001, 0x0200, request, response) == false)
				return null;
			else {
				PINFUNC tMode = new PINFUNC();
				tMode.dio_idx = response[end_point + 0];
				tMode.func = response[end_point + 1];
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public int dsc_GetNeciMaxDIO() throws Exception {
		// There is no attach check here. A null from getDeviceInfo gives -1.
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null) {
			return -1;
		}

		// apId is an int and >> is arithmetic, so an id with the top bit set never shifts down to
		// 0x41. 0x80002100 >> 8 is 0xFF800021 and would give 8 without the overrides below. An id
		// such as 0x4102 shifts to 0x41 and gives 4.
		int max_dio = (deviceInfo.apId >> 8) == 0x41 ? 4 : 8;

		if (deviceInfo.apId == 0x80002100) {
			max_dio = 9;
		} else if (deviceInfo.apId == 0x80007100) {
			max_dio = 3;
		} else if (deviceInfo.apId == 0x800071A1) {
			max_dio = 4;
		}
		return max_dio;
	}

	public RealCOMInfoNE dsc_GetNeciRealCOMConfig(int port, int category) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		try {
			if (port <= 0 || port > 0x10)
				throw new IllegalArgumentException();
			if (category < 0 || category > 2)
				throw new IllegalArgumentException();
			
			byte request[] = new byte[5 + 15 + 12]; // ... + portNo(1) + category(1)
			byte response[] = new byte[5 + 15 + 16]; // ... + maxConn(1) + drvCtrl(1)

			int start_point = 10 + 10 + 8;
			request[start_point] = (byte) port;
			request[start_point + 1] = (byte) (category & (0x00FF));
			
			if (this.getNeciHeader((byte) 0x57, 0x0101, 0x0102, request, response) == false)
				return null;
			else {
				RealCOMInfoNE tMode = new RealCOMInfoNE();
				// Reply fields start 4 bytes past offset 28, with maxConn at 32 and drvCtrl at 33.
				tMode.maxConn = (byte) (response[start_point + 4] & (0xFF));
				// Here drvCtrl is true only when the whole byte equals 1, while the _Ex readers
				// test bit 0, so a byte of 3 reads false here.
				if (((int) response[start_point + 4 + 1] & (0x00FF)) == 1) {
					tMode.drvCtrl = true;
				} else {
					tMode.drvCtrl = false;
				}
				return tMode;
			}

		} catch (Exception ex) {
			throw ex;
		}
	}

	public TCPServerInfoNE dsc_GetNeciTCPServerConfig(int port, int connMode) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		try {
			if (port <= 0 || port > 0x10)
				throw new IllegalArgumentException();
			if (connMode < 0 || connMode > 2)
				throw new IllegalArgumentException();
			
			byte request[] = new byte[5 + 15 + 12]; // ... + port(1) + category(1)
			byte response[] = new byte[5 + 15 + 20]; // ... + cmdPort(2) + listenPort(2) + connMode(1) + maxConn(1) + protocol(1)

			int start_point = 10 + 10 + 8;
			request[start_point] = (byte) port;
			// connMode is limited to 0 to 2 and goes in the byte the other NECI requests use for
			// category.
			request[start_point + 1] = (byte) (connMode & (0x00FF));
			if (this.getNeciHeader((byte) 0x57, 0x0101, 0x010A, request, response) == false)
				return null;
			else {
				TCPServerInfoNE tMode = new TCPServerInfoNE();
				// These ports are read with byteToIntInOrder rather than byteToInt, the helper the
				// other getters use.
				tMode.cmdPort = (int) mxSock.byteToIntInOrder(response, start_point + 4, 2);
				tMode.listenPort = (int) mxSock.byteToIntInOrder(response, start_point + 4 + 2, 2);
				tMode.connMode = (byte) (response[start_point + 4 + 4] & (0xFF));
				tMode.maxConn = (byte) (response[start_point + 4 + 5] & (0xFF));
				tMode.procotol = (byte) (response[start_point + 4 + 6] & (0xFF));
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
}
