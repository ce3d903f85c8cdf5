/*
 * Gives callers a device-management API in which each method checks its arguments and then hands
 * the work to the single com.peldara.library.mxci.Device held in mxDevice. Methods that return or
 * accept a data class convert between the nested classes declared here and the mxci library's own
 * classes, field by field. Such getters return null when the delegate returns null, and setters
 * build a fresh mxci object from the caller's data. Every catch block rethrows the caught
 * exception unchanged, so failed argument checks reach the caller as IllegalArgumentException and
 * delegate errors pass through as thrown. The constructor records the search address and MAC in
 * searchInfo, setDeviceInfo records identifiers in deviceInfo, and dsc_GetDSINFO later merges both
 * with data from mxDevice.
 */
package com.peldara.library.neci;

import java.net.InetAddress;

public class Device {
	
	//
	// Return code of API
	//
    /**
	  * Execution is successfully processed.  
	  */ 
    public static final int DSC_OK 				= 1;
    /**
	  * Execution is failed.  
	  */ 
    public static final int DSC_FAIL			= -1;
    /**
	  * Execution is timeout.  
	  */ 
    public static final int DSC_TOUT			= -2;
    /**
	  * Execution is failed due to socket error.  
	  */ 
    public static final int DSC_SOCKET			= -3;
    /**
	  * Execution is stopped by desired device. 
	  */ 
    public static final int DSC_USER_BREAK		= -4;
    /**
	  * The given parameter is error.  
	  */ 
    public static final int DSC_PARAERR			= -5;
    /**
	  * File open failure. 
	  */ 
    public static final int DSC_FOPEN_FAIL		= -6;
    /**
	  * Wrong parameter length to write to flash memory. 
	  */ 
    public static final int DSC_FLASH_LEN		= -7;
    /**
	  * Wrong firmware format. 
	  */ 
    public static final int DSC_FIRM_FORMAT		= -9;
    /**
	  * Infomation is beyond capicity of data structure. 
	  */ 
    public static final int DSC_MAX_LIMIT		= -10;
    /**
	  * No more space to allocate. 
	  */ 
    public static final int DSC_MEM_ALLOC		= -11;
    /**
     * Attach to a device first. 
     */
    public static final int DSC_NOT_LOGIN		= -12;
    
    //
    // Operation Mode
    // 

    /**
     * RealCOM mode is selected as operation mode. 
     */ 
    public static final int DRV_MODE		= 0x02;
    /**
     * TCP mode is selected as operation mode. 
     */ 
    public static final int TCP_MODE		= 0x20;
    /**
     * UDP mode is selected as operation mode. 
     */ 
    public static final int UDP_MODE		= 0x0E;
    /**
     * DISABLED mode is selected as operation mode. 
     */ 
    public static final int DISABLE_MODE	= 0x0F;
    /**
     * MCSC mode is selected as operation mode. 
     */ 
    public static final int MCSC_MODE		= 0x40;
    /**
     * RFC2217 mode is selected as operation mode. 
     */ 
    public static final int RFC2217_MODE	= 0x14;
    /**
     * EMODEM mode is selected as operation mode. 
     */ 
    public static final int EMODEM_MODE	    = 0x0C;
    /**
     * TCPSERVER mode is selected as operation mode. 
     */ 
    public static final int TCPSER_MODE	    = 0x0A;
    /**
     * TCPCLIENT mode is selected as operation mode. 
     */ 
    public static final int TCPCLI_MODE	    = 0x0D;
	
	//
	// Apply State
	//
	/**
	  * The saved configurations are used as the current configuration values.  
	  */ 
	public static final byte MODE_CURRENT	= 0x00;
	/**
	  * Last changed configurations are used instead of the saved values.  
	  */ 
	public static final byte MODE_CONFIG	= 0x01;
	
	//
	// Action to be apply after setting
	//
	/**
	  * Current configurations are saved to flash and server restarts. 
	  */ 
	public static final byte MODE_SAVERST	= 0x00;
	/**
	  * Current configurations are saved to flash.  
	  */ 
	public static final byte MODE_SAVE		= 0x01;
	/**
	  * Server restarts without saving configurations to flash.
	  */ 
	public static final byte MODE_RST		= 0x02;
	
	//
	// Constant
	//
	public static final byte MX_FAILED = (byte)0xFF;
	/**
	 * All 32 bits set, so as a Java int this equals -1; the hex literal fits an int without a
	 * cast, unlike the byte form above it.
	 */
	public static final int MX_INT_FAILED = 0xFFFFFFFF;
	/**
	 * initDevice uses MX_MAC_LEN to size both MAC arrays in searchInfo and to bound the MAC copy
	 * loop, so a MAC argument must hold at least this many bytes.
	 */
	public static final int MX_MAC_LEN = 6;
	public static final int MX_IP_LEN = 4;
	public static final int MX_NAME_LEN = 40;
	public static final int MX_PASSWORD_LEN = 16;
	public static final int MX_MAIL_LEN = 64;
	/**
	 * dsc_SetSerialPortName rejects an alias whose length is this value or more, so at most 15
	 * characters are accepted.
	 */
	public static final int MX_PORT_NAME_LEN = 16;
	/**
	 * dsc_GetIPFilter always returns a table with exactly this many entries and reads that many
	 * from the delegate.
	 */
	public static final int MX_IP_FILTER_SIZE = 16;
	/**
	 * Serial getters and setters that check ports accept 1 through this value;
	 * dsc_GetSerialDataCount also uses it as the result length when port 0 is requested.
	 */
	public static final int MX_MAX_PORT_NUM = 16;
	public static final int MX_SCM_CHAR_LEN = 3;
    public static final int MX_SESSION_SIZE = 4;

	//
	// constant tables
	//
	public static final byte MX_BAUDRATE_IDX_50		= 0;
	public static final byte MX_BAUDRATE_IDX_75		= 1;
	public static final byte MX_BAUDRATE_IDX_110	= 2;
	public static final byte MX_BAUDRATE_IDX_134	= 3;
	public static final byte MX_BAUDRATE_IDX_150	= 4;
	public static final byte MX_BAUDRATE_IDX_300	= 5;
	public static final byte MX_BAUDRATE_IDX_600	= 6;
	public static final byte MX_BAUDRATE_IDX_1200	= 7;
	public static final byte MX_BAUDRATE_IDX_1800	= 8;
	public static final byte MX_BAUDRATE_IDX_2400	= 9;
	public static final byte MX_BAUDRATE_IDX_4800	= 10;
	public static final byte MX_BAUDRATE_IDX_7200	= 11;
	public static final byte MX_BAUDRATE_IDX_9600	= 12;
	public static final byte MX_BAUDRATE_IDX_19200	= 13;
	public static final byte MX_BAUDRATE_IDX_38400	= 14;
	public static final byte MX_BAUDRATE_IDX_57600	= 15;
	public static final byte MX_BAUDRATE_IDX_115200	= 16;
	public static final byte MX_BAUDRATE_IDX_230400	= 17;
	public static final byte MX_BAUDRATE_IDX_460800	= 18;
	public static final byte MX_BAUDRATE_IDX_921600	= 19;
	
