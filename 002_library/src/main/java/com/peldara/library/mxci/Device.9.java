package com.peldara.library.mxci;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import javax.security.auth.login.LoginException;

/*
 * interface of Mx device.
 */
public class Device {
	/**
	 * These are inner classes, not static ones, so each instance has to be created through a
	 * Device, as in device.new SerialIOInfo().
	 */
	public class SearchInfo{
		public InetAddress ip1;
		public byte mac1[];
		public InetAddress ip2;
		public byte mac2[];
	}
	public class DeviceInfo{
		public int apId;
		public int hwId;
		public byte challenge[];
		private String tmp_pass;
	}
	public class DS_INFO {		
		public long apid;
		public int hwid;		
		public byte MAC[];		
		public int flag;
		public InetAddress real_ip_addr;
		public InetAddress pseudo_ip_addr;
		public InetAddress host_ip_addr;
	}
	
	public class IPLocationData
	{
		public InetAddress ip;
		public byte mac[];
		public int apId;
		public int hwId;
		public String name;
		public int port;
		public long serialNumber;
	};
	
	public class SerialIOInfo{
		public int baudRate;
		public byte dataBits;
		public byte stopBits;
		public byte parity;
		public byte flowCtrl;
	}
	public class PassivePWInfoNE{
		public boolean enable;
	}
	public class TCPCommonInfoNE{
		public int tcpAliveChk;
		public boolean ignoreJammedIp;
		public byte role;
	}
	public class DiscInfoNE{
		public byte mode;
		public byte eotChar;
		public int inactivityTime;
	}
	public class PackingInfoNE{
		public byte flag;
		public byte ch1;
		public byte ch2;
		public int tout;
		public int dlen;
	}
	public SearchInfo searchInfo = null;
	public DeviceInfo deviceInfo = null;
	private InetAddress ipLocationIP = null;	
	private DatagramSocket ipLocHandle = null;
	
	private MxSock mxSock = null;
	
	private boolean isAttach = false;
	private boolean isLogin = false;
	
	
	
	/**
	 * function : dsc_SetNeciAsyncIoctl.
	 * action : Set port's serial port.
	 * @param portSlot		: Port number.
	 * @param si			: SerialIOInfo.
	 * @throws Exception
	 */
	public void dsc_SetNeciAsyncIoctl(int portSlot , SerialIOInfo si) throws Exception {
		try{			
			// Each setter checks attach state first, then its arguments, then login last. A
			// detached device reports IllegalStateException even when the arguments are bad too.
			if(false == isAttach)
				throw new IllegalStateException();
			
			if(null == si)
				throw new IllegalArgumentException();
			
			if(0 > si.baudRate || 921600 < si.baudRate)
				throw new IllegalArgumentException();
			
			if(0 > si.flowCtrl || 4 < si.flowCtrl)
				throw new IllegalArgumentException();
			
			if((0 >= portSlot) || (16 < portSlot))
				throw new IllegalArgumentException();
						
			if(false == isLogin)
				throw new LoginException();
			
			byte[] reqBuf = new byte[24];
			byte[] ackBuf = new byte[12];
			int baudRate[] = {50, 75, 110, 134, 150, 300, 600, 1200, 1800, 2400, 4800, 7200, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600};
			//set port number
			reqBuf[12] = (byte)portSlot;
			//baud
			mxSock.intToByteInOrder(si.baudRate, reqBuf, 16, 4);
			// line setting byte: data bits in bits 0-1, stop bits in bit 2, then parity
			byte datab = 0x00;
			// Only 5, 6 and 7 are mapped. Any other value, including 8 or 0, is sent as code 3.
			if( 5 == si.dataBits) datab |= 0x00; 
			else if( 6 == si.dataBits ) datab |= 0x01;
			else if( 7 == si.dataBits ) datab |= 0x02;
			else datab |= 0x03;
			byte stopb = 0x00;
			// Any value other than 2 is sent as one stop bit.
			if( 2 == si.stopBits )  stopb |= 0x04;
			else stopb |= 0x00;
			// Parity is ORed in as given, so the caller must pass it already shifted to its bit
			// position. Any bit it sets in 0 to 2 merges with the data and stop bits.
			reqBuf[20] = (byte) (datab | stopb | si.parity);
			reqBuf[21] = si.flowCtrl;
			
			setNeciHeader((byte)0x57, 0x101, 0x200, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);	
		}catch(Exception e){throw e;}		
	}
	/**
	 * func: dsc_SetNeciRFC2217ConfigEx.
	 * act : Set the RFC2217 configuration of a port.
	 * @param portSlot : Port.
	 * @param tcpPort  : TCP port number.
	 * @throws Exception 
	 */
	public void dsc_SetNeciRFC2217ConfigEx(int portSlot, int tcpPort) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();
			
