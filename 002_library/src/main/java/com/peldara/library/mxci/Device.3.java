package com.peldara.library.mxci;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Reads device settings over UDP through mxSock. Each getter builds a request with setUdpHeader
 * and a command code, puts its arguments from byte 20 on, and reads the reply's data from byte 24
 * on. Each response buffer is sized to end at the last byte read.
 */
public class Device
{
	public class GraARPInfo
	{
		public boolean enable;
		public int period;
	}
    /*------------------------------*/
	/* Serial information           */
	/*------------------------------*/
    public class SerialIOInfo
    {
    	public int baudRate;	
        public byte dataBits;	
        public byte stopBits;	
        public byte parity;		
        public byte flowCtrl;
    }
    public class SerialDataCnt
    {
    	public long txCount;
    	public long rxCount;
    	public long totalTxCount;
    	public long totalRxCount;
    }
    public class DataPackingInfoEx
    {
    	public boolean ch1Enable;
        public boolean ch2Enable;
        public byte delimiterProcess;
        public byte ch1;
        public byte ch2;
        public int tout;
        public int dlen;
    }
    /*------------------------------*/
	/* Network information          */
	/*------------------------------*/
    public class ConnectionInfo
    {
    	public int srcTcpPort;
		public int dstTcpPort;
		public String dstIp;
    }
    /*------------------------------*/
	/* Advanced operation mode      */
	/*------------------------------*/
    public class UDPInfo
    {
    	/**
    	 * Four destination ranges, each a begin and end address with its own port, plus one listen
    	 * port.
    	 */
    	public InetAddress dstIpBeg1;
    	public InetAddress dstIpEnd1;
    	public InetAddress dstIpBeg2;
    	public InetAddress dstIpEnd2;
    	public InetAddress dstIpBeg3;
    	public InetAddress dstIpEnd3;
    	public InetAddress dstIpBeg4;
    	public InetAddress dstIpEnd4;
    	public int dstPort1;
    	public int dstPort2;
    	public int dstPort3;
    	public int dstPort4;
    	public int listenPort;
    }
    public class RTelnetInfo
    {
    	public int listenPort;
    	public byte mapCrlf;
    }
    
    public class RealCOMInfoEX
    {
    	public byte maxConn;
    	public boolean drvCtrl;
    	public boolean ignoreJam;
    }
    
	// Member variables
	private MxSock mxSock = null;
	private boolean isAttach = false;

