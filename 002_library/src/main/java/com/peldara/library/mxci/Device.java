package com.peldara.library.mxci;
import java.net.InetAddress;

/**
 * Holder of protocol constants and data records. The records are non-static inner classes, so each
 * one needs an enclosing Device instance to be created, as in device.new SearchInfo().
 */
public class Device {
    //==============================================================================================
    //== Return Code
    public static final int DSC_OK = 1;
    /**
     * All failures are negative and success is the only positive code. -8 is not assigned in this
     * list.
     */
    public final static int DSC_FAIL = -1;                    //DSC-style execution status
    public final static int DSC_TOUT = -2;
    public final static int DSC_SOCKET = -3;
    public final static int DSC_USER_BREAK = -4;
    public final static int DSC_PARAERR = -5;

    public final static int DSC_FOPEN_FAIL = -6;        //SW upgrade error code
    public static final int DSC_FLASH_LEN = -7;            // flash memory length is not enough
    public static final int DSC_FIRM_FORMAT= -9;
    public static final int DSC_MAX_LIMIT = -10;
    public static final int DSC_MEM_ALLOC = -11;
    public static final int DSC_NOT_LOGIN = -12;        //login fail

    //==============================================================================================
    //== Driver Operation Mode
    public static final byte DRV_MODE = 2;
    public static final byte TCPSVR_MODE = 10;
    public static final byte TCPCLI_MODE = 13;
    public static final byte UDP_MODE = 14;
    public static final byte PAIRSLAVE_MODE = 0;
    public static final byte PAIRMASTER_MODE = 1;
    public static final byte ETHMODEM_MODE = 12;
    public static final byte RTELNET_MODE = 8;
    public static final byte DISABLE_MODE = 7;
    public static final byte PPP_MODE = 15;
    public static final byte DRV_2217_MODE = 20;

    public static final int NECI_DRV_MODE = 2;
    /**
     * 0x20 and 0x40 sit outside the plain numeric range used by the other NECI modes.
     */
    public static final int NECI_TCP_MODE=0x20;
    public static final int NECI_UDP_MODE=14;
    /**
     * The NECI codes share numbers with the byte modes for driver (2), TCP server (10), TCP client
     * (13), UDP (14), RFC2217 (20) and Ethernet modem (12). Disable is 15 here but 7 above, and 15
     * above is PPP_MODE, so the two sets cannot be used interchangeably.
     */
    public static final int NECI_DISABLE_MODE=15;
    public static final int NECI_MCSC_MODE=0x40;
    public static final int NECI_TCPSER_MODE=10;
    public static final int NECI_TCPCLI_MODE=13;
    public static final int NECI_RFC2217_MODE=20;
    public static final int NECI_EMODEM_MODE = 12;

    //==============================================================================================
    //== Baudrate List Index
    public static final byte MX_BAUDRATE_IDX_50 = 0;
    public static final byte MX_BAUDRATE_IDX_75 = 1;
    public static final byte MX_BAUDRATE_IDX_110 = 2;
    public static final byte MX_BAUDRATE_IDX_134 = 3;
    public static final byte MX_BAUDRATE_IDX_150 = 4;
    public static final byte MX_BAUDRATE_IDX_300 = 5;
    public static final byte MX_BAUDRATE_IDX_600 = 6;
    public static final byte MX_BAUDRATE_IDX_1200 = 7;
    public static final byte MX_BAUDRATE_IDX_1800 = 8;
    public static final byte MX_BAUDRATE_IDX_2400 = 9;
    public static final byte MX_BAUDRATE_IDX_4800 = 10;
    public static final byte MX_BAUDRATE_IDX_7200 = 11;
    public static final byte MX_BAUDRATE_IDX_9600 = 12;
    public static final byte MX_BAUDRATE_IDX_19200 = 13;
    public static final byte MX_BAUDRATE_IDX_38400 = 14;
    public static final byte MX_BAUDRATE_IDX_57600 = 15;
    public static final byte MX_BAUDRATE_IDX_115200 = 16;
    public static final byte MX_BAUDRATE_IDX_230400 = 17;
    public static final byte MX_BAUDRATE_IDX_460800 = 18;
    public static final byte MX_BAUDRATE_IDX_921600 = 19;

