package com.peldara.library.mxci;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import javax.security.auth.login.LoginException;

/**
 * Every dsc_Set method follows the same steps. It requires an attached device and a login, and
 * builds a fixed-size request whose payload starts at offset 4 after the header written by
 * setTcpHeader. It sends the request through mxSock, requires a reply length of exactly 1, and
 * then checks the reply header. Bytes that are not written stay zero.
 */
public class Device {
    private MxSock mxSock = null;
    private boolean isAttach = false;
    private boolean isLogin = false;

    /**
     * This is a non-static inner class, so instances are created through a Device, as device.new
     * IPLocationInfo().
     */
    public class IPLocationInfo {
        public String server;
        public int port;
        public int period;
    }
    public void dsc_SetNetmask(
            int netId,InetAddress netmask) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(netmask==null) throw new IllegalArgumentException();
            // Only netId 255 is accepted. It is written as the byte 0xFF at offset 8.
            if(netId!=255) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [10];
            byte first_read[] = new byte [4];
            int readResult;
            InetAddress mmask = netmask;

            setTcpHeader(first_write,(byte)34);

            // Only the first four bytes of getAddress() are copied, so the netmask is expected to
            // be an IPv4 address.
            for(int i=0;i<4;i++)
                first_write[4+i]=mmask.getAddress()[i];

            first_write[8] = (byte)netId;

            //protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            // A return of -2 from tcpSent is reported as a timeout. Any other result besides
            // writeLen is reported as a general I/O error.
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public void dsc_SetGateway(
            int netId,InetAddress gateway) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(gateway==null) throw new IllegalArgumentException();
            if(netId!=255) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [10];
            byte first_read[] = new byte [4];
            int readResult;
            InetAddress ggateway = gateway;

            setTcpHeader(first_write,(byte)35);

            // As with the netmask, only the first four address bytes are sent, so the gateway
            // should be IPv4.
            for(int i=0;i<4;i++)
                first_write[4+i]=ggateway.getAddress()[i];

            first_write[8] = (byte)netId;

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public void dsc_SetIPConfig(
            int netId, int ipCfg) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            // This method checks login before the arguments, so a bad netId or ipCfg on a
            // logged-out device is reported as LoginException.
            if(isLogin==false) throw new LoginException();
            if(netId!=255) throw new IllegalArgumentException();
            // ipCfg is accepted from 0 to 4 inclusive. It goes at offset 6, and byte 5 stays zero.
            if(ipCfg>4||ipCfg<0)throw new IllegalArgumentException();