	/**
	 * Actual rates matching the index constants above; dsc_SetAsyncIoctl takes a rate like these
	 * directly and rejects anything above 921600.
	 */
	public static final int MX_BAUDRATE_50		= 50;
	public static final int MX_BAUDRATE_75		= 75;
	public static final int MX_BAUDRATE_110		= 110;
	public static final int MX_BAUDRATE_134		= 134;
	public static final int MX_BAUDRATE_150		= 150;
	public static final int MX_BAUDRATE_300		= 300;
	public static final int MX_BAUDRATE_600		= 600;
	public static final int MX_BAUDRATE_1200	= 1200;
	public static final int MX_BAUDRATE_1800	= 1800;
	public static final int MX_BAUDRATE_2400	= 2400;
	public static final int MX_BAUDRATE_4800	= 4800;
	public static final int MX_BAUDRATE_7200	= 7200;
	public static final int MX_BAUDRATE_9600	= 9600;
	public static final int MX_BAUDRATE_19200	= 19200;
	public static final int MX_BAUDRATE_38400	= 38400;
	public static final int MX_BAUDRATE_57600	= 57600;
	public static final int MX_BAUDRATE_115200	= 115200;
	public static final int MX_BAUDRATE_230400	= 230400;
	public static final int MX_BAUDRATE_460800	= 460800;
	public static final int MX_BAUDRATE_921600	= 921600;
	
	/**
	 * In the packed serial mode byte these are stored in the low two bits as the value minus five:
	 * 5 becomes 0x00, 6 becomes 0x01, 7 becomes 0x02 and 8 becomes 0x03.
	 */
	public static final byte MX_DATABITS_5		= 5;
	public static final byte MX_DATABITS_6		= 6;
	public static final byte MX_DATABITS_7		= 7;
	public static final byte MX_DATABITS_8		= 8;
	
	/**
	 * Two stop bits set bit 0x04 of the packed mode byte; one stop bit leaves it clear.
	 */
	public static final byte MX_STOPBITS_1		= 1;
	public static final byte MX_STOPBITS_2		= 2;
	
	/**
	 * Parity values use only bits 3 to 5 (mask 0x38), so they never overlap the data-bit and
	 * stop-bit fields; 8 data bits, 1 stop bit and odd parity pack as 0x03 | 0x08 = 0x0B.
	 */
	public static final byte MX_PARITY_NONE		= 0x00;
	public static final byte MX_PARITY_EVEN		= 0x18;
	public static final byte MX_PARITY_ODD		= 0x08;
	public static final byte MX_PARITY_MARK		= 0x28;
	public static final byte MX_PARITY_SPACE	= 0x38;
	
	/**
	 * dsc_SetSerialIOCtl accepts exactly this range, 0 to 3, for its flowctrl argument.
	 */
	public static final byte MX_FLOWCTRL_NONE		= 0x00;
	public static final byte MX_FLOWCTRL_RTSCTS		= 0x01;
	public static final byte MX_FLOWCTRL_XONXOFF	= 0x02;
	public static final byte MX_FLOWCTRL_DTRDSR		= 0x03;
	
	public static final int MX_INF_RS232	= 0x00;
	public static final int MX_INF_RS422	= 0x01;
	public static final int MX_INF_RS4852W	= 0x02;
	public static final int MX_INF_RS4854W	= 0x03;
	
	/**
	 * Each flag is a separate bit, so they can be combined with OR; 0x80 is above the byte range
	 * and needs the cast, which stores it as -128.
	 */
	public static final byte MX_DP_DONOTHING = 0x10;
	public static final byte MX_DP_DELIMITER1 = 0x20;
	public static final byte MX_DP_DELIMITER2 = 0x40;
	public static final byte MX_DP_STRIPDELIMITER = (byte)0x80;
	
    public static final int MX_MAX_CHANNEL = 2;
	
    /**
     * Distinct powers of two, so several can be combined into one int; web plus telnet is 1 | 2 =
     * 3.
     */
    public static final int MX_CONSOLE_WEB = 1;
    public static final int MX_CONSOLE_TELNET = 2;
    public static final int MX_CONSOLE_SWRST = 8;
    public static final int MX_CONSOLE_NECI = 64;
    public static final int MX_CONSOLE_TFTP = 128;
    public static final int MX_CONSOLE_AUTOCFG = 256;
    public static final int MX_CONSOLE_EXRST = 512;
    
	public static final int MX_SCM_DISABLE = 0;  /*!< SCM disabled */
	public static final int MX_SCM_HW_TRIG = 1;   /*!< SCM Hardware triggered mode */
	public static final int MX_SCM_SW_TRIG = 2;    /*!< SCM Software triggered mode */
	public static final int MX_SCM_HW_SW_TRIG = 3; /*!< SCM Hardware and Software triggered mode */
	
	/**
	 * dsc_SetCmdState accepts 0, 1, 2 and 4 from this group as the first SCM byte, plus 0x82.
	 */
	public static final int MX_SCM_DATA_MODE = 0;   /*!< SCM Data mode */
	public static final int MX_SCM_SCM_MODE = 1;   /*!< SCM Command mode */
	public static final int MX_SCM_MCSC_MODE = 2;   /*!< SCM MCSC mode */
	public static final int MX_SCM_BOOTUP_MODE = 4;    /*!< SCM Use Bootup mode configuration*/
	
	public static final byte MX_PIN_RTS = 0x10;
	public static final byte MX_PIN_DIO = 0x31;
	public static final byte MX_PIN_485_EN = 0x60;
	public static final byte MX_PIN_DTR = 0x40;
	public static final byte MX_PIN_SW_RST = 0x02;
	public static final byte MX_PIN_CTS = 0x20;
	public static final byte MX_PIN_DSR = 0x50;
	
	public static final byte MX_PHY_UNLINK	= 0; /*!< ethernet unlink */
	public static final byte MX_PHY_100FULL	= 1; /*!< ethernet linked at 100 Full duplex */
	public static final byte MX_PHY_100HALF	= 2; /*!< ethernet linked at 100 Half duplex */
	public static final byte MX_PHY_10FULL	= 3; /*!< ethernet linked at 10 full duplex */
	public static final byte MX_PHY_10HALF	= 4; /*!< ethernet linked at 10 half duplex */
	
	/**
	 * Each mode is a distinct bit, from 0x01 to 0x10, so modes can be combined with OR.
	 */
	public static final int MX_CONN_MODE_ANYCHAR = 0x01;
	public static final int MX_CONN_MODE_WITHSPEC = 0x02;
	public static final int MX_CONN_MODE_MANUAL = 0x04;
	public static final int MX_CONN_MODE_STARTUP = 0x08;
	public static final int MX_CONN_MODE_WITHDSR = 0x10;
	