    //==============================================================================================
    //== Baudrate
    public static final int MX_BAUDRATE_50 = 50;
    public static final int MX_BAUDRATE_75 = 75;
    public static final int MX_BAUDRATE_110 = 110;
    public static final int MX_BAUDRATE_134 = 134;
    public static final int MX_BAUDRATE_150 = 150;
    public static final int MX_BAUDRATE_300 = 300;
    public static final int MX_BAUDRATE_600 = 600;
    public static final int MX_BAUDRATE_1200 = 1200;
    public static final int MX_BAUDRATE_1800 = 1800;
    public static final int MX_BAUDRATE_2400 = 2400;
    public static final int MX_BAUDRATE_4800 = 4800;
    public static final int MX_BAUDRATE_7200 = 7200;
    public static final int MX_BAUDRATE_9600 = 9600;
    public static final int MX_BAUDRATE_19200 = 19200;
    public static final int MX_BAUDRATE_38400 = 38400;
    public static final int MX_BAUDRATE_57600 = 57600;
    public static final int MX_BAUDRATE_115200 = 115200;
    public static final int MX_BAUDRATE_230400 = 230400;
    public static final int MX_BAUDRATE_460800 = 460800;
    public static final int MX_BAUDRATE_921600 = 921600;

    //==============================================================================================
    //== Data Bit
    public static final byte MX_DATABITS_5 = 5;
    public static final byte MX_DATABITS_6 = 6;
    public static final byte MX_DATABITS_7 = 7;
    public static final byte MX_DATABITS_8 = 8;

    //==============================================================================================
    //== Stop Bit
    public static final byte MX_STOPBITS_1 = 1;
    public static final byte MX_STOPBITS_2 = 2;

    //==============================================================================================
    //== Flow Control
    public static final byte MX_FLOWCTRL_NONE = 0;
    public static final byte MX_FLOWCTRL_RTSCTS = 1;
    public static final byte MX_FLOWCTRL_XONXOFF = 2;
    public static final byte MX_FLOWCTRL_DTRDSR = 3;

    //==============================================================================================
    //== DIO Mode
    public final static byte MODE_CURRENT = 0;
    public final static byte MODE_CONFIG = 1;

    /**
     * Reuses 0 and 1 from the MODE_CURRENT/MODE_CONFIG pair. Which pair applies depends on the
     * call it is passed to.
     */
    public final static byte MODE_SAVERST = 0;
    public final static byte MODE_SAVE = 1;
    public final static byte MODE_RST = 2;

    //==============================================================================================
    //== Const Limit
    public final static byte MX_FAILED = -1;
    public final static int MX_INT_FAILED = -1;
    /**
     * Byte counts. A MAC is 6 bytes and an IPv4 address is 4 bytes.
     */
    public final static int MX_MAC_LEN = 6;
    public final static int MX_IP_LEN = 4;
    public final static int MX_NAME_LEN = 40;
    public final static int MX_PASSWORD_LEN = 16;
    public final static int MX_MAIL_LEN = 64;
    public static final int MX_PORT_NAME_LEN = 16;
    public static final int MX_IP_FILTER_SIZE = 16;
    public final static int MX_MAX_PORT_NUM = 16;
    public final static int MX_SCM_CHAR_LEN = 3;
    public final static int MX_SESSION_SIZE = 4;

    //==============================================================================================
    //== Serial Port Parity
    public static final byte MX_PARITY_NONE = 0;
    /**
     * Parity codes are 0x00, 0x08, 0x18, 0x28 and 0x38, not 0..4. They cannot serve as array
     * indices or be validated as a small range.
     */
    public static final byte MX_PARITY_EVEN = 24;
    public static final byte MX_PARITY_ODD = 8;
    public static final byte MX_PARITY_MARK = 40;
    public static final byte MX_PARITY_SPACE = 56;

    //==============================================================================================
    //== Ext-UART Serial Interface
    public static final int MX_INF_RS232 = 0;
    public static final int MX_INF_RS422 = 1;
    public static final int MX_INF_RS4852W = 2;
    public static final int MX_INF_RS4854W = 3;

    //==============================================================================================
    //== Packing Procedure
    public static final byte MX_DP_DONOTHING = 0x10;
    public static final byte MX_DP_DELIMITER1 = 0x20;
    public static final byte MX_DP_DELIMITER2 = 0x40;
    /**
     * 0x80 does not fit a signed byte, so the cast stores -128. Compare it as (value & 0xFF) ==
     * 0x80 when the byte has been widened to int.
     */
    public static final byte MX_DP_STRIPDELIMITER = (byte) 0x80;

