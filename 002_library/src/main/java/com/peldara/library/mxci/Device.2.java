package com.peldara.library.mxci;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * One networked device addressed by its IP and MAC. Every dsc_ query needs dsc_Attach first. Each
 * sends a request that starts with a 20-byte header from setUdpHeader. It reads the payload from
 * offset 20 of the reply. From udpSent, 1 means success and -2 means timeout.
 */
public class Device
{
	public class SearchInfo
	{
		public InetAddress ip1;
		public byte[] 	   mac1;
		public InetAddress ip2;
		public byte[] 	   mac2;
	}
	
	public class DeviceInfo
	{
		public int 	   apId;
		public int 	   hwId;
		public byte[]  challenge;
		private String tmp_pass;
	}

	public class KernelInfo
	{
		public long firm_version;
		public long bios_version;
		public long serial_no;
		public int  flag;
		public int  dsciVersion;
	}
	
	public class IPLocationInfo
	{
		public String server;
		public int	  port;
		public int	  period;
	}
	
	public class SNMPInfo
	{
		public boolean isEnable;
		public String community;
		public String location;
		public String contact;
		public String trap;
	}
	
	public class MailInfo
	{
		public String  mailServer;
		public boolean authEnable;
		public String  fromAccount;
		public String  toAccount1;
		public String  toAccount2;
		public String  toAccount3;
		public String  toAccount4;
	}
	
	public class TCPClientInfoNE
	{
		public String  dstServer1;
		public String  dstServer2;
		public String  dstServer3;
		public String  dstServer4;
		public int  dstTcpPort1;
		public int  dstTcpPort2;
		public int  dstTcpPort3;
		public int  dstTcpPort4;
		public int  localPort1;
		public int  localPort2;
		public int  localPort3;
		public int  localPort4;
		public int  connMode;
		public int	retryTimeout;
		public byte startCh;
		public boolean response;
	}
	
	public class UDPInfoNE
	{
		public InetAddress dstIpBeg1;
		public InetAddress dstIpEnd1;
		public InetAddress dstIpBeg2;
		public InetAddress dstIpEnd2;
		public InetAddress dstIpBeg3;
		public InetAddress dstIpEnd3;
		public InetAddress dstIpBeg4;
		public InetAddress dstIpEnd4;
		public int		 dstPort1;
		public int		 dstPort2;
		public int		 dstPort3;
		public int		 dstPort4;
		public int		 listenPort;
		public byte		 serialFormat;
	}
	
	public class PassivePWInfoNE
	{
		public boolean enable;
	}
	
	public class TCPCommonInfoNE
	{
		public int tcpAliveChk;
		public boolean ignoreJammedIp;
		public byte role;
	}
	
	public class DiscInfoNE
	{
		public byte mode;
		public byte eotChar;
		public int	inactivityTime;
	}
	
	public class PackingInfoNE
	{
		public byte flag;
		public byte ch1;
		public byte ch2;
		public int  tout;
		public int  dlen;
	}
	
	public class PHY_MODE
	{
    	public byte current;
    	public byte last;
    	public byte status;
	};
	
	public class PHY_INFO
	{
    	public byte index;
    	public byte interfaces;
    	public PHY_MODE[] phy_mode;
	};
	
	public class PINFUNC
	{
    	public byte dio_idx;
    	public byte func;
	};
	
	public class IFCONFIGINFO
	{
    	public int ifid;
    	public int flag;
    	public InetAddress ipaddr;
    	public InetAddress netmask;
    	public InetAddress gateway;
	};

	public class IFCONFIGCNTINFO
	{
    	public int retcnt;
    	public IFCONFIGINFO[] info;
	};
	
	//
	// Public Variable
	//
	public SearchInfo  searchInfo = null;
	public DeviceInfo  deviceInfo = null;
	public KernelInfo  kernelInfo = null;
	
	//
	// Private Variable
	//
	private InetAddress ipLocationIP = null;
	private DatagramSocket ipLocHandle = null;
	private MxSock mxSock = null;
	private boolean isAttach = false;
	private boolean isLogin = false;

	//
	// Constructor 
	//
	public Device(InetAddress ip, byte[] mac)
	{
		initDevice(ip, mac);
	}
	
	public Device(InetAddress ip, byte[] mac, OperationListener opListener)
	{
		// initDevice must run first, because it creates the mxSock that receives the listener.
		initDevice(ip, mac);
		mxSock.dsc_LibSetProc(opListener);
	}
	
