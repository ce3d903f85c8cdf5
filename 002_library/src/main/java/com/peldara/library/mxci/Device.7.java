package com.peldara.library.mxci;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import javax.security.auth.login.LoginException;

/**
 * Each request in this class follows the same order: require an attached session, validate the
 * arguments, require a login, send one fixed-size request, then check a 4-byte reply. Argument
 * errors are therefore reported before a missing login.
 */
public class Device {

	/**
	 * These are non-static inner classes, so an instance needs an enclosing Device, as in
	 * device.new AlertInfo().
	 */
	public class AlertInfo {
		public int eventAlert;
		public int mailAlert;
		public int trapAlert;
		public int doutAlert;
	}

	public class ConnectionInfo {
		public int srcTcpPort; // 1 ~ 65535
		public int dstTcpPort; // 1 ~ 65535
		public String dstIp; // IP address
	}

	/**
	 * Packing settings for one port. tout and dlen are sent as 2-byte values.
	 */
	public class DataPackingInfoEx {
		public boolean ch1Enable; // false:Disable, true:Enable
		public boolean ch2Enable; // false:Disable, true:Enable
		public byte delimiterProcess;
		public byte ch1; // 1 byte
		public byte ch2; // 1 byte
		public int tout;
		public int dlen;
	}

	/**
	 * One filter entry. mode must be 0 or 1, and ip and mask must both be set.
	 */
	public class IPFilter {
		public long mode; // 0 ~ 1
		public InetAddress ip; // ip address
		public InetAddress mask; // mask
	}

	public class PortAlertInfo {
		public byte eventAlert;
		public byte mailAlert;
		public byte trapAlert;
		public byte doutAlert;
	}

	/**
	 * Four destination ranges for one port. Every address must be non-null and every port must be
	 * 1 to 65535.
	 */
	public class UDPInfo {
		public InetAddress dstIpBeg1; // ip address
		public InetAddress dstIpEnd1; // ip address
		public InetAddress dstIpBeg2; // ip address
		public InetAddress dstIpEnd2; // ip address
		public InetAddress dstIpBeg3; // ip address
		public InetAddress dstIpEnd3; // ip address
		public InetAddress dstIpBeg4; // ip address
		public InetAddress dstIpEnd4; // ip address
		public int dstPort1;
		public int dstPort2;
		public int dstPort3;
		public int dstPort4;
		public int listenPort;
	}

	/**
	 * Up to four destinations for one port. Every name must be non-null, and every port must be
	 * set even if its destination is unused.
	 */
	public class TCPClientInfoEX {
		public String dstServer1; // up to 40 chars
		public String dstServer2; // up to 40 chars
		public String dstServer3; // up to 40 chars
		public String dstServer4; // up to 40 chars
		public int dstTcpPort1; // 1 ~ 65535
		public int dstTcpPort2; // 1 ~ 65535
		public int dstTcpPort3; // 1 ~ 65535
		public int dstTcpPort4; // 1 ~ 65535
		public int localPort1; // 1 ~ 65535
		public int localPort2; // 1 ~ 65535
		public int localPort3; // 1 ~ 65535
		public int localPort4; // 1 ~ 65535
		public int connCtrl;
		public boolean ignoreJam;
	}

	public class TCPServerInfoEX {
		public int cmdPort; // 1 ~ 65535
		public int listenPort;
		public byte maxConn;
		public boolean drvCtrl; // false: Disable, true: Enable
		public boolean ignoreJam;
	}

	public class RealCOMInfoEX {
		public byte maxConn;
		public boolean drvCtrl; // false: Disable, true: Enable
		public boolean ignoreJam;
	}

	public class RTelnetInfo {
		public int listenPort;
		public byte mapCrlf;
	}

	/**
	 * Set by the attach and login steps. Every request checks isAttach first and isLogin last.
	 */
	private MxSock mxSock = null;
	private boolean isAttach = false;
	private boolean isLogin = false;

	/**
     * Set UDP configuration. (Need to login)
     * @param ui, UDPInfo object.
     */
	public void dsc_SetUDPConfig(int slot, UDPInfo ui) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();