    //==============================================================================================
    //== UDP Protocol
    public static final int MX_UDP_HEADER = 8;
    public static final int MX_UDP_DSDATA = 12;
    public static final int MX_UDP_RETHEADER = 12;

    //==============================================================================================
    //== TCP Protocol
    public static final int MX_TCP_HEADER = 4;
    public static final int MX_TCP_RETHEADER = 4;

    //==============================================================================================
    //== Tags for Broadcast
    //== Get Commands
    public static final byte MX_GET_SEARCH = 0x01;
    public static final byte MX_GET_LOCATE = 0x02;

    public static final byte MX_GET_NAME = 0x10;
    public static final byte MX_GET_KERNELINFO = 0x16;

    public static final byte MX_GETCONSOLE = 0x19;

    public static final byte MX_GETIP = 0x21;
    public static final byte MX_GETNETMASK = 0x22;
    public static final byte MX_GETGATEWAY = 0x23;
    public static final byte MX_GETIPCONFIG = 0x24;
    public static final byte MX_GETIPLOCATION = 0x25;
    public static final byte MX_GETIF = 0x26;
    public static final byte MX_GETDNS = 0x27;
    public static final byte MX_GETSNMP = 0x28;
    public static final byte MX_GETMAIL = 0x29;
    public static final byte MX_GET_PHYSTATUS = 0x2A;
    public static final byte MX_GETGRAARP = 0x2E;

    public static final byte MX_GETSERIALIOCTRL = 0x31;
    public static final byte MX_GETSERIALFIFO = 0x32;
    public static final byte MX_GET_SERIAL_INF = 0x34;
    public static final byte MX_GETSERIALLINESTATUS = 0x35;
    public static final byte MX_GETSERIALDATACNT = 0x36;
    public static final byte MX_GETPORTNAME = 0x37;


    public static final byte MX_GET_OPMODE = 0x41;
    public static final byte MX_GETINACTIVITY = 0x44;
    public static final byte MX_GETTCPALIVECHK = 0x45;
    public static final byte MX_GETUDP = 0x49;
    public static final byte MX_GETCONNECTION = 0x4A;
    public static final byte MX_GETRTELNET = 0x4C;
    public static final byte MX_GET_DATAPACKING_EX = 0x4D;
    public static final byte MX_GET_DRIVERMODE_EX = 0x4E;
    public static final byte MX_GET_TCPSERMODE_EX = 0x4F;
    /**
     * Out of sequence: 0x40 follows 0x4F. The Set counterpart below uses the same value.
     */
    public static final byte MX_GET_TCPCLIMODE_EX = 0x40;
    public static final byte MX_GETIPFILTER = 0x51;
    public static final byte MX_GETALERT = 0x52;
    public static final byte MX_GETPORTALERT = 0x53;
    public static final byte MX_GETLCMRESET = 0x55;

    public static final byte MX_GET_SYSUPTIME = 0x56;

    public static final byte MX_GETDIOMODE = 0x62;
    public static final byte MX_GETDIOSTATE = 0x63;
    public static final byte MX_GETSCM = 0x64;
    public static final byte MX_GETDIOPORT = 0x66;

    //== Set Commands
    public static final byte MX_GET_CHALLENGEID = 0x00;
    public static final byte MX_SET_LOGIN = 0x01;
    public static final byte MX_SET_SAVERESTART = 0x02;

    /**
     * Each Set tag reuses the byte value of its Get counterpart, for example 0x21 for both IP
     * tags. Direction is not carried by the tag value.
     */
    public static final byte MX_SETNAME = 0x10;
    public static final byte MX_SETPASSWORD = 0x11;
    public static final byte MX_SETTODEFAULT = 0x17;

    public static final byte MX_SETCONSOLE = 0x19;

    public static final byte MX_SETIP = 0x21;
    public static final byte MX_SETNETMASK = 0x22;
    public static final byte MX_SETGATEWAY = 0x23;
    public static final byte MX_SETIPCONFIG = 0x24;
    public static final byte MX_SETIPLOCATION = 0x25;
    public static final byte MX_SETDNS = 0x27;
    public static final byte MX_SETSNMP = 0x28;
    public static final byte MX_SETMAIL = 0x29;
    public static final byte MX_SET_PHYSTATUS = 0x2A;
    public static final byte MX_SETGRAARP = 0x2E;