			if((0 >= portSlot) || (16 < portSlot))
				throw new IllegalArgumentException();
			
			if(tcpPort > 65535 || tcpPort < 1)
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte reqBuf[] = new byte[20];
			byte ackBuf[] = new byte[12];
			//set port number
			reqBuf[12] = (byte)portSlot;
			// The TCP port goes into two bytes at offset 16, after the range check to 1 to 65535.
			mxSock.intToByteInOrder(tcpPort, reqBuf, 16, 2);
			
			setNeciHeader((byte)0x57, 0x101, 0x114, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e) {throw e;}
	}
	
	/**
	 * func: dsc_SetNeciRFC2217ConfigEx.
	 * act : Set the RFC2217 configuration of a port.
	 * @param portSlot : Port.
	 * @param mode     : Mode.
	 * @param tcpPort  : TCP port number.
	 * @throws Exception 
	 */
	public void dsc_SetNeciRFC2217ConfigEx(int portSlot, int mode, int tcpPort) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();
			
			if((0 >= portSlot) || (16 < portSlot))
				throw new IllegalArgumentException();
			
			if(tcpPort > 65535 || tcpPort < 1)
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte reqBuf[] = new byte[20];
			byte ackBuf[] = new byte[12];
			//set port number
			reqBuf[12] = (byte)portSlot;
			reqBuf[13] = (byte)mode;
			mxSock.intToByteInOrder(tcpPort, reqBuf, 16, 2);
			
			// Both overloads use request 0x114. The two-argument form leaves the mode byte at 13
			// as 0.
			setNeciHeader((byte)0x57, 0x101, 0x114, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e) {throw e;}
	}
		
	/**
	 * func:dsc_SetNeciPassivePw.
	 * act : set port's passive password.
	 * @param portSlot	: Port number to get 
	 * @param type		: type (0 to 2)   
	 * @param info		: PassivePWInfo
	 * @throws Exception
	 */
	public void dsc_SetNeciPassivePw(int portSlot, int type, PassivePWInfoNE info) throws Exception {
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			if(null == info)
				throw new IllegalArgumentException();

			if(0 >= portSlot || 16 < portSlot)
				throw new IllegalArgumentException();
			
			if(0 > type || 2 < type)
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			// Only bytes 12, 13 and 16 are set. The remaining payload stays zero, and the length
			// field reads 32.
			byte[] reqBuf = new byte[36];
			byte[] ackBuf = new byte[12];
			
			//set port number
			reqBuf[12] = (byte)portSlot;
			//type
			reqBuf[13] = (byte)type;
			//enable
			if(true == info.enable){
				reqBuf[16] = (byte)0x01;}
			else{
				reqBuf[16] = (byte)0x00;}
			
			setNeciHeader((byte)0x57, 0x101, 0x202, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e){throw e;}
	}
	
	public void dsc_SetNeciTcpCommon(int portSlot, int mode, TCPCommonInfoNE info) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			if(null == info)
				throw new IllegalArgumentException();

			if(0 >= portSlot || 16 < portSlot)
				throw new IllegalArgumentException();
						
			if(0 > mode || 2 < mode)
				throw new IllegalArgumentException();
			
			if(info.tcpAliveChk > 99 || info.tcpAliveChk < 0 )
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte[] reqBuf = new byte[20];
			byte[] ackBuf = new byte[12];
			
			//set port number
			reqBuf[12] = (byte)portSlot;
			
			//mode
			reqBuf[13] = (byte)mode;
			
			//tcpAliveChk;
			mxSock.intToByteInOrder(info.tcpAliveChk, reqBuf, 16, 2);
			
			//ignoreJammedIp
			if(true == info.ignoreJammedIp){
				reqBuf[18] = (byte)0x01;}
			else{
				reqBuf[18] = (byte)0x00;}
			//role
			reqBuf[19] = (byte)info.role;
			
			setNeciHeader((byte)0x57, 0x101, 0x203, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e){throw e;}
	}
	
	public void dsc_SetNeciDiscMode(int portSlot, int mode, DiscInfoNE info) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			if(null == info)
				throw new IllegalArgumentException();

			if(0 >= portSlot || 16 < portSlot)
				throw new IllegalArgumentException();
						
			if(0 > mode || 2 < mode)
				throw new IllegalArgumentException();
			
			if(info.inactivityTime > 65535 || info.inactivityTime < 0 )
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte[] reqBuf = new byte[20];
			byte[] ackBuf = new byte[12];
			
			//set port number
			reqBuf[12] = (byte)portSlot;
			
			//mode
			reqBuf[13] = (byte)mode;
			
			//disc mode
			reqBuf[16] = (byte)info.mode;
			
			//eot char
			reqBuf[17] = (byte)info.eotChar;
			
			//inactivity time:
			mxSock.intToByteInOrder(info.inactivityTime, reqBuf, 18, 2);
			
			setNeciHeader((byte)0x57, 0x101, 0x204, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e){throw e;}
	}
	
	public void dsc_SetNeciPackingConfig(int portSlot, int mode, PackingInfoNE info) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			if(null == info)
				throw new IllegalArgumentException();

			if(0 >= portSlot || 16 < portSlot)
				throw new IllegalArgumentException();
						
			if(0 > mode || 2 < mode)
				throw new IllegalArgumentException();
			
			if(info.tout > 65535 || info.tout < 0 )
				throw new IllegalArgumentException();
			
			if(info.dlen > 1024 || info.dlen < 0 )
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte[] reqBuf = new byte[24];
			byte[] ackBuf = new byte[12];
			
			//set port number
			reqBuf[12] = (byte)portSlot;
			
			//mode
			reqBuf[13] = (byte)mode;
			
			//flag
			reqBuf[16] = (byte)info.flag;
			
			//ch1
			reqBuf[18] = (byte)info.ch1;
			
			//ch2
			reqBuf[19] = (byte)info.ch2;
			
			//tout
			mxSock.intToByteInOrder(info.tout, reqBuf, 20, 2);
			
			//dlen
			mxSock.intToByteInOrder(info.dlen, reqBuf, 22, 2);
			
			
			setNeciHeader((byte)0x57, 0x101, 0x206, reqBuf, ackBuf);
			checkTcpHeader(ackBuf);
		}catch(Exception e){throw e;}
	}
	
	public boolean setNeciHeader(byte ipMode, int NCUType, int reqType, byte[] reqBuf, byte[] ackBuf) throws Exception{
		try{
			// When not attached this returns false without sending anything.
			if(false == isAttach) return false;
			
			setNeciExtendHeader(reqBuf, NCUType, reqType);
	        setTcpHeader(reqBuf, ipMode);
	        // Only -2 from tcpSent is turned into an exception. The result is true only when byte
	        // 1 of the reply equals 1.
	        if(mxSock.tcpSent(reqBuf, ackBuf) == -2)
	            throw new SocketTimeoutException();
	        
	        if(checkTcpHeader(ackBuf)==1) return true;
	        else return false;	        
		}catch(Exception e) {throw e;}
	}
	
	public void dsc_SaveAndRestart(byte mode) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			if(mode > 2)
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte[] receiveBuff = new byte[4];
			byte[] msg = new byte[6];
			
			// This 6-byte message carries length 2, which is the mode byte and a zero pad.
			setTcpHeader(msg, (byte)0x02);			
			msg[4] = (byte)mode;
			msg[5] = 0;
			
			int sentResult = mxSock.tcpSent(msg, receiveBuff);
			if(-2 == sentResult) //receive timeout
				throw new SocketTimeoutException();
			// Any result other than 1 from tcpSent is treated as an I/O failure.
			if(1 != sentResult)
				throw new IOException();
			checkTcpHeader(receiveBuff);		

		}catch(Exception e){throw e;}
	}
	
	public void dsc_Logout() throws Exception {
		try{
			if(false == isLogin)
				throw new LoginException();
			
			// Only the local flag is cleared. Nothing is sent to the device.
			isLogin = false;
		}catch(Exception e){throw e;}
	}
	
	/**
	 * Sets the operation listener of the socket layer.
	 * @param listener
	 * @throws Exception
	 */
	public void dsc_LibSetProc(OperationListener listener) throws Exception {
		try{
			mxSock.dsc_LibSetProc(listener);
		}catch(Exception e){throw e;}		
	}
	
	/**
	 * Sets the timeout and retry count of the socket layer.
	 * @param interval timeout
	 * @param retry retry count
	 * @throws Exception
	 */
	public void dsc_LibSetTimeout(int interval, int retry) throws Exception {
		try{
			mxSock.setTimeout(interval);
			mxSock.setRetry(retry);
		}catch(Exception e){throw e;}
	}
	
	/**
	 * @return the search info
	 */
	public SearchInfo getSearchInfo(){
		return searchInfo;
	}
	
	/**
	 * @return the device info
	 */
	public DeviceInfo getDeviceInfo(){
		return deviceInfo;
	}
    
    /**
     * Builds a DS_INFO from the search and device info.
     * @return the device info
     * @throws Exception
     */
    public DS_INFO dsc_GetDSINFO() throws Exception {
    	try {
    		if(false == isAttach)
				throw new IllegalStateException();
    		
    		DS_INFO xobj = new DS_INFO();
    		xobj.MAC = new byte[6];
    		xobj.flag = 0;

    		if (searchInfo != null)
    		{
    			xobj.real_ip_addr = searchInfo.ip1;
    			xobj.pseudo_ip_addr = searchInfo.ip1;
    			// mac1 must hold at least six bytes. The pseudo address is set to the same address
    			// as the real one.
    			for (int i = 0; i < 6; ++i)
    			{
    				xobj.MAC[i] = searchInfo.mac1[i];
    			}
    		}

    		// With no device info, apid and hwid stay 0.
    		if (deviceInfo != null)
    		{
    			xobj.apid = this.deviceInfo.apId;
    			xobj.hwid = this.deviceInfo.hwId;
    		}

    		// This can throw UnknownHostException when the local host name does not resolve.
    		xobj.host_ip_addr = InetAddress.getLocalHost();

    		return xobj;    		
    	} catch (Exception e) {throw e;}
    }
    
    /**
     * Opens the UDP socket for IP location reports.
     * @param anyIP
     * @param port
     * @throws Exception
     */
    public void dsc_IPLocationStart(InetAddress anyIP, int port) throws Exception {
    	try {
    		
    		if (port > 65535 || port < 1)
    			throw new IllegalArgumentException();
    		
    		// The socket binds the port on all local addresses. anyIP is only stored.
    		ipLocHandle = new DatagramSocket(port);
    		ipLocationIP = anyIP;    		
    		
    	} catch (Exception e) {throw e;}
    }
    
    public void dsc_IPLocationEnd() throws Exception {
    	try {    		
    		// This is safe to call repeatedly or before any start.
    		if (ipLocHandle != null) ipLocHandle.close();
    		ipLocHandle = null;    		
    		ipLocationIP = null;
    	} catch (Exception e) {throw e;}
    }
    
    /**
     * Receives one IP location report and parses its fields.
     * @return the parsed data, or null if the packet does not start with "MOXA"
     * @throws Exception
     */
    public IPLocationData dsc_IPLocationPoll() throws Exception {
    	IPLocationData resultIPLD = new IPLocationData();
		resultIPLD.mac = new byte[6];
		
    	try 
    	{
    		if (ipLocHandle == null) throw new IllegalArgumentException();
    			
    		int from = 0;
    		byte receiveBuf[] = new byte[128];
    		byte tmpBuf[] = new byte[128];
    		int field, value_len;
    		
    		DatagramPacket packet = new DatagramPacket(receiveBuf, receiveBuf.length);
    		// This blocks until a datagram arrives, because no timeout is set on this socket. A
    		// datagram longer than 128 bytes is truncated to fit receiveBuf.
    		ipLocHandle.receive(packet);
    		
    		String msg = mxSock.copyByteArrayToStr(tmpBuf, receiveBuf, 0, from, 4);
			// A packet that does not start with these four bytes gives null, not an exception.
			if(!msg.equals("MOXA")) return null;
			from += 4;
			do {
				// Field and length bytes are read unsigned, so each ranges 0 to 255. The loop
				// condition keeps from at 126 or less here, so both reads stay inside the 128-byte
				// buffer.
				field = (0xff & receiveBuf[from++]);
				value_len = (0xff & receiveBuf[from++]);
				// A value that would run past the buffer ends parsing, and the fields read so far
				// are returned.
				if (from + value_len > receiveBuf.length) break;
				
				switch (field) {
				case 1:
					tmpBuf = new byte[128];
					resultIPLD.name = mxSock.copyByteArrayToStr(tmpBuf, receiveBuf, 0, from, value_len);
					break;
				case 2:
					resultIPLD.hwId = mxSock.byteToInt(receiveBuf, from, value_len);
					break;
				case 3:
					for (int i = 0; i < value_len && i < resultIPLD.mac.length; ++i)
					{
						resultIPLD.mac[i] = receiveBuf[from + i];
					}
					break;
				case 4:
					resultIPLD.serialNumber = mxSock.byteToInt(receiveBuf, from, value_len);
					break;
				case 5:
					// The address is always read as four bytes whatever value_len says. For
					// example, "MOXA" 05 04 c0 a8 01 02 yields 192.168.1.2.
					if (from + 4 > receiveBuf.length) break;
					byte tmpBuf4[] = new byte[4];
					mxSock.copyByteArray(tmpBuf4, receiveBuf, 0, from, 4);
					resultIPLD.ip = InetAddress.getByAddress(tmpBuf4);
					break;
				case 6:
					resultIPLD.port = mxSock.byteToInt(receiveBuf, from, value_len);
					break;
				case 9:
					resultIPLD.apId = mxSock.byteToInt(receiveBuf, from, value_len);
					break;
				}
				from += value_len;
			} while (from < (128-1));//128: size of the receive buffer
			
	    	return resultIPLD;

    	}catch(Exception e){throw e;}
    }
    
	/**
	 * Writes the NECI extend header at offset 4.
	 * @param tbuf
	 * @param field
	 * @param value
	 */
	private void setNeciExtendHeader(byte[] tbuf, int field, int value){
		// Bytes 4 to 11 carry the low 16 bits of field and value, big-endian. For field 0x101 and
		// value 0x200, bytes 8 to 11 are 01 01 02 00. The per-port payload therefore starts at
		// byte 12.
		tbuf[4] = 1;
		tbuf[5] = 0;
		tbuf[6] = 0;
		tbuf[7] = 0;
		tbuf[8] = (byte) (field >> 8);
		tbuf[9] = (byte) field;
		tbuf[10] = (byte) (value >> 8);
		tbuf[11] = (byte) value;
	}
	
	/**
	 * Writes the UDP header with AP ID, hardware ID and MAC.
	 * @param tbuf
	 * @param udpCode
	 */
	private void setUdpHeader(byte[] tbuf, byte udpCode){
		tbuf[0] = udpCode;
        tbuf[1] = 0;
        tbuf[2] = 0;
        // The whole buffer length is stored in one byte, so lengths above 255 wrap. deviceInfo and
        // searchInfo must be non-null, and the buffer must reach 14 plus the MAC length.
        tbuf[3] = (byte)tbuf.length;
        /**
         * copy AP ID
         */
        mxSock.intToByte(deviceInfo.apId, tbuf, 8, 4);
        /**
         * copy Hardware ID
         */
        mxSock.intToByte(deviceInfo.hwId, tbuf, 12, 2);
        
        for(int i = 0; i < searchInfo.mac1.length; i++){
    		tbuf[14 + i] = searchInfo.mac1[i];}
	}
	
	/**
	 * Writes the NECI extend header at offset 20.
	 * @param tbuf
	 * @param field
	 * @param value
	 */
	private void getNeciExtendHeader(byte[] tbuf, int field, int value){
		// This uses the same layout as setNeciExtendHeader, moved 16 bytes later to bytes 20 to
		// 27.
		tbuf[20] = 1;
		tbuf[21] = 0;
		tbuf[22] = 0;
		tbuf[23] = 0;
		tbuf[24] = (byte) (field >> 8);
		tbuf[25] = (byte) field;
		tbuf[26] = (byte) (value >> 8);
		tbuf[27] = (byte) value;
	}
	
	/**
	 * Writes the TCP header: flag, 1 and the payload length.
	 * @param tbuf
	 * @param flag
	 */
	private void setTcpHeader(byte[] tbuf, byte flag){
		int result = 0;
        // The length counts everything after the 4-byte header, big-endian. For a 24-byte request
        // that is 20, so bytes 2 and 3 are 0x00 and 0x14.
        result = tbuf.length - 4;
        tbuf[0] = flag;
        tbuf[1] = 1;
        tbuf[2] = (byte)(result >> 8);
        tbuf[3] = (byte) (result);                
	}
	
	/**
	 * Maps the status byte of a reply to a result code.
	 * @param tbuf
	 * @return 1 on success, a negative code otherwise
	 */
	private int checkTcpHeader(byte[] tbuf){
		int re = 0;
        // The status is taken from byte 1 of the reply, and 1 means success.
        if ((int)(tbuf[1] & 255) == 1)
        {
            re = 1;
        }
        else if ((int)(tbuf[1] & 255) == -1)
        {
            re = -9;
        }
        else if ((int)(tbuf[1] & 255) == -2)
        {
            re = -7;
        }
        else if ((int)(tbuf[1] & 255) == -3)
        {
            re = -2;
        }
        else if ((int)(tbuf[1] & 255) == -4)
        {
            re = -6;
        }
        else if ((int)(tbuf[1] & 255) == -5)
        {
            re = -5;
        }
        else
        {
            re = -1;
        }
        return re;
	}
	
	private byte[] getMD5(byte[] src){
		// src may be at most 26 bytes, because the challenge bytes follow it inside this 30-byte
		// buffer. For an 8-byte src, the digest covers 12 bytes.
		byte buf[] = new byte[30];
        byte retVal[] = new byte[16];
        byte challenge[] = new byte[4];
        byte tmpArg[] = new byte[40];
        
        try{
        	// deviceInfo.challenge must hold at least four bytes.
        	for(int i = 0; i < 4; i++)
            {
                challenge[i] = (byte)deviceInfo.challenge[i];
            }
             
        	// source = src followed by the first four bytes of the challenge
        	for (int i = 0; i < src.length; i++)
            {
                buf[i] = src[i];
            }
        	for (int i = 0; i < 4; i++)
            {
                buf[src.length + i] = (byte)challenge[i];
            }
        	
         	byte ptr[] = new byte[src.length+4];
         	
         	for (int i = 0; i < src.length+4; i++)
            {
                ptr[i] = buf[i];
            }
            
         	MessageDigest md5 = MessageDigest.getInstance("MD5");
   	 		md5.update(ptr);
   	 		retVal = md5.digest();
   	 		
            return retVal;
        }catch(Exception e){return retVal;}
	}
	
	private byte[] MD5Cal(byte[] cha){
		byte retS[] = new byte[16];
        byte tmpC[] = null;
        try
        {
            tmpC = new byte[cha.length];
            for (int i = 0; i < cha.length; i++)
            {
                tmpC[i] = cha[i];
            }
            
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(tmpC);
            retS = md5.digest();
        }
        catch (Exception e)
        {
        }
        
        return retS;
	}
}