	/**
	 * The MAC must have at least 6 bytes; only the first 6 are copied. The ip2 and mac2 fields are
	 * not set here.
	 */
	private void initDevice(InetAddress ip, byte[] mac)
	{
		searchInfo = new SearchInfo();
		searchInfo.mac1 = new byte[6];
		searchInfo.mac2 = new byte[6];
		deviceInfo = new DeviceInfo();
		deviceInfo.challenge = new byte[4];
		kernelInfo = new KernelInfo();
		isAttach = false;
		isLogin = false;
		mxSock = new MxSock();
		
		for (int i=0; i<searchInfo.mac1.length; i++) {
			searchInfo.mac1[i] = mac[i];
		}
		searchInfo.ip1 = ip;
	}
	
	public void setDeviceInfo(int APID, int HWID)
	{
		deviceInfo.apId = APID;
		deviceInfo.hwId = HWID;
	}
	
	public void dsc_Attach() throws Exception
	{
		try {
			// These are public fields that a caller can set to null, so they are checked again
			// here.
			if (searchInfo == null || deviceInfo == null || kernelInfo == null || mxSock == null) {
				isAttach = false;
				throw new IOException();
			} else {
				isAttach = true;
				// A fresh attach always starts logged out.
				isLogin = false;
				mxSock.initUdp(searchInfo.ip1);
				mxSock.initTcp(searchInfo.ip1);
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	public void dsc_Detach() throws Exception
	{
		// The flags are cleared before the sockets are closed, so the device counts as detached
		// even if a close throws.
		isAttach = false;
		isLogin = false;
		
		try {
			mxSock.closeUdp();
			mxSock.closeTcp();
		} catch (Exception err) {
			throw err;
		}
	}

	public void dsc_Locate(int status) throws Exception
	{
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[20];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// Only values up to 1 are rejected. The value is sent as one byte at offset 20, and
			// byte 21 stays zero.
			if (status > 1) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 2);
			sentData[20] = (byte)status;
			recvLen = mxSock.udpSent(sentData, recvData); 
		
			if (recvLen == -2) throw new SocketTimeoutException();
			else if (recvLen != 1) throw new IOException();
		} catch (Exception err) {
			throw err;
		}
	}
	
	public String dsc_GetName() throws Exception
	{
		String    retData  = "";
		byte[]	  nameData = null;
		int  	  recvLen  = 0;
		byte[]    recvData = new byte[60];
		byte[]    sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			nameData = new byte[40];
			setUdpHeader(sentData, (byte) 16);
			
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				// The name is the 40 bytes at offset 20, which fits the 60-byte buffer.
				retData = mxSock.copyByteArrayToStr(nameData, recvData, 0, 20, 40);
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		// Any reply code other than 1 or -2 gives an empty string, not an exception.
		return retData;
	}
	
	public KernelInfo dsc_GetKernelInfo() throws Exception
	{
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[36];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 22);
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				// Reads the five fields from bytes 20..35, which fill the 36-byte buffer exactly.
				kernelInfo.firm_version  = mxSock.byteToInt(recvData,
						20, 4);
				kernelInfo.bios_version  = mxSock.byteToInt(recvData,
						20+4, 4);
				kernelInfo.serial_no	 = mxSock.byteToInt(recvData,
						20+8, 4);
				kernelInfo.flag 		 = mxSock.byteToInt(recvData,
						20+12, 2);
				kernelInfo.dsciVersion   = mxSock.byteToInt(recvData,
						20+14, 2);
			} else if (recvLen == -2) {
				throw new SocketTimeoutException(); 
			}
		} catch (Exception err) {
			throw err;
		}
		
		// Fills and returns the shared kernelInfo object. On a reply code other than 1 or -2, it
		// returns that object unchanged.
		return kernelInfo;
	}
	
	public byte dsc_GetConsole() throws Exception
	{
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[21];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 25);
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				return recvData[20];
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} else {
				// A reply code other than 1 or -2 is reported as 0xFF, not as an exception.
				return (byte)0xFF;
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	public InetAddress dsc_GetIP(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// Only 0xFF is accepted. It is sent as the byte at offset 20.
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 33);
			sentData[20] = (byte)type;
			recvLen = mxSock.udpSent(sentData, recvData);
			
			if (recvLen == 1) {
				// The address is the 4 bytes at offset 20, which is all of the 24-byte reply after
				// the header.
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	public InetAddress dsc_GetNetmask(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 34);
			sentData[20] = (byte)type;
			recvLen = mxSock.udpSent(sentData, recvData);
			
			if (recvLen == 1) {
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	public InetAddress dsc_GetGateway(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 35);
			sentData[20] = (byte)type;
			recvLen = mxSock.udpSent(sentData, recvData);
			
			if (recvLen == 1) {
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	public byte dsc_GetIPConfig(int type) throws Exception
	{
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[21];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 36);
			sentData[20] = (byte)type;
			
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				return recvData[20];
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} else {
				// A reply code other than 1 or -2 is reported as 0xFF, not as an exception.
				return (byte)0xFF;
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	public IFCONFIGCNTINFO dsc_GetIfConfig(int type) throws Exception
	{
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[1048];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// Negative values are rejected. Any other value is truncated to one byte at offset 20.
			if (type < 0) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 38);
			sentData[20] = (byte)type;
			
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				IFCONFIGCNTINFO info = new IFCONFIGCNTINFO();
				
				info.retcnt  = mxSock.byteToInt(recvData, 20, 2);
				// Rejects counts the 1048-byte buffer cannot hold. 64 entries is the maximum,
				// because (1048 - 24) / 16 = 64 and the last entry then ends exactly at byte 1048.
				if (info.retcnt < 0 || info.retcnt > (recvData.length - (20 + 4)) / 16)
					throw new IOException();
				info.info 	 = new IFCONFIGINFO[info.retcnt];
				
				// Each interface entry is 16 bytes, starting 4 bytes after the header
				for (int i=0; i<info.retcnt; i++) 
				{
					byte[] ifData     = null;
					byte[] namedata   = null;
					ifData 			  = new byte[4];
					namedata		  = new byte[40];
					info.info[i] 	  = new IFCONFIGINFO();
					// Entry i starts at 24 + 16*i, laid out as ifid (2 bytes), flag (2), ip (4),
					// netmask (4), gateway (4). So entry 1 starts at 40 and its gateway sits at
					// 52..55.
					info.info[i].ifid = mxSock.byteToInt(recvData,
							(20 + 4 + (i*16)), 2);
					info.info[i].flag = mxSock.byteToInt(recvData,
						 	(20 + 4 + (i*16) + 2), 2);
					
					mxSock.copyByteArray(ifData, recvData, 0,
							(20 + 4 + (i*16) + 4), 4);
					info.info[i].ipaddr = InetAddress.getByAddress(ifData);
					
					mxSock.copyByteArray(ifData, recvData, 0,
							(20 + 4 + (i*16) + 8), 4 );
					info.info[i].netmask = InetAddress.getByAddress(ifData);
					
					mxSock.copyByteArray(ifData, recvData, 0,
							(20 + 4 + (i*16) + 12 ), 4 );
					info.info[i].gateway = InetAddress.getByAddress(ifData);
				}

				return info;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		// A reply code other than 1 or -2 gives null here rather than an exception.
		return null;
	}
	
	public InetAddress[] dsc_GetDNS(int type) throws Exception
	{
		InetAddress[] dnsIP = null;
		byte[]   dnsData  = null;
		int  	 recvLen  = 0;
		byte[]   recvData = new byte[28];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			dnsIP 	 = new InetAddress[2];
			dnsData  = new byte[4];
			setUdpHeader(sentData, (byte) 39);
			sentData[20] = (byte)type;
			recvLen = mxSock.udpSent(sentData, recvData);
			
			if (recvLen == 1) {
				// The two addresses are at offsets 20 and 24, and together they fill the 28-byte
				// buffer.
				mxSock.copyByteArray(dnsData, recvData, 0, 20, 4);
				dnsIP[0] = InetAddress.getByAddress(dnsData);
				mxSock.copyByteArray(dnsData, recvData, 0, 20+4, 4);
				dnsIP[1] = InetAddress.getByAddress(dnsData);
				return dnsIP;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}

	public IPLocationInfo dsc_GetIPLocation(int type) throws Exception
	{
		byte[]   data	   = null;
		int  	 recvLen   = 0;
		byte[]   recvData  = new byte[64];
		byte[]   sentData  = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 37);
			sentData[20] = (byte)type;
			recvLen = mxSock.udpSent(sentData, recvData);
			
			if (recvLen == 1) {
				data 	   = new byte[40];
				IPLocationInfo info = new IPLocationInfo();
				// The layout is server (40 bytes at 20), then port at 60 and period at 62, two
				// bytes each. That ends at byte 64.
				info.server= mxSock.copyByteArrayToStr(data, recvData,
						0, 20, 40);
				info.port  = mxSock.byteToInt(recvData, 20+40, 2);
				info.period= mxSock.byteToInt(recvData, 20+42, 2);
				return info;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	public SNMPInfo dsc_GetSNMP() throws Exception
	{
		int  	 recvLen  = 0;
		SNMPInfo info = new SNMPInfo();
		byte[]   recvData = new byte[184];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 40);
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				byte[] str = new byte[40];

				//
				// Get SMNP Activation Status
				//
				if ((0xFF & recvData[20]) == 1)
					info.isEnable = true;
				else
					info.isEnable = false;
				//
				// Get Community String
				//
				info.community = mxSock.copyByteArrayToStr(str, recvData, 0,
						20 + 4, 40);
				//
				// Get Location String
				//
				info.location = mxSock.copyByteArrayToStr(str, recvData, 0,
						20 + 4 + 40, 40);
				//
				// Get Contact String
				//
				info.contact = mxSock.copyByteArrayToStr(str, recvData, 0,
						20 + 4 + 40 * 2, 40);
				//
				// Get TrapIP String
				//
				info.trap = mxSock.copyByteArrayToStr(str, recvData, 0,
						20 + 4 + 40 * 3, 40);

				return info;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	public MailInfo dsc_GetMailAlert() throws Exception
	{
		int  	 recvLen  = 0;
		MailInfo info = new MailInfo();
		byte[]   recvData = new byte[384];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 41);
			recvLen = mxSock.udpSent(sentData, recvData);
		
			if (recvLen == 1) {
				byte[] str = new byte[40];
				byte[] acc = new byte[64];
				//
				// Get SMTP String
				//
				info.mailServer = mxSock.copyByteArrayToStr(str, recvData, 0,
						20, 40);
				//
				// Get Auth Activation Status
				//
				if ((0xFF & recvData[20 + 40]) == 1)
					info.authEnable = true;
				else
					info.authEnable = false;
				//
				// Get From
				//
				info.fromAccount = mxSock.copyByteArrayToStr(acc, recvData, 0,
						20 + 40 + 4, 64);
				//
				// Get To 1
				//
				info.toAccount1 = mxSock.copyByteArrayToStr(acc, recvData, 0,
						20 + 40 + 4 + 64, 64);
				//
				// Get To 2
				//
				info.toAccount2 = mxSock.copyByteArrayToStr(acc, recvData, 0,
						20 + 40 + 4 + 64 * 2, 64);
				//
				// Get To 3
				//
				info.toAccount3 = mxSock.copyByteArrayToStr(acc, recvData, 0,
						20 + 40 + 4 + 64 * 3, 64);
				//
				// Get To 4
				//
				info.toAccount4 = mxSock.copyByteArrayToStr(acc, recvData, 0,
						20 + 40 + 4 + 64 * 4, 64);
				
				return info;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	public PHY_INFO dsc_GetPHYStatus(byte phynum) throws Exception
	{
		int  	 recvLen  = 0;
		PHY_INFO info 	  = null;
		byte[]   recvData = null;
		byte[]   sentData = null;
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// Only PHY number 1 is accepted, and the reply always holds exactly two mode entries.
			if (phynum != 1) throw new IllegalArgumentException();
			
			info 		= new PHY_INFO();
			info.phy_mode = new PHY_MODE[2];
			sentData 	= new byte[20 + 1];
			recvData 	= new byte[32];
			
			setUdpHeader(sentData, (byte) 42);
			sentData[20] = (byte)phynum;
			recvLen = mxSock.udpSent(sentData, recvData);

			if (recvLen == 1) {
				info.index = recvData[20];
				info.interfaces = recvData[20+1];
				for (int i=0; i<2; i++) {
					info.phy_mode[i] = new PHY_MODE(); 
					// Mode entry i occupies 4 bytes at 24 + 4*i, and only the first three of those
					// bytes are read. Entry 1 therefore reads bytes 28..30 of the 32-byte buffer.
					info.phy_mode[i].current = recvData[20+4+i*4];
					info.phy_mode[i].last = recvData[20+4+i*4+1];
					info.phy_mode[i].status = recvData[20+4+i*4+2];
				}
				return info;
			} else if (recvLen == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}

}