    public static final byte MX_SETSERIALIOCTRL = 0x31;
    public static final byte MX_SETSERIALFIFO = 0x32;
    public static final byte MX_SET_SERIAL_INF = 0x34;
    public static final byte MX_SETPORTNAME = 0x37;

    public static final byte MX_SET_OPMODE = 0x41;
    public static final byte MX_SETINACTIVITY = 0x44;
    public static final byte MX_SETTCPALIVECHK = 0x45;
    public static final byte MX_SETUDP = 0x49;
    public static final byte MX_SETCONNECTION = 0x4A;
    public static final byte MX_SETRTELNET = 0x4C;
    public static final byte MX_SET_DATAPACKING_EX = 0x4D;
    public static final byte MX_SET_DRIVERMODE_EX = 0x4E;
    public static final byte MX_SET_TCPSERMODE_EX = 0x4F;
    public static final byte MX_SET_TCPCLIMODE_EX = 0x40;
    public static final byte MX_SETIPFILTER = 0x51;
    public static final byte MX_SETALERT = 0x52;
    public static final byte MX_SETPORTALERT = 0x53;
    public static final byte MX_SETLCMRESET = 0x55;

    public static final byte MX_SETDIOMODE = 0x62;
    public static final byte MX_SETDIOSTATE = 0x63;
    public static final byte MX_SETSCM = 0x64;
    public static final byte MX_SETDIOPORT = 0x66;

    //==============================================================================================
    //== Console Control
    public static final byte MX_CONSOLE_WEBCONSOLE = 0x01;
    public static final byte MX_CONSOLE_TELNETCONSOLE = 0x02;
    public static final byte MX_CONSOLE_SERIALCONSOLE = 0x04;
    public static final byte MX_CONSOLE_SWRESET = 0x08;
    public static final byte MX_CONSOLE_HTTPSCONSOLE = 0x10;
    public static final byte MX_CONSOLE_SSHCONSOLE = 0x20;

    //==============================================================================================
    //== Connection Control
    public static final int MX_CONCTRL_STARTUP_NONE = 0x11;
    public static final int MX_CONCTRL_ANYCHAR_NONE = 0x12;
    public static final int MX_CONCTRL_ANYCHAR_INACTIVITY = 0x22;
    public static final int MX_CONCTRL_DSRON_DSROFF = 0x44;
    public static final int MX_CONCTRL_DSRON_NONE = 0x14;
    public static final int MX_CONCTRL_DCDON_DCDOFF = 0x88;
    public static final int MX_CONCTRL_DCDON_NONE = 0x18;

    //==============================================================================================
    //== Alert Information
    public static final int MX_ALERT_COLD_START = 0x0001;
    public static final int MX_ALERT_WARM_START = 0x0002;
    public static final int MX_ALERT_AUTH_FAIL = 0x0004;
    public static final int MX_ALERT_IP_CHANGE = 0x0008;
    public static final int MX_ALERT_PW_CHANGE = 0x0010;
    public static final int MX_ALERT_POWER_CHANGE = 0x0020;
    public static final int MX_ALERT_NET1_DOWN = 0x0040;
    public static final int MX_ALERT_NET2_DOWN = 0x0080;

    //== Serial Port Alert
    public static final int MX_PORT_ALERT_DCD = 0x01;
    public static final int MX_PORT_ALERT_DSR = 0x02;

    //== TELNET Mapping Control
    public static final byte MX_MAPCRLF_CRLF = 0x00;
    public static final byte MX_MAPCRLF_CR = 0x01;
    public static final byte MX_MAPCRLF_LF = 0x02;

    //==============================================================================================
    //== LCM Reset
    public static final int MX_LCMRESET_LCM = 0x0040;
    public static final int MX_LCMRESET_RESET = 0x0080;

//==================================================================================================
//== EX mode
    public final static int MX_MAX_CHANNEL = 2;
    public final static int MX_EX_HEADER = 8;