			// Port-specific requests accept slot values 1 to 16. The slot goes in byte 4, and
			// field data starts at byte 8.
			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(ui == null)
				throw new IllegalArgumentException();
			// All four ranges must be given, even if unused, because every address is written into
			// the fixed layout.
			if(ui.dstIpBeg1 == null || ui.dstIpEnd1 == null || ui.dstIpBeg2 == null || ui.dstIpEnd2 == null
					|| ui.dstIpBeg3 == null || ui.dstIpEnd3 == null || ui.dstIpBeg4 == null
					|| ui.dstIpEnd4 == null)
				throw new IllegalArgumentException();
			if(ui.dstPort1 < 1 || ui.dstPort1 > 65535)
				throw new IllegalArgumentException();
			if(ui.dstPort2 < 1 || ui.dstPort2 > 65535)
				throw new IllegalArgumentException();
			if(ui.dstPort3 < 1 || ui.dstPort3 > 65535)
				throw new IllegalArgumentException();
			if(ui.dstPort4 < 1 || ui.dstPort4 > 65535)
				throw new IllegalArgumentException();
			if(ui.listenPort < 1 || ui.listenPort > 65535)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x49;
			// 58 bytes: four 12-byte groups (start address, end address, 4-byte port) from byte 8
			// to 55, then a 2-byte listen port at 56.
			byte[] sendBuffer = new byte[58];
			byte[] readBuffer = new byte[4];

			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;

			// Only the first four bytes of each address are placed, so the layout assumes IPv4
			// addresses.
			mxSock.copyByteArray(sendBuffer, ui.dstIpBeg1.getAddress(), 8, 0, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpEnd1.getAddress(), 12, 0, 4);
			mxSock.intToByte(ui.dstPort1, sendBuffer, 16, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpBeg2.getAddress(), 20, 0, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpEnd2.getAddress(), 24, 0, 4);
			mxSock.intToByte(ui.dstPort2, sendBuffer, 28, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpBeg3.getAddress(), 32, 0, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpEnd3.getAddress(), 36, 0, 4);
			mxSock.intToByte(ui.dstPort3, sendBuffer, 40, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpBeg4.getAddress(), 44, 0, 4);
			mxSock.copyByteArray(sendBuffer, ui.dstIpEnd4.getAddress(), 48, 0, 4);
			mxSock.intToByte(ui.dstPort4, sendBuffer, 52, 4);
			mxSock.intToByte(ui.listenPort, sendBuffer, 56, 2);