	public static final byte MX_DISC_DISABLE = 0;  /*!< DisconnectMode Disable */
	public static final byte MX_DISC_EOT	 = 1;
	public static final byte MX_DISC_DSR_OFF = 2;
	
	/**
	 * The delimiter and strip flags use the same bits as the MX_DP flags above; 0x80 again needs
	 * the byte cast.
	 */
	public static final byte MX_PACKING_CH1	= 0x01;
	public static final byte MX_PACKING_CH2	= 0x02;
	public static final byte MX_PACKING_MATCHBYTES	= 0x10;
	public static final byte MX_PACKING_DELIMITER1	= 0x20;
	public static final byte MX_PACKING_DELIMITER2	= 0x40;
	public static final byte MX_PACKING_STRIPDELIMITER	= (byte)0x80;
	
	public static final int MAXDIO_41	= 4;
	public static final int MAXDIO_40	= 8;
	public static final int MAXDIO_2100	= 9;
	public static final int MAXDIO_E1	= 3;
	public static final int MAXDIO_E2	= 4;
	
	/**
	 * Single-bit masks for testing a line status byte with AND; DCD is 0x80 and so is cast to
	 * byte.
	 */
	public static final byte LINESTATUS_RTS =  0x02;
	public static final byte LINESTATUS_DTR =  0x01;
	public static final byte LINESTATUS_CTS =  0x10;
	public static final byte LINESTATUS_DSR =  0x20;
	public static final byte LINESTATUS_DCD = (byte)0x80;
	
	/**
	 * The data classes are inner, non-static classes, so outside code must create them through a
	 * Device instance, for example device.new SNMPINFO(). Here initDevice fills ip1 and mac1; ip2
	 * stays null and mac2 stays an all-zero array unless a caller sets them.
	 */
	public class SearchInfo {
	   public InetAddress ip1;
	   public byte[] mac1;
	   public InetAddress ip2;
	   public byte[] mac2;
	}
	
	/**
	 * Holds the identifiers stored by setDeviceInfo; dsc_GetDSINFO reads apId and hwId from here
	 * rather than from mxDevice.
	 */
	public class DeviceInfo {
		public int apId;
		public int hwId;
		public byte[] challenge;
	}
	
	/**
	 * Built by dsc_GetDSINFO from local state, except host_ip_addr, which comes from the
	 * delegate's own result.
	 */
	public class DS_INFO {
	   public InetAddress real_ip_addr;
	   public InetAddress pseudo_ip_addr;
	   public InetAddress host_ip_addr;
	   public byte[]      MAC;
	   public long        apid;
	   public int         hwid;
	   public int         flag;
	}
	
	/**
	 * dsc_GetKernelInfo fills reserved with the delegate's dsciVersion value.
	 */
	public class KERNELINFO {
	   public long firm_version;
	   public long bios_version;
	   public long serial_no;
	   public int  flag;
	   public int  reserved;
	}
		
	/**
	 * Setting an entry through dsc_SetIPFilter requires mode 0 or 1 and non-null ip_addr and mask.
	 */
	public class ACCESSIPINFO {
	   public long mode;
	   public InetAddress ip_addr;
	   public InetAddress mask;
	}
	
	public class ACCESSIPTABINFO {
	   public int enable_filter;
	   public ACCESSIPINFO[] ipFilter;
	}
	
	public class IPLOCATIONINFO {
	   public String loc_server;
	   public int    loc_port;
	   public int    loc_period;
	}
	
	/**
	 * mode is the packed byte: bits 0-1 data bits, bit 2 stop bits, bits 3-5 parity; baud holds a
	 * rate, not an index.
	 */
	public class SERPARMITEM {
		public long baud;
		public byte mode;
		public byte flowctrl;
	}
	
	/**
	 * Same packed mode layout as SERPARMITEM; dsc_SetAsyncIoctl accepts mode 0 to 0x3F, flowctrl 0
	 * to 4 and baud 0 to 921600.
	 */
	public class ASYNCIOCTL {
		public long baud;
		public byte mode;
		public byte flowctrl;
	}
	
	/**
	 * is_enabled is 1 for on and 0 for off when read; on write only the exact value 1 means
	 * enabled.
	 */
	public class SNMPINFO {
	   public byte is_enabled;
	   public String community;
	   public String contact;
	   public String location;
	   public String trap_host;
	}
	
	public class MailInfo {
		public String mailServer;
		public boolean authEnable;
		public String fromAccount;
		public String toAccount1;
		public String toAccount2;
		public String toAccount3;
		public String toAccount4;
	};
	
	public class GraARPInfo {
		public boolean enable;
		public int period;
	};
	
	public class DataPackingInfoEx {
		public boolean ch1Enable;
		public boolean ch2Enable;
		public byte delimiterProcess;
		public byte ch1;
		public byte ch2;
		public int tout;
		public int dlen;
	};	
	
	public class CONSOLEPORT {
	   public int http_port;
	   public int telnet_port;
	}
	
	public class SERDATACNT {
	   public long tx;
	   public long rx;
	   public long total_tx;
	   public long total_rx;
	}
	
	public class DIOInfo {
		public byte flags;
		public byte startDioNumber;
		public byte dioModeBytes;
		public byte[] dioMode;
	}
	
	public class SCMD_INFO {
		public byte[] scm;
	}
	
	public class PACKINGCONFIG {
		public byte flag;
		public byte ch1;
		public byte ch2;
		public int tout;
		public int dlen;
	}
	
	public class PHY_MODE {
		public byte current;
		public byte last;
		public byte status;
	}
	
	/**
	 * dsc_GetPHYStatus always fills two phy_mode entries, whatever interfaces holds.
	 */
	public class PHY_INFO {
		public byte index;
		public byte interfaces;
		public PHY_MODE[] phy_mode;
	}
	
	public class IFCONFIGINFO {
		public int ifid;
		public int flag;
		public InetAddress ipaddr;
		public InetAddress netmask;
		public InetAddress gateway;
	}
	
	/**
	 * retcnt gives the length of info in results from dsc_GetIfConfig.
	 */
	public class IFCONFIGCNTINFO {
		public int retcnt;
		public IFCONFIGINFO[] info;
	}
	
	
	/**
	 * Public and replaceable by callers, which is why dsc_GetDSINFO checks both for null before
	 * reading them.
	 */
	public SearchInfo  searchInfo  = null; 	
	public DeviceInfo  deviceInfo  = null;
	
	/**
	 * Receives every dsc_ call; set once in each constructor and never replaced by the shown code.
	 */
	private com.peldara.library.mxci.Device mxDevice = null; 
	
	/**
	 * initDevice runs first, so searchInfo and deviceInfo exist before the delegate is built from
	 * the same address and MAC.
	 */
	public Device(InetAddress search_ip, byte[] mac)
	{
		this.initDevice(search_ip, mac);
		mxDevice = new com.peldara.library.mxci.Device(search_ip, mac);
	}
	