    /**
     * Value 0x57, kept separate from the Get and Set tag tables.
     */
    public final static byte MX_EX_OPCODE = 0x57;

//==================================================================================================
//== Broadcast EX mode

//== Console Control
    public final static int MX_CONSOLE_WEB = 0x00000001;//web console
    public final static int MX_CONSOLE_TELNET = 0x00000002;//telnet console
    public final static int MX_CONSOLE_SERIAL = 0x00000004;//serial console
    public final static int MX_CONSOLE_SWRST = 0x00000008;//software reset
    public final static int MX_CONSOLE_HTTPS = 0x00000010;//https console
    public final static int MX_CONSOLE_SSH = 0x00000020;//ssh console
    public final static int MX_CONSOLE_NECI = 0x00000040;//neci console
    public final static int MX_CONSOLE_TFTP = 0x00000080;//tftp console
    public final static int MX_CONSOLE_AUTOCFG = 0x00000100;
    public final static int MX_CONSOLE_EXRST = 0x00000200;

//==============================================================================================
//== SCM
    public final static int MX_SCM_DISABLE = 0x00;
    public final static int MX_SCM_HW_TRIG = 0x01;
    public final static int MX_SCM_SW_TRIG = 0x02;
    /**
     * Equals MX_SCM_HW_TRIG | MX_SCM_SW_TRIG.
     */
    public final static int MX_SCM_HW_SW_TRIG = 0x03;

//==============================================================================================
//== DSCNE use
//==DEVICE MODE FOR NE
    public static final int MX_SCM_DATA_MODE = 0x00;
    public static final int MX_SCM_SCM_MODE = 0x01;
    public static final int MX_SCM_MCSC_MODE = 0x02;
    public static final int MX_SCM_BOOTUP_MODE = 0x04;

//==GPIO
    public static final byte MX_PIN_RTS = 0x10;
    public static final byte MX_PIN_DIO = 0x31;
    public static final byte MX_PIN_485_EN = 0x60;

    public static final byte MX_PIN_DTR = 0x40;
    public static final byte MX_PIN_SW_RST = 0x02;
    public static final byte MX_PIN_CTS = 0x20;
    public static final byte MX_PIN_DSR = 0x50;

//==Physical Link
    public static final byte MX_PHY_UNLINK = 0x00;
    public static final byte MX_PHY_100FULL = 0x01;
    public static final byte MX_PHY_100HALF = 0x02;
    public static final byte MX_PHY_10FULL = 0x03;
    public static final byte MX_PHY_10HALF = 0x04;

//==Connection Mode
    public static final int MX_CONN_MODE_ANYCHAR = 0x01;
    public static final int MX_CONN_MODE_WITHSPEC = 0x02;
    public static final int MX_CONN_MODE_MANUAL = 0x04;
    public static final int MX_CONN_MODE_STARTUP = 0x08;
    public static final int MX_CONN_MODE_WITHDSR = 0x10;

//==Disconnect Mode
    public static final byte MX_DISC_DISABLE = 0x00;
    public static final byte MX_DISC_EOT = 0x01;
    public static final byte MX_DISC_DSR_OFF = 0x02;

//==Data Packing
    public static final byte MX_PACKING_CH1 = 0x01;
    public static final byte MX_PACKING_CH2 = 0x02;
    public static final byte MX_PACKING_MATCHBYTES = 0x10;
    public static final byte MX_PACKING_DELIMITER1 = 0x20;
    public static final byte MX_PACKING_DELIMITER2 = 0x40;
    /**
     * Stored as -128 through the byte cast, like MX_DP_STRIPDELIMITER. Mask with 0xFF before
     * comparing against an int.
     */
    public static final byte MX_PACKING_STRIPDELIMITER = (byte) 0x80;

//==Max DIO
    public static final int MAXDIO_41 = 4;
    public static final int MAXDIO_40 = 8;
    public static final int MAXDIO_2100 = 9;
    public static final int MAXDIO_E1 = 3;
    public static final int MAXDIO_E2 = 4;

//==Serial Line Status
    public static final byte LINESTATUS_RTS = 0x02;
    public static final byte LINESTATUS_DTR = 0x01;
    public static final byte LINESTATUS_CTS = 0x10;
    public static final byte LINESTATUS_DSR = 0x20;
    /**
     * The cast makes this -128 as a byte. A status byte widened to int must be masked with 0xFF
     * before testing this bit.
     */
    public static final byte LINESTATUS_DCD = (byte) 0x80;

    //==============================================================================================
    //== Constants
    //
    // IP Location Data Length
    public final static int IPL_DATALEN = 128;
    // IP Location Data Field ID
    public final static int IPL_NAME = 0x01;
    public final static int IPL_HWID = 0x02;
    public final static int IPL_SNO = 0x04;
    public final static int IPL_MAC = 0x03;
    public final static int IPL_IP = 0x05;
    public final static int IPL_PORT = 0x06;
    public final static int IPL_APID = 0x09;