    /*------------------------------*/
	/* Device information           */
	/*------------------------------*/    
	public GraARPInfo dsc_GetGraarp () throws Exception
	{
		try
		{
			// The attached state is checked before any buffer is built or anything is sent.
			if (isAttach != true)
				throw new IllegalStateException();
		
			GraARPInfo grainfo = null;
			byte[] cmd = new byte[20];
			byte[] resp = new byte[26];
			int result;
			
	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)46);
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        // Result 1 parses the reply and -2 throws SocketTimeoutException. Any other value
	        // returns null without throwing, and the other getters follow the same rule.
	        if (result == 1)
	        {
	        	grainfo = this.new GraARPInfo();
	        	// Only a byte of exactly 1 enables; any other value reads as disabled. The 4-byte
	        	// period at 22 ends at 26, the buffer size.
	        	if (((int)resp[21] & 0xff) == 1)
	        		grainfo.enable = true;
	        	else
	        		grainfo.enable = false;
	        	grainfo.period = this.mxSock.byteToInt(resp, 22, 4);
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return grainfo;
		}
		catch (Exception e)
		{
			// Exceptions propagate unchanged, including the timeout thrown above.
			throw e;
		}
	}

	
    /*------------------------------*/
	/* Serial port setting          */
	/*------------------------------*/
    public SerialIOInfo dsc_GetSerialIOCtl (int portid, int pagenum) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		// Ports are numbered 1 to 16, and the id indexes per-port tables as portid - 1.
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		// Only pages 0 and 1 are accepted, and the page is sent as-is in byte 21.
    		if (pagenum != 0 && pagenum != 1)
    			throw new IllegalArgumentException();
    		
    		SerialIOInfo siinfo = null;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[32];
    		int result;
    		byte mode, flowctl;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)49);
			// Port and page go in bytes 20 and 21. The reply fields sit at 24 to 29, inside the
			// 32-byte buffer.
			cmd[20] = (byte)portid;
			cmd[21] = (byte)pagenum;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	siinfo = this.new SerialIOInfo();
	        	mode = resp[28];
	        	flowctl = resp[29];

	        	siinfo.baudRate = this.mxSock.byteToInt(resp, 24, 4);
	        	// Mode byte layout: bits 0-1 select 5 to 8 data bits, bit 2 selects one or two
	        	// stop bits, and bits 3-5 hold parity. Example: 0x1B gives 8 data bits, 1 stop bit
	        	// and parity 0x18.
	        	if ((mode & 0x03) == 0x00)
	        		siinfo.dataBits = 5;
		        else if ((mode & 0x03) == 0x01)
		        	siinfo.dataBits = 6;
		        else if ((mode & 0x03) == 0x02)
		        	siinfo.dataBits = 7;
		        else
		        	siinfo.dataBits = 8;
		        // Bit 2 is either set or clear, so one of the two branches always assigns
		        // stopBits.
		        if ((mode & 0x04) == 0x00)
		        	siinfo.stopBits = 1;
		        else if ((mode & 0x04) == 0x04)
		        	siinfo.stopBits = 2;
		        // Parity keeps bits 3 to 5 in place without shifting, so the value is one of 0x00,
		        // 0x08 and so on up to 0x38, not 0 to 7.
		        siinfo.parity = (byte)(mode & 0x38);
		        siinfo.flowCtrl = flowctl;
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return siinfo;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public byte dsc_GetSerialFIFO (int portid, int pagenum) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		if (pagenum != 0 && pagenum != 1)
    			throw new IllegalArgumentException();
    		
    		// This -1 is returned unchanged when udpSent reports neither success nor a timeout,
    		// and a device byte of 0xFF reads the same.
    		byte fifosetting = -1;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[40];
    		int result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)50);
			// Byte 20 is sent as 0 rather than the port id; the port is chosen only when reading
			// the reply.
			cmd[20] = 0x00;
			cmd[21] = (byte)pagenum;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// One byte per port starting at 24, so port 3 reads resp[26]. Port 16 reads
	        	// resp[39], the last byte of the buffer.
	        	fifosetting = resp[24 + (portid - 1)];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return fifosetting;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public byte dsc_GetSerialInterface (int portid, int pagenum) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		if (pagenum != 0 && pagenum != 1)
    			throw new IllegalArgumentException();
    		
    		// This -1 is also what a failed non-timeout exchange returns, and it matches a device
    		// byte of 0xFF.
    		byte ifacesetting = -1;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[40];
    		int result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)52);
			// Byte 20 is sent as 0; the port is chosen when reading the reply table.
			cmd[20] = 0x00;
			cmd[21] = (byte)pagenum;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	ifacesetting = resp[24 + (portid - 1)];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
	        
    		return ifacesetting;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public byte[] dsc_GetSerialLineStatus (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid < 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[40];
    		byte[] status = null;
    		int result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)53);
			cmd[20] = 0x00;

			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// Port 0 is accepted here, as in dsc_GetSerialDataCount, and returns all 16 status
	        	// bytes in port order. Any other id returns a one-element array.
	        	if (portid != 0)
	        	{
	        		status = new byte[1];
	            	status[0] = resp[24 + (portid - 1)];
	        	}
	        	else
	        	{
	            	status = new byte[16];
	            	for (int i = 0; i < 16; i++)
	            	{
	            		// The index reduces to 24 + i, which is the single-port lookup for port i
	            		// + 1.
	            		status[i] = resp[24 + (i + 1 - 1)];
	            	}
	        	}
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

    		return status;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public SerialDataCnt[] dsc_GetSerialDataCount (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid < 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		SerialDataCnt[] cnts = null;
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[280];
    		int offset = 0, result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)54);
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	            byte[] temp = new byte[40];
	        	
	            if (portid == 0)
	            	cnts = new SerialDataCnt[16];
	            else
	            	cnts = new SerialDataCnt[1];
	            // Each record holds four 4-byte counters, 16 bytes per port. With portid 0 the
	            // loop index picks the port; otherwise every pass uses portid and the array has
	            // one slot. Port 16 spans 264 to 280, the buffer size.
	            for (int i = 1; i <= cnts.length; i++)
	            {
	            	// The response holds the counters of all ports
	            	offset = 24 + 16 * ((portid == 0 ? i : portid) - 1);
	            	cnts[i - 1] = this.new SerialDataCnt();

	            	cnts[i - 1].txCount = this.mxSock.byteToInt(resp, offset, 4);
	            	cnts[i - 1].rxCount = this.mxSock.byteToInt(resp, offset + 4, 4);
	            	cnts[i - 1].totalTxCount = this.mxSock.byteToInt(resp, offset + 8, 4);
	            	cnts[i - 1].totalRxCount = this.mxSock.byteToInt(resp, offset + 12, 4);
	            }
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
	        
			return cnts;
		}
		catch (Exception e)
		{
			throw e;
		}
    }
    
    public String dsc_GetSerialPortName (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		String portname = null;
    		byte[] temp = new byte[16];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[280];
    		int result;
    		
	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)55);
			// The request carries the port id, yet the reply is still read as a per-port table of
			// 16-byte names. Port 16 ends at 24 + 256 = 280.
			cmd[20] = (byte)portid;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
		        portname = this.mxSock.copyByteArrayToStr(temp,
		        		resp,
		        		0,
		        		24 + (portid - 1) * 16,
		        		16);
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
		        
	        return portname;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    /*------------------------------*/
	/* Serial port setting          */
	/*------------------------------*/
    public byte dsc_GetOpModeEx (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		byte opmode = -1;
    		int result;
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[40];
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)65);
			// Byte 20 is sent as 0; the port is chosen when reading the reply table.
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	opmode = resp[24 + (portid - 1)];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
				        
	        return opmode;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    public int dsc_GetInactivityTime (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		// This -1 is also the result of a failed non-timeout exchange, so it cannot be told
    		// apart from a stored value of -1.
    		int ret = -1;
    		int temp[] = new int[16];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[88];
    		int result;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)68);
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// Four bytes per port, so port 16 ends at 24 + 64 = 88, the buffer size. Only the
	        	// slot for portid is filled.
	        	temp[portid - 1] = this.mxSock.byteToInt(resp,
	        			24 + (portid - 1) * 4,
	        			4);
	        	ret = temp[portid -1];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
    		
	        return ret;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }

    public int dsc_GetTCPAliveTime (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		int ret = -1;
    		int temp[] = new int[16];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[88];
    		int result;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)69);
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// Same 4-byte-per-port layout as the inactivity time; port 16 ends at 88.
	        	temp[portid - 1] = this.mxSock.byteToInt(resp,
	        			24 + (portid - 1) * 4,
	        			4);
	        	ret = temp[portid - 1];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }
    		
	        return ret;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    /*------------------------------*/
	/* Network setting              */
	/*------------------------------*/
    public UDPInfo dsc_GetUDPConfig (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		UDPInfo udpinfo = null;
    		byte[] temp = new byte[4];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[76];
    		int result;
    		int offset = 24;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)73);
			// The port id goes in byte 20, but the reply fields are read from fixed offsets
			// starting at 24, whatever the port.
			cmd[20] = (byte)portid;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	udpinfo = this.new UDPInfo();

	        	// Layout from byte 24: four groups, each a begin IP, an end IP and a 4-byte port
	        	// (12 bytes each). These are followed by a 2-byte listen port at 72, which ends at
	        	// 74, inside the 76-byte buffer. The 4-byte temp is reused for every address.
	        	this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpBeg1 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpEnd1 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            udpinfo.dstPort1 = this.mxSock.byteToInt(resp, offset, 4);
	            offset += 4;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpBeg2 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpEnd2 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            udpinfo.dstPort2 = this.mxSock.byteToInt(resp, offset, 4);
	            offset += 4;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpBeg3 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpEnd3 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            udpinfo.dstPort3 = this.mxSock.byteToInt(resp, offset, 4);
	            offset += 4;
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpBeg4 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            this.mxSock.copyByteArrayReverse(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpEnd4 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            udpinfo.dstPort4 = this.mxSock.byteToInt(resp, offset, 4);
	            offset += 4;
	            
	            udpinfo.listenPort = this.mxSock.byteToInt(resp, offset, 2);
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return udpinfo;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public ConnectionInfo dsc_GetConnection (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		ConnectionInfo connectinfo = null;
    		byte[] temp = new byte[40];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[728];
    		int result;
    		int offset = 24;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)74);
			cmd[20] = 0;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	connectinfo = this.new ConnectionInfo();
	        	// Each port's record is 44 bytes: a 2-byte source port, a 2-byte destination port
	        	// and a 40-byte IP string. Port 3 starts at 24 + 88 = 112, so its string spans 116
	        	// to 155. Port 16 ends at 728, the buffer size.
	        	offset += 44 * (portid - 1);
		        connectinfo.srcTcpPort = this.mxSock.byteToInt(resp,
		        		offset,
		        		2);
		        connectinfo.dstTcpPort = this.mxSock.byteToInt(resp,
		        		offset + 2,
	                    2);
		    	// 0x28 is 40, the same as temp's length.
		    	connectinfo.dstIp = this.mxSock.copyByteArrayToStr(temp,
		    			resp,
		    			0,
		    			offset + 4,
		    			0x28);
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return connectinfo;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    public RTelnetInfo dsc_GetRTelnet (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		RTelnetInfo telnetinfo = null;
    		byte[] temp = new byte[40];
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[152];
    		int result;
    		int offset = 24;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)76);
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	telnetinfo = this.new RTelnetInfo();
	        	// 8 bytes per port: a 2-byte listen port, then the CRLF mapping byte. Port 16 ends
	        	// at 152, the buffer size.
	        	offset += 8 * (portid - 1);
	        	telnetinfo.listenPort = this.mxSock.byteToInt(resp, offset, 2);
	        	telnetinfo.mapCrlf = resp[offset + 2];
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return telnetinfo;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
    /*------------------------------*/
	/* Advanced operation mode      */
	/*------------------------------*/
    public DataPackingInfoEx dsc_GetDataPacking_Ex (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		DataPackingInfoEx dpinfo = null;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[216];
    		int result;
    		int offset = 24;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)77);
			cmd[20] = 0x00;
			cmd[21] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
		        // Records are 12 bytes per port, and only the first 7 are read: flags, two
		        // delimiter bytes, a 2-byte timeout and a 2-byte length. Port 2 starts at 36, and
		        // 24 + 12 * 16 = 216 fills resp.
		        offset += 12 * (portid - 1);
		        dpinfo = this.new DataPackingInfoEx();
		        
		        if ((((int)resp[offset]) & 0x01) == 0x01)
		        	dpinfo.ch1Enable = true;
		        else
		        	dpinfo.ch1Enable = false;
		        if ((((int)resp[offset]) & 0x02) == 0x02)
		        	dpinfo.ch2Enable = true;
		        else
		        	dpinfo.ch2Enable = false;
		        // The same byte carries both enable flags in bits 0 and 1. Masking with 0xFC
		        // leaves only the other bits, so the flags never appear in delimiterProcess.
		        dpinfo.delimiterProcess = (byte)(resp[offset] & 0xFC);
		        dpinfo.ch1 = (byte)(resp[offset + 1] & 0xFF);
		        dpinfo.ch2 = (byte)(resp[offset + 2] & 0xFF);
		        dpinfo.tout = this.mxSock.byteToInt(resp, offset + 3, 2);
		        dpinfo.dlen = this.mxSock.byteToInt(resp, offset + 5, 2);
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

			return dpinfo;
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
    
	public RealCOMInfoEX dsc_GetDriverMode_Ex (int portid) throws Exception
    {
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
    		
    		RealCOMInfoEX realcominfo = null;
    		byte[] cmd = new byte[21];
    		byte[] resp = new byte[152];
    		int offset = 24;
    		int result;
    		
    		/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
    		setUdpHeader(cmd, (byte)78);
			cmd[20] = (byte)0x00;

			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
		        // 8 bytes per port: the max connection count, then drvCtrl and ignoreJam in bit 0
		        // of the next two bytes. The other bits of those bytes are ignored.
		        offset += 8 * (portid - 1);
		        realcominfo = this.new RealCOMInfoEX();
		        
		        realcominfo.maxConn = resp[offset];
		        if ((((int)resp[offset + 1]) & 0x01) == 0x01)
		        	realcominfo.drvCtrl = true;
		        else
		        	realcominfo.drvCtrl = false;
		        if ((((int)resp[offset + 2]) & 0x01) == 0x01)
		        	realcominfo.ignoreJam = true;
		        else
		        	realcominfo.ignoreJam = false;
	        }
	        else if (result == -2)
	        {
	        	throw new SocketTimeoutException();
	        }

	        return realcominfo;
	        
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    }
}