	public Device(InetAddress search_ip, byte[] mac, OperationListener ol)
	{
		this.initDevice(search_ip, mac);
		// The listener is cast to com.peldara.library.mxci.OperationListener. A listener that does
		// not also implement that type causes a ClassCastException here.
		mxDevice = new com.peldara.library.mxci.Device(search_ip, mac, (com.peldara.library.mxci.OperationListener) ol);
	}
	
	/**
	 * A null mac throws NullPointerException and one shorter than six bytes throws
	 * ArrayIndexOutOfBoundsException; search_ip is stored without a check.
	 */
	private void initDevice(InetAddress search_ip, byte[] mac)
	{
		searchInfo = new SearchInfo();
		searchInfo.mac1 = new byte[MX_MAC_LEN];
		searchInfo.mac2 = new byte[MX_MAC_LEN];
		
		deviceInfo = new DeviceInfo();
		deviceInfo.challenge = new byte[MX_IP_LEN];
		
		// The bound is mac1.length (6), not mac.length, so extra bytes in a longer MAC are
		// ignored; copying also keeps later changes to the caller's array out of mac1.
		for (int i=0; i<searchInfo.mac1.length; i++)
		{
			searchInfo.mac1[i] = mac[i];
		}
		searchInfo.ip1 = search_ip;
	}
	
	/**
	 * The local copy is what dsc_GetDSINFO later reports; the same values are also forwarded so
	 * the delegate has them.
	 */
	public void setDeviceInfo(int apId, int hwId)
	{
		deviceInfo.apId = apId;
		deviceInfo.hwId = hwId;
		mxDevice.setDeviceInfo(apId, hwId);
	}
	