    //==============================================================================================
    //== Search Information
    public class SearchInfo {
        public InetAddress ip1;
        public byte[] mac1;
        public InetAddress ip2;
        public byte[] mac2;
    }

    //==============================================================================================
    //== Device Information
    public class DeviceInfo {
        public byte[] challenge;
        public int hwId;
        public int apId;
        /**
         * Private, but still reachable from the enclosing Device class because Java grants an
         * outer class access to its inner classes' private members.
         */
        private String tmp_pass;
    }

    public class IPLocationData {
        public int hwId;
        public long serialNumber;
        public String name;
        public InetAddress ip;
        public byte[] mac;
        public int port;
        public int apId;
    };

    public class KernelInfo {
        public long firm_version;
        public long bios_version;
        public long serial_no;
        public int flag;
        public int dsciVersion;
    };

    public class IPFilter {
        /**
         * Kept as a long rather than an int.
         */
        public long	mode;
        public InetAddress ip;
        public InetAddress mask;
    }

    public class IPFilterInfo {
        public int enable;
        /**
         * The array length is not fixed by this class. MX_IP_FILTER_SIZE is the declared limit.
         */
        public IPFilter[] ipFilter;
    }

    public class IPLocationInfo {
        public String server;
        public int port;
        public int period;
    };

    public class SerialIOInfo {
        public int baudRate;
        public byte parity;
        public byte flowCtrl;
        public byte dataBits;
        public byte stopBits;
    };

    public class SNMPInfo {
        public boolean isEnable;
        public String community;
        public String location;
        public String contact;
        public String trap;
    };

    public class MailInfo {
        public String mailServer;
        public boolean authEnable;
        public String fromAccount;
        public String toAccount1;
        public String toAccount2;
        public String toAccount3;
        public String toAccount4;
    };

    public class AlertInfo {
        /**
         * Each field is an OR of MX_ALERT_ bits, and the four fields are independent of each
         * other.
         */
        public int eventAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int mailAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int trapAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int doutAlert;             		        /* bit code , refer to MX_ALERT_XXX */
    };

    public class PortAlertInfo {
        /**
         * Each byte is an OR of MX_PORT_ALERT_DCD and MX_PORT_ALERT_DSR.
         */
        public byte	eventAlert;   		                /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	mailAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	trapAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	doutAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
    };


    public class GraARPInfo {
        public boolean enable;
        public int period;
    }

    public class DataPackingInfoEx {
        public boolean ch1Enable;
        public boolean ch2Enable;
        /**
         * Bit code built from the MX_DP_ or MX_PACKING_ delimiter flags. A value of 0x80 reads
         * back as -128.
         */
        public byte delimiterProcess;                        //bit code
        public byte ch1;
        public byte ch2;
        public int tout;
        public int dlen;
    };

    public class ConsolePortInfo {
        public int http_port;
        public int telnet_port;
    }

    public class SerialDataCnt {
        /**
         * Counters are longs, so values above the int range are kept.
         */
        public long txCount;
        public long rxCount;
        public long totalTxCount;
        public long totalRxCount;
    }


    public class DIOInfo {
        public byte flags;
        public byte startDioNumber;
        /**
         * A signed byte, so only lengths 0..127 read back as positive. Larger counts must be
         * masked with 0xFF.
         */
        public byte dioModeBytes;   // length of dio modes
        public byte[] dioMode;
    }

    public class SCMInfo {
        public byte[] scm;
    }

    public class DS_INFO {
        public InetAddress real_ip_addr;
        public InetAddress pseudo_ip_addr;
        public InetAddress host_ip_addr;
        public byte[] MAC;
        public long apid;
        public int hwid;
        public int flag;
    }

    public class RealCOMInfoEX {
        public byte maxConn;
        /**
         * Mirrors RealCOMInfoNE but adds ignoreJam.
         */
        public boolean drvCtrl;
        public boolean ignoreJam;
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
        /**
         * Expected to hold one of the MX_CONCTRL_ codes.
         */
        public int connCtrl;
        public boolean ignoreJam;
    }

    public class UDPInfo {
        /**
         * Each numbered begin/end pair describes one destination range and goes with the matching
         * dstPortN.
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

    public class ConnectionInfo {
        public int srcTcpPort;
        public int dstTcpPort;
        public String dstIp;
    }

    public class RTelnetInfo {
        public int listenPort;
        /**
         * Expected to hold one of the MX_MAPCRLF_ values 0..2.
         */
        public byte mapCrlf;
    }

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
}