            final int writeLen = 1;
            byte first_write[] = new byte [7];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write, (byte)36);

            first_write[4]= (byte)netId;
            first_write[6]= (byte)ipCfg;

            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public void dsc_SetDNS(int netId, InetAddress dns1, InetAddress dns2) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(dns1==null||dns2==null) throw new IllegalArgumentException();
            if(netId!=255) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [16];
            byte first_read[] = new byte [4];
            int readResult;
            InetAddress ddns1 = dns1;
            InetAddress ddns2 = dns2;

            setTcpHeader(first_write,(byte)39);

            // netId goes at offset 4 and bytes 5-7 stay zero. The two IPv4 DNS addresses fill 8-11
            // and 12-15.
            first_write[4] = (byte)netId;

            for(int i=0;i<4;i++)
                first_write[8+i]=ddns1.getAddress()[i];
            for(int i=0;i<4;i++)
                first_write[12+i]=ddns2.getAddress()[i];

            //protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public void dsc_SetIPLocation(IPLocationInfo locInfo) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(locInfo==null) throw new IllegalArgumentException();
            // The limit counts characters, but the copy writes getBytes() in the platform default
            // charset. The 40-byte field at 8..47 keeps a zero byte after the text only when each
            // character encodes to one byte. A null server fails here with NullPointerException,
            // not IllegalArgumentException.
            if(locInfo.server.length()>=40) throw new IllegalArgumentException();
            if(locInfo.port>65535||locInfo.port<0) throw new IllegalArgumentException();
            if(locInfo.period>99||locInfo.period<0) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [52];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)37);

            // Byte 4 is 0xFF, the same byte that netId 255 produces in the other network setters.
            first_write[4] = (byte)-1;
            mxSock.copyByteArray(first_write, locInfo.server.getBytes(),
                    8,0,locInfo.server.getBytes().length);
            // The port is sent low byte first. For example, port 502 (0x01F6) becomes 0xF6 at 48
            // and 0x01 at 49.
            first_write[48] =  (byte) (locInfo.port & 0xff);
            first_write[48+1] =  (byte) ((locInfo.port >> 8)& 0xff);
            // Period is capped at 99 above, so byte 51 is always zero.
            first_write[50] =  (byte) (locInfo.period & 0xff);
            first_write[50+1] =  (byte) ((locInfo.period >> 8)& 0xff);

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public class SNMPInfo{
        public boolean isEnable;
        public String community;
        public String location;
        public String contact;
        public String trap;
    }
    public void dsc_SetSNMP(SNMPInfo snmpInfo) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(snmpInfo==null) throw new IllegalArgumentException();
            if(snmpInfo.community==null||snmpInfo.location==null||
                    snmpInfo.contact==null||snmpInfo.trap==null)
                throw new IllegalArgumentException();
            if(snmpInfo.community.length()>=40
                    || snmpInfo.location.length()>=40
                    || snmpInfo.contact.length()>=40
                    || snmpInfo.trap.length()>=40)
                throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            // The layout is four 40-byte text fields at offsets 8, 48, 88 and 128. The last one
            // ends at 128+40 = 168, the buffer size. The length limit of under 40 characters
            // leaves at least one zero byte after each field.
            byte first_write[] = new byte [168];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)40);

            // The enable flag is the value 0x04 at offset 4, not 0x01.
            if(snmpInfo.isEnable==true) first_write[4] = (byte)0X04;
            else                        first_write[4] = (byte)0X00;

            mxSock.copyByteArray(first_write, snmpInfo.community.getBytes(),
                    8,0,snmpInfo.community.getBytes().length);

            mxSock.copyByteArray(first_write, snmpInfo.location.getBytes(),
                    48,0,snmpInfo.location.getBytes().length);

            mxSock.copyByteArray(first_write, snmpInfo.contact.getBytes(),
                    88,0,snmpInfo.contact.getBytes().length);

            mxSock.copyByteArray(first_write, snmpInfo.trap.getBytes(),
                    128,0,snmpInfo.trap.getBytes().length);

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    public class MailInfo{
        public String mailServer;
        public boolean authEnable;
        public String fromAccount;
        public String toAccount1;
        public String toAccount2;
        public String toAccount3;
        public String toAccount4;
    }
    public void dsc_SetMailAlert(MailInfo mailInfo) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(mailInfo==null) throw new IllegalArgumentException();
            // A null string field fails with NullPointerException here. Only a null mailInfo gives
            // IllegalArgumentException.
            if(mailInfo.mailServer.length()>=40
                    || mailInfo.fromAccount.length()>=64
                    || mailInfo.toAccount1.length()>=64
                    || mailInfo.toAccount2.length()>=64
                    || mailInfo.toAccount3.length()>=64
                    || mailInfo.toAccount4.length()>=64)
                throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            // The layout is the 40-byte server at 4..43, the auth flag at 44, then the from
            // account and four to accounts as 64-byte fields at 48, 112, 176, 240 and 304. The
            // last ends at 304+64 = 368, the buffer size.
            byte first_write[] = new byte [368];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)41);

            mxSock.copyByteArray(first_write, mailInfo.mailServer.getBytes(),
                    4,0,mailInfo.mailServer.getBytes().length);

            if(mailInfo.authEnable==true) first_write[44] = (byte)0X01;
            else                          first_write[44] = (byte)0X00;

            mxSock.copyByteArray(first_write, mailInfo.fromAccount.getBytes(),
                    48,0,mailInfo.fromAccount.getBytes().length);

            mxSock.copyByteArray(first_write, mailInfo.toAccount1.getBytes(),
                    112,0,mailInfo.toAccount1.getBytes().length);

            mxSock.copyByteArray(first_write, mailInfo.toAccount2.getBytes(),
                    176,0,mailInfo.toAccount2.getBytes().length);

            mxSock.copyByteArray(first_write, mailInfo.toAccount3.getBytes(),
                    240,0,mailInfo.toAccount3.getBytes().length);

            mxSock.copyByteArray(first_write, mailInfo.toAccount4.getBytes(),
                    304,0,mailInfo.toAccount4.getBytes().length);

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
	public void dsc_SetPHYStatus(byte setting) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [6];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)42);

            // Byte 4 is always 0x01. The setting byte is passed through unchecked.
            first_write[4] = (byte) 0X01;
            first_write[5] = setting;

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            System.err.println(e.toString());
        }
	}
	
	public class GraARPInfo{
		public boolean enable;
		public int period;
	};
	public void dsc_SetGraarp(GraARPInfo graarpInfo) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(graarpInfo==null) throw new IllegalArgumentException();
			// The period must be from 10 to 1000 inclusive. Values up to 1000 need the two bytes
			// written at offset 6.
			if(graarpInfo.period>1000||graarpInfo.period<10) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [8];
			byte first_read[] = new byte [4];
			int readResult;
			
			setTcpHeader(first_write,(byte)46);
			
			first_write[4] = (byte)0X01;
			// The enable flag is 0x01 at offset 5, after the fixed 0x01 at offset 4.
			if(graarpInfo.enable==true) first_write[5] = (byte)0X01;
			else first_write[5] = (byte)0X00;
			mxSock.intToByte(graarpInfo.period,first_write,6,2);
			
			// protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	public class SerialIOInfo{
		public int baudRate;
		public byte dataBits;
		public byte stopBits;
		public byte parity;
		public byte flowCtrl;
	};
	public void dsc_SetSerialIOCtl(int portNum, SerialIOInfo serialIO) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			// Ports are numbered 1 to 16 and sent as a single byte at offset 4.
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			if(serialIO==null) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [8];
			byte first_read[] = new byte [4];
			int readResult;
			int[] baudArray = new int[] {50,75,110,134,150,300,600,1200,1800,2400,4800,7200,9600,19200,38400,57600,115200,230400,460800,921600};		
			boolean bCustom = true;
			
			setTcpHeader(first_write,(byte)49);
				
			first_write[4] = (byte)portNum;
			first_write[5] = (byte)-1;
			// standard rates are sent as their index in baudArray
			for (int i=0;i<baudArray.length;i++)
			if (baudArray[i] == serialIO.baudRate) {
				first_write[5] =(byte) i;
				bCustom = false;
			}
			if (bCustom == true)
				first_write[5] = (byte)serialIO.baudRate;
			// A standard rate is sent as its index in baudArray, not the rate itself. For example,
			// 9600 is sent as 12 and 115200 as 16. A rate not in the table is cast to a byte, so
			// only its low 8 bits are sent.
			if (first_write[5]==255)
				first_write[5]=(byte)16;
			
			// Data bits 5, 6 and 7 map to codes 0, 1 and 2. Any other value, including 8, maps to
			// 3.
			if(serialIO.dataBits==5)
				first_write[6]=(byte)0;
			else if(serialIO.dataBits==6)
				first_write[6]=(byte)1;
			else if(serialIO.dataBits==7)
				first_write[6]=(byte)2;
			else 
				first_write[6]=(byte)3;
			
			// Only a stopBits value of 2 sets bit 2. Every other value leaves the bit clear.
			if(serialIO.stopBits==2)
				first_write[6]=(byte)(first_write[6]|4);
			else
				first_write[6]=(byte)(first_write[6]|0);
			
			// Parity is OR'd in exactly as given. Bits 0-1 already hold the data-bit code and bit
			// 2 the stop-bit flag, so the caller's parity value must only use higher bits. For
			// example, 7 data bits and 2 stop bits with parity 0 give 2|4 = 6.
			first_write[6]=(byte)(first_write[6]|serialIO.parity);
			first_write[7]=serialIO.flowCtrl;
			
			// protocol
	        readResult = mxSock.tcpSent(first_write, first_read);
	        if(readResult==-2)
	            throw new SocketTimeoutException();
	        if(readResult!=writeLen)
	            throw new IOException();
	
	        checkTcpHeader(first_read);
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	public void dsc_SetSerialFIFO(int portNum, int status) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			// Status may only be 0 or 1.
			if(status<0||status>1) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [6];
			byte first_read[] = new byte [4];
			int readResult;
			
			setTcpHeader(first_write,(byte)50);
			
			first_write[4] = (byte)portNum;
			first_write[5] = (byte)status;
			
			// protocol
	        readResult = mxSock.tcpSent(first_write, first_read);
	        if(readResult==-2)
	            throw new SocketTimeoutException();
	        if(readResult!=writeLen)
	            throw new IOException();
	
	        checkTcpHeader(first_read);
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	public void dsc_SetSerialInterface(int portNum, int interFace) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			// The interface code is accepted from 0 to 3 inclusive.
			if(interFace<0||interFace>=4) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [6];
			byte first_read[] = new byte [4];
			int readResult;
			
			setTcpHeader(first_write,(byte)52);
				
			first_write[4] = (byte)portNum;
			first_write[5] = (byte)interFace;
			
			// protocol
	        readResult = mxSock.tcpSent(first_write, first_read);
	        if(readResult==-2)
	            throw new SocketTimeoutException();
	        if(readResult!=writeLen)
	            throw new IOException();
	
	        checkTcpHeader(first_read);
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	public void dsc_SetSerialPortName(int portNum, String name) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			if(name==null) throw new IllegalArgumentException();
			// The name must be under 16 characters so that the 16-byte field at 8..23 ends with at
			// least one zero byte, when each character encodes to one byte.
			if(name.length()>=16) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [24];
			byte first_read[] = new byte [4];
			int readResult;
			
			setTcpHeader(first_write,(byte)55);
			first_write[4] = (byte)portNum;
			mxSock.copyByteArray(first_write, name.getBytes(),
                8,0,name.getBytes().length);
			
			// protocol
	        readResult = mxSock.tcpSent(first_write, first_read);
	        if(readResult==-2)
	            throw new SocketTimeoutException();
	        if(readResult!=writeLen)
	            throw new IOException();
	
	        checkTcpHeader(first_read);
       	}
		catch(Exception e){
			throw e;
       	}
	}

    public void dsc_SetOpModeEx(
    		int portNum, byte EXMode) throws Exception{
    	try{
    		if(isAttach==false) throw new IllegalStateException();
    		if(portNum<=0||portNum>16) throw new IllegalArgumentException();
    		if(isLogin==false) throw new LoginException();

    		final int writeLen = 1;
            byte first_write[] = new byte [8];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)65);
            first_write[4] = (byte) portNum;
            // EXMode is sent as given, with no range check. Bytes 6-7 stay zero.
            first_write[5] = EXMode;
            
            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
    	}
    	catch(Exception e){
			throw e;
        }
    }

    public void dsc_SetInactivityTime(
            int portNum, int inTime) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(portNum<=0||portNum>16) throw new IllegalArgumentException();
            // The time must be from 0 to 65535. It is written as 4 bytes at 8..11, and bytes 5-7
            // stay zero.
            if(inTime<0 || inTime>65535) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();
            
            final int writeLen = 1;
            byte first_write[] = new byte [12];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write, (byte)68);

            first_write[4] = (byte) portNum;
            mxSock.intToByte(inTime, first_write, 8, 4);
                      
            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }
    
    public void dsc_SetTCPAlive(
            int portNum, int inTime) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(portNum<=0||portNum>16) throw new IllegalArgumentException();
            // The allowed range here is 0 to 99. The value uses the same 4-byte field at 8..11 as
            // the inactivity time.
            if(inTime<0 || inTime>99) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();
            
            final int writeLen = 1;
            byte first_write[] = new byte [12];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write, (byte)69);

            first_write[4] = (byte) portNum;
            mxSock.intToByte(inTime, first_write, 8, 4);
                      
            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            checkTcpHeader(first_read);
        }
        catch(Exception e){
            throw e;
        }
    }

}