	/**
	 * The catch only rethrows, so the exception keeps its type and stack trace; every dsc_ method
	 * below follows this pattern.
	 */
	public void dsc_Attach() throws Exception
	{
		try
		{
			mxDevice.dsc_Attach();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public void dsc_Detach() throws Exception
	{
		try
		{
			mxDevice.dsc_Detach();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	/**
	 * The blink time is passed on without any range check.
	 */
	public void dsc_Locate(int blinkTimeInSec) throws Exception
	{
		try
		{
			mxDevice.dsc_Locate(blinkTimeInSec);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public String dsc_GetName() throws Exception 
	{
		try
		{
			return mxDevice.dsc_GetName();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	/**
	 * A null result from the delegate makes this method return null; otherwise each field is
	 * copied into a new KERNELINFO.
	 */
	public KERNELINFO dsc_GetKernelInfo() throws Exception 
	{
		KERNELINFO ret = null;
		com.peldara.library.mxci.Device.KernelInfo mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetKernelInfo();
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return ret;
		
		ret = new KERNELINFO();
		ret.firm_version = mxInfo.firm_version;
		ret.bios_version = mxInfo.bios_version;
		ret.serial_no = mxInfo.serial_no;
		ret.flag = mxInfo.flag;
		// The local structure has no version field, so the delegate's dsciVersion is carried in
		// reserved.
		ret.reserved = mxInfo.dsciVersion;
		
		return ret;
	}
	
	/**
	 * Only reserved equal to 255 is accepted; any other value throws before mxDevice is called.
	 * The netmask, gateway, IP config, DNS and IP location calls apply the same rule.
	 */
	public InetAddress dsc_GetIP(int reserved) throws Exception 
	{
		try
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			return mxDevice.dsc_GetIP(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public InetAddress dsc_GetNetmask(int reserved) throws Exception
	{
		try
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			return mxDevice.dsc_GetNetmask(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public InetAddress dsc_GetGateway(int reserved) throws Exception 
	{
		try
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			return mxDevice.dsc_GetGateway(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public byte dsc_GetIPConfig(int reserved) throws Exception
	{
		try
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			return mxDevice.dsc_GetIPConfig(reserved);
		}
		catch (Exception e) 
		{			
			throw e;
		}
	}
	
	/**
	 * Only negative values of reserved are rejected, since MODE_CURRENT is 0; 0, 1 and 255 all
	 * reach the delegate.
	 */
	public IFCONFIGCNTINFO dsc_GetIfConfig(int reserved) throws Exception 
	{
		IFCONFIGCNTINFO ret = new IFCONFIGCNTINFO();
		com.peldara.library.mxci.Device.IFCONFIGCNTINFO mxInfo = null;
		
		try
		{
			if (reserved < MODE_CURRENT)
				throw new IllegalArgumentException();
			
			mxInfo = mxDevice.dsc_GetIfConfig(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		ret.retcnt = mxInfo.retcnt;
		// The array is sized by retcnt and entries 0 to retcnt-1 are read from mxInfo.info, so
		// that array must hold at least retcnt entries; a retcnt of 0 gives an empty array, and a
		// negative one makes the allocation throw NegativeArraySizeException.
		ret.info = new IFCONFIGINFO[ret.retcnt];
		for (int i=0; i<ret.retcnt; i++)
		{
			ret.info[i] = new IFCONFIGINFO();
			ret.info[i].ifid = mxInfo.info[i].ifid;
			ret.info[i].flag = mxInfo.info[i].flag;
			ret.info[i].ipaddr = mxInfo.info[i].ipaddr;
			ret.info[i].netmask = mxInfo.info[i].netmask;
			ret.info[i].gateway = mxInfo.info[i].gateway;
		}
		
		return ret;
	}
	
	public InetAddress[] dsc_GetDNS(int reserved) throws Exception
	{
		try
		{
			if (reserved != 255)
				throw new IllegalArgumentException();
			
			return mxDevice.dsc_GetDNS(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	/**
	 * Maps the delegate's server, port and period onto loc_server, loc_port and loc_period;
	 * reserved must be 255.
	 */
	public IPLOCATIONINFO dsc_GetIPLocation(int reserved) throws Exception
	{
		IPLOCATIONINFO ret = new IPLOCATIONINFO();
		com.peldara.library.mxci.Device.IPLocationInfo mxInfo = null;
		
		try 
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			mxInfo = mxDevice.dsc_GetIPLocation(reserved);
		} 
		catch (Exception e) 
		{
			throw e;
		} 
		
		if (mxInfo == null)
			return null;
		
		ret.loc_server = mxInfo.server;
		ret.loc_port = mxInfo.port;
		ret.loc_period = mxInfo.period;
		
		return ret;
	}
	
	public SNMPINFO dsc_GetSNMP() throws Exception
	{
		SNMPINFO ret = new SNMPINFO();
		com.peldara.library.mxci.Device.SNMPInfo mxInfo = null;
		
		try 
		{
			mxInfo = mxDevice.dsc_GetSNMP();
		} 
		catch (Exception e) 
		{
			throw e;
		} 
		
		if (mxInfo == null)
			return null;
		
		// The delegate's boolean becomes 1 or 0 so that dsc_SetSNMP can map it back.
		if (mxInfo.isEnable) 
			ret.is_enabled = 1;
		else
			ret.is_enabled = 0;
		
		ret.community = mxInfo.community;
		ret.location = mxInfo.location;
		ret.contact = mxInfo.contact;
		ret.trap_host = mxInfo.trap;
		
		return ret;
	}
	
	public MailInfo dsc_GetMailAlert() throws Exception
	{
		MailInfo ret = new MailInfo();
		com.peldara.library.mxci.Device.MailInfo mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetMailAlert();		
		}
		catch (Exception e) 
		{
			throw e;
		} 
		
		if (mxInfo == null)
			return null;
		
		ret.mailServer = mxInfo.mailServer;
		ret.authEnable = mxInfo.authEnable;
		ret.fromAccount = mxInfo.fromAccount;
		ret.toAccount1 = mxInfo.toAccount1;
		ret.toAccount2 = mxInfo.toAccount2;
		ret.toAccount3 = mxInfo.toAccount3;
		ret.toAccount4 = mxInfo.toAccount4;
		
		return ret;
	}
	
	/**
	 * Here reserved must be exactly 1, unlike the 255 required by the network getters.
	 */
	public PHY_INFO dsc_GetPHYStatus(byte reserved) throws Exception
	{
		PHY_INFO ret = new PHY_INFO();
		ret.phy_mode = new PHY_MODE[2];
		com.peldara.library.mxci.Device.PHY_INFO mxInfo = null;
		
		try
		{
			if (1 != reserved)
				throw new IllegalArgumentException();
			
			mxInfo = mxDevice.dsc_GetPHYStatus(reserved);
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
	
		ret.index = mxInfo.index;
		ret.interfaces = mxInfo.interfaces;
		// Always copies two entries, so the delegate's phy_mode array must have at least two
		// elements.
		for (int i=0; i<2; i++)
		{
			ret.phy_mode[i] = new PHY_MODE();
			
			ret.phy_mode[i].current = mxInfo.phy_mode[i].current;
			ret.phy_mode[i].last = mxInfo.phy_mode[i].last;
			ret.phy_mode[i].status = mxInfo.phy_mode[i].status;
		}
		
		return ret;
	}
	
	public GraARPInfo dsc_GetGraarp() throws Exception
	{
		GraARPInfo ret = new GraARPInfo();
		com.peldara.library.mxci.Device.GraARPInfo mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetGraarp();
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		
		ret.enable = mxInfo.enable;
		ret.period = mxInfo.period;

		return ret;
	}
	
	/**
	 * Ports must be 1 to 16, and reserved must be MODE_CURRENT (0) or MODE_CONFIG (1).
	 */
	public SERPARMITEM dsc_GetSerialIOCtl(int port, int reserved) throws Exception
 	{
	 	SERPARMITEM ret = new SERPARMITEM();
	 	com.peldara.library.mxci.Device.SerialIOInfo mxInfo = null;
	 	
		try
	 	{
	 		if (port <= 0 || port > MX_MAX_PORT_NUM)
				throw new IllegalArgumentException();
	 		if (MODE_CURRENT != reserved && MODE_CONFIG != reserved)
	 			throw new IllegalArgumentException();
	 		 	 		 		
	 		mxInfo = mxDevice.dsc_GetSerialIOCtl(port, reserved);		
	 	}
	 	catch (Exception e) 
	 	{
	 		throw e;
	 	}
	 	
	 	if (mxInfo == null)
	 		return null;
	 	
	 	// ret is a new object, so mode starts at 0 and the ORs below build the packed byte from
	 	// nothing.
	 	ret.baud = mxInfo.baudRate;
	 	
	 	// Any data-bit count other than 5, 6 or 7 is packed as 0x03, the code for 8.
	 	if (mxInfo.dataBits == MX_DATABITS_5)
	 		ret.mode |= 0x00;
		else if (mxInfo.dataBits == MX_DATABITS_6)
			ret.mode |= 0x01;
	 	else if (mxInfo.dataBits == MX_DATABITS_7)
	 		ret.mode |= 0x02;
	 	else
			ret.mode |= 0x03;
	 	
	 	if (mxInfo.stopBits == MX_STOPBITS_2)
	 		ret.mode |= 0x04;
	 	else
	 		ret.mode |= 0x00;
	 	
	 	// Parity is ORed in unchanged; for 8 data bits, 2 stop bits and even parity the result is
	 	// 0x03 | 0x04 | 0x18 = 0x1F.
	 	ret.mode |= mxInfo.parity;
	 	ret.flowctrl = mxInfo.flowCtrl;
	 	
	 	return ret;
 	}

 	/**
 	 * Unlike dsc_GetSerialIOCtl, port and reserved are passed on without checks.
 	 */
 	public byte dsc_GetSerialFIFO(int port, int reserved) throws Exception
 	{
	 	try
	 	{
	 		return mxDevice.dsc_GetSerialFIFO(port, reserved);		
	 	}
	 	catch (Exception e) 
	 	{
	 		throw e;
	 	}
 	}

 	public byte dsc_GetSerialInterface(int port, int reserved) throws Exception
	{
	 	try
	 	{
	 		return mxDevice.dsc_GetSerialInterface(port, reserved);		
	 	}
	 	catch (Exception e) 
	 	{
	 		throw e;
	 	}
 	}

 	public byte[] dsc_GetSerialLineStatus(int reserved) throws Exception
 	{
	 	try
	 	{
	 		return mxDevice.dsc_GetSerialLineStatus(reserved);		
	 	}
	 	catch (Exception e) 
	 	{
	 		throw e;
	 	}
	}

	/**
	 * Port 0 asks for every port and gets an array of MX_MAX_PORT_NUM (16) entries; any other port
	 * value gets one entry.
	 */
	public SERDATACNT[] dsc_GetSerialDataCount(int port) throws Exception
 	{
		SERDATACNT[] ret = null;
		if (0 == port)
			ret = new SERDATACNT[MX_MAX_PORT_NUM];
		else
			ret = new SERDATACNT[1];
		
		com.peldara.library.mxci.Device.SerialDataCnt[] mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetSerialDataCount(port);		
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		
		// The loop runs to ret.length, so the delegate's array must hold at least that many
		// elements, 16 when port is 0.
		for (int i=0; i<ret.length; i++)
		{
			ret[i] = new SERDATACNT();
			
			ret[i].tx = mxInfo[i].txCount;
			ret[i].rx = mxInfo[i].rxCount;
			ret[i].total_tx = mxInfo[i].totalTxCount;
			ret[i].total_rx = mxInfo[i].totalRxCount;
		}
		
		return ret;
 	}

 	public String dsc_GetSerialPortName(int port) throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetSerialPortName(port);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}
 	
 	/**
 	 * Goes to the delegate's dsc_GetNeciOpModeEx; port and category are not checked here.
 	 */
 	public int dsc_GetOpModeEx(int port, int category) throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetNeciOpModeEx(port, category);		
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	public int dsc_GetInactivityTime(int port) throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetInactivityTime(port);		
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
 	
 	public int dsc_GetTCPAliveTime(int port) throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetTCPAliveTime(port);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}
 	
 	/**
 	 * Goes to the delegate's dsc_GetNeciConsoleEx and returns its int unchanged.
 	 */
 	public int dsc_GetConsoleEx() throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetNeciConsoleEx();		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Copies only http_port and telnet_port from the delegate's console port result.
 	 */
 	public CONSOLEPORT dsc_GetConsolePort() throws Exception
 	{
		CONSOLEPORT ret = new CONSOLEPORT();
		com.peldara.library.mxci.Device.ConsolePortInfo mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetNeciConsolePort();		
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		
		ret.http_port = mxInfo.http_port;
		ret.telnet_port = mxInfo.telnet_port;
		
		return ret;
 	}

 	public DataPackingInfoEx dsc_GetDataPacking_Ex(int port) throws Exception
 	{
		DataPackingInfoEx ret = new DataPackingInfoEx();
		com.peldara.library.mxci.Device.DataPackingInfoEx mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetDataPacking_Ex(port);		
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		
		ret.ch1Enable = mxInfo.ch1Enable;
		ret.ch2Enable = mxInfo.ch2Enable;
		ret.delimiterProcess = mxInfo.delimiterProcess;
		ret.ch1 = mxInfo.ch1;
		ret.ch2 = mxInfo.ch2;
		ret.tout = mxInfo.tout;
		ret.dlen = mxInfo.dlen; 
		
		return ret;
 	}

 	/**
 	 * Returns all 16 table slots whether or not each is in use, or null when the delegate returns
 	 * null.
 	 */
 	public ACCESSIPTABINFO dsc_GetIPFilter() throws Exception
 	{
		ACCESSIPTABINFO ret = new ACCESSIPTABINFO();
		ret.ipFilter = new ACCESSIPINFO[MX_IP_FILTER_SIZE];
		com.peldara.library.mxci.Device.IPFilterInfo mxInfo = null;
		
		try
		{
			mxInfo = mxDevice.dsc_GetIPFilter();		
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
		
		ret.enable_filter = mxInfo.enable;
		// Reads MX_IP_FILTER_SIZE entries from mxInfo.ipFilter, so that array must be at least 16
		// long.
		for (int i=0; i<MX_IP_FILTER_SIZE; i++)
		{
			ret.ipFilter[i] = new ACCESSIPINFO();
			
			ret.ipFilter[i].mode = mxInfo.ipFilter[i].mode;
			ret.ipFilter[i].ip_addr = mxInfo.ipFilter[i].ip;
			ret.ipFilter[i].mask = mxInfo.ipFilter[i].mask;
		}
		
		return ret;
 	}

 	public int dsc_GetSysUpTime() throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetSysUpTime();		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * The eight SCM bytes are copied into a new array, so changes to the result do not touch the
 	 * delegate's array.
 	 */
 	public SCMD_INFO dsc_GetCmdState() throws Exception
 	{
		SCMD_INFO ret = new SCMD_INFO();
		ret.scm = new byte[8];
		com.peldara.library.mxci.Device.SCMInfo mxInfo = null;
		
		try
		{	
			mxInfo = mxDevice.dsc_GetCmdState();		
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		if (mxInfo == null)
			return null;
	
		for (int i=0; i<8; i++)
		{
			ret.scm[i] = mxInfo.scm[i];
		}
		
		return ret;
 	}

 	public int dsc_GetDioPort() throws Exception
 	{
		try
		{
			return mxDevice.dsc_GetDioPort();		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * A null password throws IllegalArgumentException before any call to the delegate; the string
 	 * is not otherwise checked.
 	 */
 	public void dsc_Login(String pwd) throws Exception
 	{
		try
		{
			if (null == pwd)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_Login(pwd);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetName(String name) throws Exception
 	{
		try
		{
			if (null == name)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetName(name);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetPassword(String new_pwd) throws Exception
 	{
		try
		{
			if (null == new_pwd)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetPassword(new_pwd);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * The null check runs before the reserved check; either failure throws
 	 * IllegalArgumentException and nothing is sent.
 	 */
 	public void dsc_SetIP(int reserved, InetAddress ip) throws Exception
 	{
		try
		{
			if (null == ip)
				throw new IllegalArgumentException();
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetIP(reserved, ip);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetNetmask(int reserved, InetAddress mask) throws Exception
 	{
		try
		{
			if (null == mask)
				throw new IllegalArgumentException();
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetNetmask(reserved, mask);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetGateway(int reserved, InetAddress gtw) throws Exception
 	{
		try
		{
			if (null == gtw)
				throw new IllegalArgumentException();
			if (255 != reserved)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetGateway(reserved, gtw);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetIPConfig(int reserved, int config) throws Exception
 	{
		try
		{
			if (255 != reserved)
				throw new IllegalArgumentException();
			// config must lie from 0 to 4 inclusive; 5 or any negative value is rejected.
			if (config > 0x04 || config < 0x00)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetIPConfig(reserved, config);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Both DNS addresses must be non-null and reserved must be 255.
 	 */
 	public void dsc_SetDNS(int reserved, InetAddress dns1, InetAddress dns2) throws Exception
 	{
		try
		{
			if (reserved != 255)
				throw new IllegalArgumentException();
			
			if (null == dns1 || null == dns2)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetDNS(reserved, dns1, dns2);	
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetIPLocation(IPLOCATIONINFO pLocationInfo) throws Exception
 	{
		try
		{
			if (null == pLocationInfo)
				throw new IllegalArgumentException();
			
			// mxDevice.new is needed because IPLocationInfo is an inner class of the mxci Device
			// and must be created through an instance of it.
			com.peldara.library.mxci.Device.IPLocationInfo mxLocInfo = mxDevice.new IPLocationInfo();
			
			mxLocInfo.server = pLocationInfo.loc_server;
			mxLocInfo.port = pLocationInfo.loc_port;
			mxLocInfo.period = pLocationInfo.loc_period;
			
			mxDevice.dsc_SetIPLocation(mxLocInfo);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetSNMP(SNMPINFO pSNMPInfo) throws Exception
 	{
		try
		{
			if (null == pSNMPInfo)
				throw new IllegalArgumentException();
			// All four strings must be non-null; the mail alert setter below makes no such check
			// on its fields.
			if (null == pSNMPInfo.community || null == pSNMPInfo.location || null == pSNMPInfo.contact || null == pSNMPInfo.trap_host)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.SNMPInfo mxInfo = mxDevice.new SNMPInfo();
			// Only the exact value 1 maps to true, so is_enabled = 2 turns SNMP off.
			if (pSNMPInfo.is_enabled == 0x1)
				mxInfo.isEnable = true;
			else
				mxInfo.isEnable = false;
			mxInfo.community = pSNMPInfo.community;
			mxInfo.location = pSNMPInfo.location;
			mxInfo.contact = pSNMPInfo.contact;
			mxInfo.trap = pSNMPInfo.trap_host;
			
			mxDevice.dsc_SetSNMP(mxInfo);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetMailAlert(MailInfo pMailInfo) throws Exception
 	{
		try
		{
			if (null == pMailInfo)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.MailInfo mxInfo = mxDevice.new MailInfo();
			
			mxInfo.mailServer = pMailInfo.mailServer;
			mxInfo.authEnable = pMailInfo.authEnable;
			mxInfo.fromAccount = pMailInfo.fromAccount;
			mxInfo.toAccount1 = pMailInfo.toAccount1;
			mxInfo.toAccount2 = pMailInfo.toAccount2;
			mxInfo.toAccount3 = pMailInfo.toAccount3;
			mxInfo.toAccount4 = pMailInfo.toAccount4;
			
			mxDevice.dsc_SetMailAlert(mxInfo);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

	/**
	 * mode is forwarded without any range check.
	 */
	public void dsc_SetPHYStatus(byte mode) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetPHYStatus(mode);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetGraarp(GraARPInfo pGraInfo) throws Exception
 	{
		try
		{
			if (null == pGraInfo)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.GraARPInfo mxInfo = mxDevice.new GraARPInfo();
			
			mxInfo.enable = pGraInfo.enable;
			mxInfo.period = pGraInfo.period;
			
			mxDevice.dsc_SetGraarp(mxInfo);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * baud here is an index from 0 to 19 into baud_table, not a rate, and flowctrl must be 0 to 3.
 	 */
 	public void dsc_SetSerialIOCtl(int port, byte baud,  byte mode,  byte flowctrl) throws Exception
 	{
		try
		{
			if (port <= 0 || port > MX_MAX_PORT_NUM)
				throw new IllegalArgumentException();
			if (baud > 19 || baud < 0)
				throw new IllegalArgumentException();
			if (flowctrl > 3 || flowctrl < 0)
				throw new IllegalArgumentException();
			
			// Entries match the MX_BAUDRATE_IDX order; for example index 16 gives 115200 and index
			// 0 gives 50.
			int[] baud_table = new int[] {50, 75, 110, 134, 150, 300, 600, 1200,
								  1800, 2400, 4800, 7200, 9600, 19200, 38400,
								  57600, 115200, 230400, 460800, 921600};
			
			com.peldara.library.mxci.Device.SerialIOInfo mxInfo = mxDevice.new SerialIOInfo();
			
			mxInfo.baudRate = baud_table[baud];
			
			// Decodes the low two bits back to a data-bit count, the inverse of the packing in
			// dsc_GetSerialIOCtl.
			if ((mode & 0x03) == 0x00)
				mxInfo.dataBits = 5;
			else if ((mode & 0x03) == 0x01)
				mxInfo.dataBits = 6;
			else if ((mode & 0x03) == 0x02)
				mxInfo.dataBits = 7;
			else
				mxInfo.dataBits = 8;
			
			// mode & 0x04 can only be 0 or 4, so the two branches cover every input.
			if ((mode & 0x04) == 0x00)
				mxInfo.stopBits = 1;
			else if ((mode & 0x04) == 0x04)
				mxInfo.stopBits = 2;

			// The mask keeps only the parity bits; mode 0x0B decodes to 8 data bits, 1 stop bit
			// and parity 0x08, which is odd.
			mxInfo.parity = (byte) (mode & 0x38);
			mxInfo.flowCtrl = flowctrl;
	
			mxDevice.dsc_SetSerialIOCtl(port, mxInfo);			
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	/**
 	 * Takes a rate, not an index, and sends it to the delegate's dsc_SetNeciAsyncIoctl; port is
 	 * not checked here.
 	 */
 	public void dsc_SetAsyncIoctl(int port, ASYNCIOCTL pAsyncioctl) throws Exception
 	{
		try
		{
			if (null == pAsyncioctl)
				throw new IllegalArgumentException();
			if (pAsyncioctl.baud < 0 || pAsyncioctl.baud > 921600)
				throw new IllegalArgumentException();
			if (pAsyncioctl.flowctrl < 0 || pAsyncioctl.flowctrl > 4)
				throw new IllegalArgumentException();
			// mode is a signed byte, so values 0x80 and above are negative and fail the first
			// test; the upper bound 0x3F allows only bits 0 to 5.
			if (pAsyncioctl.mode < 0 || pAsyncioctl.mode > 0x3F)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.SerialIOInfo mxInfo = mxDevice.new SerialIOInfo();
			
			// The range check above caps baud at 921600, so this narrowing to int cannot overflow.
			mxInfo.baudRate = (int)pAsyncioctl.baud;

			if ((pAsyncioctl.mode & 0x03) == 0x00)
				mxInfo.dataBits = 5;
			else if ((pAsyncioctl.mode & 0x03) == 0x01)
				mxInfo.dataBits = 6;
			else if ((pAsyncioctl.mode & 0x03) == 0x02)
				mxInfo.dataBits = 7;
			else
				mxInfo.dataBits = 8;
			
			if ((pAsyncioctl.mode & 0x04) == 0x00)
				mxInfo.stopBits = 1;
			else if ((pAsyncioctl.mode & 0x04) == 0x04)
				mxInfo.stopBits = 2;
			
			mxInfo.parity = (byte) (pAsyncioctl.mode & 0x38);
			mxInfo.flowCtrl = pAsyncioctl.flowctrl;
	
			mxDevice.dsc_SetNeciAsyncIoctl(port, mxInfo);			
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	/**
 	 * The parameter order is reserved then port, the reverse of dsc_GetSerialFIFO; both are
 	 * forwarded in this order without checks.
 	 */
 	public void dsc_SetSerialFIFO(int reserved, int port) throws Exception
 	{
		try
		{			
			mxDevice.dsc_SetSerialFIFO(reserved, port);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Same reserved-then-port order as dsc_SetSerialFIFO, also forwarded without checks.
 	 */
 	public void dsc_SetSerialInterface(int reserved, int port) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetSerialInterface(reserved, port);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetSerialPortName(int port, String alias) throws Exception
 	{
		try
		{
			if (alias == null)
				throw new IllegalArgumentException();
			
			// length() counts UTF-16 code units; a 15-character alias passes and a 16-character
			// one throws.
			if (alias.length() >= MX_PORT_NAME_LEN)
				throw new IllegalArgumentException();
			
			mxDevice.dsc_SetSerialPortName(port, alias);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Goes to the delegate's dsc_SetNeciOpModeEx with all three values unchecked.
 	 */
 	public void dsc_SetOpModeEx(int port, int copy_type, int op_mode) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetNeciOpModeEx(port, copy_type, op_mode);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	public void dsc_SetInactivityTime(int port, int sec) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetInactivityTime(port, sec);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	public void dsc_SetTCPAlive(int port, int sec) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetTCPAlive(port, sec);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetConsoleEx(int option) throws Exception
 	{
		try
		{
			mxDevice.dsc_SetNeciConsoleEx(option);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetConsolePort(CONSOLEPORT pConsole) throws Exception
 	{
		try
		{
			if (null == pConsole)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.ConsolePortInfo mxInfo = mxDevice.new ConsolePortInfo();
			
			mxInfo.http_port = pConsole.http_port;
			mxInfo.telnet_port = pConsole.telnet_port;
			
			mxDevice.dsc_SetNeciConsolePort(mxInfo);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * All seven packing fields are copied as given; none is range-checked here.
 	 */
 	public void dsc_SetDataPacking_Ex(int port, DataPackingInfoEx pPack) throws Exception
 	{
		try
		{
			if (null == pPack)
				throw new IllegalArgumentException();
			
			com.peldara.library.mxci.Device.DataPackingInfoEx mxInfo = mxDevice.new DataPackingInfoEx();
			
			mxInfo.ch1Enable = pPack.ch1Enable;
			mxInfo.ch2Enable = pPack.ch2Enable;
			mxInfo.delimiterProcess = pPack.delimiterProcess;
			mxInfo.ch1 = pPack.ch1;
			mxInfo.ch2 = pPack.ch2;
			mxInfo.tout = pPack.tout;
			mxInfo.dlen = pPack.dlen;
			
			mxDevice.dsc_SetDataPacking_Ex(port, mxInfo);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * index values above 1 are rejected, and pAccessIP.mode must be 0 or 1; the separate mode
 	 * argument is passed to the delegate as its own parameter.
 	 */
 	public void dsc_SetIPFilter(int index, byte mode, ACCESSIPINFO pAccessIP) throws Exception
 	{
		try
		{			
			if (null == pAccessIP)
				throw new IllegalArgumentException();
			if (null == pAccessIP.ip_addr || null == pAccessIP.mask)
				throw new IllegalArgumentException();
			if (index > 1)
				throw new IllegalArgumentException();
			if (null == pAccessIP.ip_addr || null == pAccessIP.mask)
				throw new IllegalArgumentException();
			if (pAccessIP.mode < 0 || pAccessIP.mode > 1)
				throw new IllegalArgumentException();
			
			
			com.peldara.library.mxci.Device.IPFilter mxAccessIP = mxDevice.new IPFilter();
			
			mxAccessIP.mode = pAccessIP.mode;
			mxAccessIP.ip = pAccessIP.ip_addr;
			mxAccessIP.mask = pAccessIP.mask;
			
			mxDevice.dsc_SetIPFilter(index, mode, mxAccessIP);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetCmdState(SCMD_INFO scm) throws Exception
 	{
		try
		{			
			// The array must hold at least eight bytes, since eight are copied below.
			if (null == scm || null == scm.scm || scm.scm.length < 8)
				throw new IllegalArgumentException();
			// The & 0xFF is needed because a Java byte is signed: 0x82 is stored as -126, so
			// comparing the raw byte with 0x82 would never match.
			if (scm.scm[0] != (0x00) && 
					scm.scm[0] != MX_SCM_SCM_MODE && 
					scm.scm[0] != MX_SCM_MCSC_MODE && 
					scm.scm[0] != MX_SCM_BOOTUP_MODE && 
					((int)scm.scm[0] & 0xFF) != 0x82)
				throw new IllegalArgumentException();
			
			
			com.peldara.library.mxci.Device.SCMInfo mxSCM = mxDevice.new SCMInfo();
			
			// Only the first eight bytes are copied, into a fresh array; any further bytes in the
			// caller's array are ignored.
			mxSCM.scm = new byte[8]; 
			for (int i=0; i<8; i++)
				mxSCM.scm[i] = scm.scm[i];
			
			mxDevice.dsc_SetCmdState(mxSCM);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	public void dsc_SetDioPort(int cnt) throws Exception
 	{
		try
		{			
			mxDevice.dsc_SetDioPort(cnt);		
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Sends MODE_SAVERST (0x00), while dsc_Restart below sends MODE_RST (0x02) through the same
 	 * delegate call.
 	 */
 	public void dsc_SaveAndRestart() throws Exception
 	{
		try
		{
			mxDevice.dsc_SaveAndRestart(MODE_SAVERST);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	public void dsc_Restart() throws Exception
 	{
		try
		{
			mxDevice.dsc_SaveAndRestart(MODE_RST);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	public void dsc_Logout() throws Exception
 	{
		try
		{
			mxDevice.dsc_Logout();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

 	/**
 	 * Uses the same cast as the listener constructor; a null listener passes the cast and is
 	 * forwarded as null.
 	 */
 	public void dsc_LibSetProc(OperationListener pOl) throws Exception
 	{
		try
		{
			mxDevice.dsc_LibSetProc((com.peldara.library.mxci.OperationListener) pOl);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Both option and value go to the delegate without checks.
 	 */
 	public void dsc_LibSetTimeout(int option, int value) throws Exception
 	{
		try
		{
			mxDevice.dsc_LibSetTimeout(option, value);
		}
		catch (Exception e) 
		{
			throw e;
		}
 	}

 	/**
 	 * Returns the live object rather than a copy, so changes made by the caller show up in later
 	 * dsc_GetDSINFO results.
 	 */
 	public SearchInfo getSearchInfo()
 	{
 		return searchInfo;
 	}
 	
 	public DeviceInfo getDeviceInfo()
 	{
 		return deviceInfo;
 	}
 	
 	/**
 	 * real_ip_addr and pseudo_ip_addr are both set to the search address, and flag is always 0.
 	 */
 	public DS_INFO dsc_GetDSINFO() throws Exception
 	{
	    DS_INFO dsInfo = new DS_INFO();
	    dsInfo.MAC = new byte[6];
	    dsInfo.flag = 0;
	    
	    // Either field may have been set to null by a caller; in that case the matching DS_INFO
	    // fields keep their defaults: null addresses, a zero MAC, and apid and hwid 0.
	    if(searchInfo != null) {
	        dsInfo.real_ip_addr = searchInfo.ip1;
	        dsInfo.pseudo_ip_addr = searchInfo.ip1;
	      
	        for (int i=0; i<6; i++)
	            dsInfo.MAC[i] = searchInfo.mac1[i];
	    }
		
	    if(deviceInfo != null) {
	        dsInfo.apid = deviceInfo.apId;
	        dsInfo.hwid = deviceInfo.hwId;
	    }
	    
	    // Only host_ip_addr is taken from the delegate's result, which must be non-null here or a
	    // NullPointerException is thrown.
	    dsInfo.host_ip_addr = mxDevice.dsc_GetDSINFO().host_ip_addr;
	    
	    return dsInfo;
 	}
}