			// -2 means the reply timed out, and any other value except 1 is an I/O failure. Only
			// after that is the reply header checked.
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set connection infomation. (Need to login)
     * @param ci, ConnectionInfo object.
     */
	public void dsc_SetConnection(int slot, ConnectionInfo ci) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();			

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(ci == null)
				throw new IllegalArgumentException();
			if(ci.srcTcpPort < 1 || ci.srcTcpPort > 65535)
				throw new IllegalArgumentException();
			if(ci.dstTcpPort < 1 || ci.dstTcpPort > 65535)
				throw new IllegalArgumentException();
			if(ci.dstIp == null)
				throw new IllegalArgumentException();
			// The name must be under 40 characters so that, starting at byte 12, it ends by byte
			// 51 of the 52-byte buffer.
			if(ci.dstIp.length() >= 40)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x4A;
			byte[] sendBuffer = new byte[52];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// The source and destination ports take 2 bytes each, at bytes 8 and 10.
			mxSock.intToByte(ci.srcTcpPort, sendBuffer, 8, 2);
			mxSock.intToByte(ci.dstTcpPort, sendBuffer, 10, 2);
			mxSock.copyByteArray(sendBuffer, ci.dstIp.getBytes(), 12, 0, ci.dstIp.length());
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			System.err.println(e.toString());
		}
	}

	/**
     * Set remote TELNET configuration. (Need to login)
     * @param ri, RTelnetInfo object.
     */
	public void dsc_SetRTelnet(int slot, RTelnetInfo ri) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();			

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(ri == null)
				throw new IllegalArgumentException();
			if(ri.listenPort < 1 || ri.listenPort > 65535)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x4C;
			byte[] sendBuffer = new byte[16];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			mxSock.intToByte(ri.listenPort, sendBuffer, 8, 2);
			sendBuffer[10] = ri.mapCrlf;
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set data packing information. (Need to login)
     * @param dpi, DataPackingInfoEx object.
     */
	public void dsc_SetDataPacking_Ex(int slot, DataPackingInfoEx dpi) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();		
			
			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(dpi == null)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();
			
			final byte msgByte = 0x4D;
			byte[] sendBuffer = new byte[20];
			byte[] readBuffer = new byte[4];
			
			byte TCPFlag = 0;
			
			setTcpHeader(sendBuffer, msgByte	);
			sendBuffer[4] = (byte) slot;
			
			// bit 0: ch1 enabled, bit 1: ch2 enabled, combined with the delimiter process
			if(dpi.ch1Enable == true)
				TCPFlag |= 0x01;
			if(dpi.ch2Enable == true)
				TCPFlag |= 0x02;
			
			TCPFlag |= dpi.delimiterProcess;
			sendBuffer[8] = (byte) TCPFlag;
			sendBuffer[9] = dpi.ch1;
			sendBuffer[10] = dpi.ch2;
			// tout and dlen take 2 bytes each, at bytes 11 and 13. Neither is range-checked here.
			mxSock.intToByte(dpi.tout, sendBuffer, 11, 2);
			mxSock.intToByte(dpi.dlen, sendBuffer, 13, 2);
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set driver mode. (Need to login)
     * @param rci, RealCOMInfoEX object.
     */
	public void dsc_SetDriverMode_Ex(int slot, RealCOMInfoEX rci) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();			

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(rci == null)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x4E;
			byte[] sendBuffer = new byte[16];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// maxConn goes in byte 8. The two flags are sent as 0 or 1 in bytes 9 and 10.
			sendBuffer[8] = rci.maxConn;
			if(rci.drvCtrl)
				sendBuffer[9] = (byte)1;
			else 
				sendBuffer[9] = 0;
			if(rci.ignoreJam)
				sendBuffer[10] = (byte)1;
			else
				sendBuffer[10] = 0;
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set TCP server mode. (Need to login)
     * @param si, TCPServerInfoEX object.
     */
	public void dsc_SetTCPSvrMode_Ex(int slot, TCPServerInfoEX si) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();			

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(si == null)
				throw new IllegalArgumentException();
			if(si.cmdPort < 1 || si.cmdPort > 65535)
				throw new IllegalArgumentException();
			if(si.listenPort < 1 || si.listenPort > 65535)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x4F;
			byte[] sendBuffer = new byte[20];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// The two ports go at bytes 8 and 10, maxConn at byte 12, and the flags as 0 or 1 at
			// bytes 13 and 14.
			mxSock.intToByte(si.cmdPort, sendBuffer, 8, 2);
			mxSock.intToByte(si.listenPort, sendBuffer, 10, 2);
			sendBuffer[12] = si.maxConn;
            if(si.drvCtrl)
            	sendBuffer[13] = (byte)1;
            else 
            	sendBuffer[13] = 0;
            if(si.ignoreJam)
            	sendBuffer[14] = (byte)1;
            else
            	sendBuffer[14] = 0;
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Send TCP client mode settings. (Need to login)
     * @param ci, TCPClientInfoEX object.
     */
	public void dsc_GetTCPClientMode_Ex(int slot, TCPClientInfoEX ci) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();			

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(ci == null)
				throw new IllegalArgumentException();
			
			if(ci.dstServer1 == null)
				throw new IllegalArgumentException();
			if(ci.dstServer2 == null)
				throw new IllegalArgumentException();
			if(ci.dstServer3 == null)
				throw new IllegalArgumentException();
			if(ci.dstServer4 == null)
				throw new IllegalArgumentException();
			
			// A name may be exactly 40 characters. Such a name fills its whole field with no zero
			// byte after it.
			if(ci.dstServer1.length() > 40)
				throw new IllegalArgumentException();
			if(ci.dstServer2.length() > 40)
				throw new IllegalArgumentException();
			if(ci.dstServer3.length() > 40)
				throw new IllegalArgumentException();
			if(ci.dstServer4.length() > 40)
				throw new IllegalArgumentException();
			
			if(ci.dstTcpPort1 < 1 || ci.dstTcpPort1 > 65535)
				throw new IllegalArgumentException();
			if(ci.dstTcpPort2 < 1 || ci.dstTcpPort2 > 65535)
				throw new IllegalArgumentException();
			if(ci.dstTcpPort3 < 1 || ci.dstTcpPort3 > 65535)
				throw new IllegalArgumentException();
			if(ci.dstTcpPort4 < 1 || ci.dstTcpPort4 > 65535)
				throw new IllegalArgumentException();
			
			if(ci.localPort1 < 1 || ci.localPort1 > 65535)
				throw new IllegalArgumentException();
			if(ci.localPort2 < 1 || ci.localPort2 > 65535)
				throw new IllegalArgumentException();
			if(ci.localPort3 < 1 || ci.localPort3 > 65535)
				throw new IllegalArgumentException();
			if(ci.localPort4 < 1 || ci.localPort4 > 65535)
				throw new IllegalArgumentException();
			
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x40;
			// Four 40-byte name fields at bytes 8, 48, 88 and 128 end at byte 167. Eight 2-byte
			// ports follow from byte 168, then connCtrl at 184 and the flag at 186. The remaining
			// bytes stay zero.
			byte[] sendBuffer = new byte[192];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			mxSock.copyByteArray(sendBuffer, ci.dstServer1.getBytes(), 8, 0, ci.dstServer1.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer2.getBytes(), 48, 0, ci.dstServer2.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer3.getBytes(), 88, 0, ci.dstServer3.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer4.getBytes(), 128, 0, ci.dstServer4.length());
			
			mxSock.intToByte(ci.dstTcpPort1, sendBuffer, 168, 2);
			mxSock.intToByte(ci.dstTcpPort2, sendBuffer, 170, 2);
			mxSock.intToByte(ci.dstTcpPort3, sendBuffer, 172, 2);
			mxSock.intToByte(ci.dstTcpPort4, sendBuffer, 174, 2);
			mxSock.intToByte(ci.localPort1, sendBuffer, 176, 2);
			mxSock.intToByte(ci.localPort2, sendBuffer, 178, 2);
			mxSock.intToByte(ci.localPort3, sendBuffer, 180, 2);
			mxSock.intToByte(ci.localPort4, sendBuffer, 182, 2);
			mxSock.intToByte(ci.connCtrl, sendBuffer, 184, 2);
			
            if(ci.ignoreJam)
            	sendBuffer[186] = (byte)1;
            else
            	sendBuffer[186] = 0;
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set IP filter. (Need to login)
     * @param index, byte, IP filter index.
     * @param ipfi, IPFilter object.
     */
	public void dsc_SetIPFilter(int slot, byte index, IPFilter ipfi) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();

			// The filter index is 0 to 15 and is sent in byte 5, beside the slot byte.
			if(index < 0 || index >= 16)
				throw new IllegalArgumentException();
			if(ipfi == null)
				throw new IllegalArgumentException();
			if(ipfi.ip == null || ipfi.mask==null)
				throw new IllegalArgumentException();
			if(ipfi.mode < 0 || ipfi.mode > 1)
				throw new IllegalArgumentException();
			// Only slot values up to 1 pass here, unlike the 1 to 16 range of the other port
			// requests.
			if(slot > 1)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x51;
			byte[] sendBuffer = new byte[20];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			sendBuffer[5] = index;
			
			// The mode, 0 or 1, is sent as a 4-byte value at byte 8. The address follows at 12 and
			// the mask at 16, filling the 20-byte buffer exactly.
			mxSock.intToByte((int) ipfi.mode, sendBuffer, 8, 4);
			// Indexing the first four bytes takes an IPv4 address whole. A longer address would be
			// cut to its first four bytes.
			for(int i = 0; i < 4; i++) {
				sendBuffer[12+i] = ipfi.ip.getAddress()[i];
			}
			for(int i = 0; i < 4; i++) {
				sendBuffer[16+i] = ipfi.mask.getAddress()[i]; 
			}
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set device alert. (Need to login)
     * @param ai, AlertInfo object
     */
	public void dsc_SetAlert(AlertInfo ai) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();

			if(ai == null)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			// This request has no slot, so the four 2-byte alert values start right after the
			// header at byte 4 and fill bytes 4 to 11.
			final byte msgByte = 0x52;
			byte[] sendBuffer = new byte[12];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			
			
			mxSock.intToByte(ai.eventAlert, sendBuffer, 4, 2);
			mxSock.intToByte(ai.mailAlert, sendBuffer, 6, 2);
			mxSock.intToByte(ai.trapAlert, sendBuffer, 8, 2);
			mxSock.intToByte(ai.doutAlert, sendBuffer, 10, 2);
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set port alert. (Need to login)
     * @param pai, PortAlertInfo object
     */
	public void dsc_SetPortAlert(int slot, PortAlertInfo pai) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();

			if(pai == null)
				throw new IllegalArgumentException();
			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x53;
			byte[] sendBuffer = new byte[12];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// One byte per alert kind, at bytes 8 to 11, filling the 12-byte buffer exactly.
			sendBuffer[8] = (byte) pai.eventAlert;
			sendBuffer[9] = (byte) pai.mailAlert;
			sendBuffer[10] = (byte) pai.trapAlert;
			sendBuffer[11] = (byte) pai.doutAlert;
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set LCM reset protection. (Need to login)
     * @param lcmy, byte, LCM reset protection.
     */
	public void dsc_SetLCMResetProtect(byte lcmy) throws Exception {
		try {
			if(!isAttach)
				throw new IllegalStateException();
			if(!isLogin)
				throw new LoginException();

			// The protection value is the only field and is sent in byte 4 of an 8-byte request.
			final byte msgByte = 0x55;
			byte[] sendBuffer = new byte[8];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte)lcmy;
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			checkTcpHeader(readBuffer);
		}
		catch(Exception e)
        {
			throw e;
		}
	}

}
