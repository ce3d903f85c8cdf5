package com.peldara.library.mxci;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class Device {
    //==============================================================================================
    //== Return Code
    public static final int DSC_OK = 1;
    /**
     * The DSC_* codes are what checkTcpHeader returns for the status byte of a TCP reply. Only
     * DSC_OK (1) lets a setter finish. The others come from signed status bytes -1 to -5, or from
     * the catch-all DSC_FAIL for any other byte.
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
    public static final int NECI_TCP_MODE=0x20;
    public static final int NECI_UDP_MODE=14;
    public static final int NECI_DISABLE_MODE=15;
    public static final int NECI_MCSC_MODE=0x40;
    public static final int NECI_TCPSER_MODE=10;
    public static final int NECI_TCPCLI_MODE=13;
    public static final int NECI_RFC2217_MODE=20;
    public static final int NECI_EMODEM_MODE = 12;

    //==============================================================================================
    //== Baudrate List Index
    public static final byte MX_BAUDRATE_IDX_50 = 0;
    /**
     * The baud-rate indices run 0 to 19 in the same order as baudArray in dsc_SetSerialIOCtl. So
     * each index constant is exactly the byte that method sends for that rate; for example 9600
     * baud goes out as index 12.
     */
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

    public final static byte MODE_SAVERST = 0;
    public final static byte MODE_SAVE = 1;
    public final static byte MODE_RST = 2;

    //==============================================================================================
    //== Const Limit
    public final static byte MX_FAILED = -1;
    public final static int MX_INT_FAILED = -1;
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
     * Parity values sit in bits 3 to 5 (mask 0x38). dsc_GetSerialIOCtl extracts those bits with
     * mode & 0x38, and the serial setters OR the parity into the line byte above the data-bit and
     * stop-bit bits, so the two never overlap.
     */
    public static final byte MX_PARITY_EVEN = 24;
    public static final byte MX_PARITY_ODD = 8;
    public static final byte MX_PARITY_MARK = 40;
    public static final byte MX_PARITY_SPACE = 56;

    //==============================================================================================
    //== Ext-UART Serial Interface
    public static final int MX_INF_RS232 = 0;
    /**
     * These four interface codes, 0 to 3, are exactly the range dsc_SetSerialInterface accepts,
     * since it rejects interFace values of 4 or more.
     */
    public static final int MX_INF_RS422 = 1;
    public static final int MX_INF_RS4852W = 2;
    public static final int MX_INF_RS4854W = 3;

    //==============================================================================================
    //== Packing Procedure
    public static final byte MX_DP_DONOTHING = 0x10;
    /**
     * The delimiter-process bits occupy bits 4 to 7. That is why dsc_GetDataPacking_Ex keeps them
     * with mask 0xFC, while bits 0 and 1 of the same byte carry the two channel-enable flags.
     */
    public static final byte MX_DP_DELIMITER1 = 0x20;
    public static final byte MX_DP_DELIMITER2 = 0x40;
    public static final byte MX_DP_STRIPDELIMITER = (byte) 0x80;

    //==============================================================================================
    //== UDP Protocol
    public static final int MX_UDP_HEADER = 8;
    public static final int MX_UDP_DSDATA = 12;
    public static final int MX_UDP_RETHEADER = 12;

    //==============================================================================================
    //== TCP Protocol
    public static final int MX_TCP_HEADER = 4;
    /**
     * The 4-byte TCP header matches what setTcpHeader writes (flag, constant 1, two length bytes).
     * Every TCP request payload therefore starts at index 4, and every TCP reply is at least 4
     * bytes.
     */
    public static final int MX_TCP_RETHEADER = 4;

    //==============================================================================================
    //== Tags for Broadcast
    //== Get Commands
    public static final byte MX_GET_SEARCH = 0x01;
    /**
     * The command codes below equal the numeric literals the methods pass to setUdpHeader or
     * setTcpHeader: dsc_Locate sends 2, dsc_GetName 16 (0x10) and dsc_GetKernelInfo 22 (0x16). A
     * read and a write of the same setting share one code and differ only in transport, UDP for
     * reads and TCP for writes.
     */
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
     * 0x40 is used by both methods named dsc_GetTCPClientMode_Ex: the one-argument form reads the
     * client settings over UDP, and the two-argument form sends new settings over TCP.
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
    /**
     * Flag 0 fetches the login challenge (getChallengeId) and flag 1 carries the hashed password
     * (dsc_Login). dsc_Login always sends them in that order.
     */
    public static final byte MX_SET_LOGIN = 0x01;
    public static final byte MX_SET_SAVERESTART = 0x02;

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
     * 0x57 (decimal 87) is the command byte of every NECI request. Readers pass it to
     * getNeciHeader and writers pass it to setNeciHeader as the literal 0x57 or 87.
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
    public static final byte LINESTATUS_DCD = (byte) 0x80;

    //==============================================================================================
    //== Constants
    //
    // IP Location Data Length
    public final static int IPL_DATALEN = 128;
    // IP Location Data Field ID
    public final static int IPL_NAME = 0x01;
    /**
     * The IPL_* field codes are the tags dsc_IPLocationPoll switches on: 1 name, 2 hardware ID, 3
     * MAC, 4 serial number, 5 IP, 6 port, 9 AP ID. IPL_DATALEN equals the size of its receive
     * buffer.
     */
    public final static int IPL_HWID = 0x02;
    public final static int IPL_SNO = 0x04;
    public final static int IPL_MAC = 0x03;
    public final static int IPL_IP = 0x05;
    public final static int IPL_PORT = 0x06;
    public final static int IPL_APID = 0x09;


    /**
     * One IP filter row. dsc_GetIPFilter fills mode from a 4-byte field and ip and mask from
     * 4-byte addresses. dsc_SetIPFilter accepts only mode 0 or 1 and rejects a null ip or mask.
     */
    public class IPFilter {
        public long	mode;
        public InetAddress ip;
        public InetAddress mask;
    }

    /**
     * enable is the raw byte at reply offset 22, cast with its sign. ipFilter always holds 16 rows
     * when the object comes from dsc_GetIPFilter.
     */
    public class IPFilterInfo {
        public int enable;
        public IPFilter[] ipFilter;
    }


    /**
     * Each field is a 16-bit value. dsc_GetAlert and dsc_SetAlert move them as four consecutive
     * 2-byte fields in the order event, mail, trap, digital output.
     */
    public class AlertInfo {
        public int eventAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int mailAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int trapAlert;             		        /* bit code , refer to MX_ALERT_XXX */
        public int doutAlert;             		        /* bit code , refer to MX_ALERT_XXX */
    };

    /**
     * Per-port alert settings, one byte each. dsc_GetPortAlert reads them as the 4-byte row of one
     * port, and dsc_SetPortAlert writes them to bytes 8 to 11 of its request.
     */
    public class PortAlertInfo {
        public byte	eventAlert;   		                /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	mailAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	trapAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
        public byte	doutAlert;              		        /* refer to MX_PORT_ALERT_XXX, dcd / dsr change */
    };


    /**
     * ch1Enable and ch2Enable map to bits 0 and 1 of the packing flag byte, and delimiterProcess
     * holds the remaining high bits. tout and dlen travel as 2-byte values, so only 0 to 65535
     * survives the trip.
     */
    public class DataPackingInfoEx {
        public boolean ch1Enable;
        public boolean ch2Enable;
        public byte delimiterProcess;                        //bit code
        public byte ch1;
        public byte ch2;
        public int tout;
        public int dlen;
    };


    /**
     * Each counter is read from a 4-byte reply field through byteToInt, so the long holds whatever
     * int that call yields, for one port.
     */
    public class SerialDataCnt {
        public long txCount;
        public long rxCount;
        public long totalTxCount;
        public long totalRxCount;
    }


    /**
     * Scratch record that dsc_GetDIOMode and dsc_GetDIOState fill before unpacking. dioMode holds
     * the packed channel bits, least significant bit first, with dioModeBytes bytes as requested.
     */
    public class DIOInfo {
        public byte flags;
        public byte startDioNumber;
        public byte dioModeBytes;   // length of dio modes
        public byte[] dioMode;
    }


    /**
     * Built by dsc_GetDSINFO from searchInfo and deviceInfo. Both address fields get the device's
     * ip1, and host_ip_addr comes from InetAddress.getLocalHost.
     */
    public class DS_INFO {
        public InetAddress real_ip_addr;
        public InetAddress pseudo_ip_addr;
        public InetAddress host_ip_addr;
        public byte[] MAC;
        public long apid;
        public int hwid;
        public int flag;
    }

    /**
     * RealCOM settings for one port. maxConn is a raw byte, and the two flags are bit 0 of their
     * own reply bytes.
     */
    public class RealCOMInfoEX {
        public byte maxConn;
        public boolean drvCtrl;
        public boolean ignoreJam;
    }

    /**
     * TCP server settings of one port. dsc_SetTCPSvrMode_Ex requires both port numbers to lie in 1
     * to 65535 before sending them as 2-byte fields.
     */
    public class TCPServerInfoEX {
        public int cmdPort;
        public int listenPort;
        public byte maxConn;
        public boolean drvCtrl;
        public boolean ignoreJam;
    }


    /**
     * mapCrlf is copied as a raw byte in both directions; listenPort is a 2-byte field that the
     * setter limits to 1 to 65535.
     */
    public class RTelnetInfo {
        public int listenPort;
        public byte mapCrlf;
    }


	

	/**
	 * Filled in place by dsc_GetKernelInfo. Firmware, BIOS and serial come from 4-byte fields,
	 * flag and dsciVersion from 2-byte fields of the reply.
	 */
	public class KernelInfo
	{
		public long firm_version;
		public long bios_version;
		public long serial_no;
		public int  flag;
		public int  dsciVersion;
	}
	
	
	/**
	 * Each string must be under 40 characters for dsc_SetSNMP, which writes them into consecutive
	 * 40-byte fields. isEnable is read back as true only when the reply byte equals 1.
	 */
	public class SNMPInfo
	{
		public boolean isEnable;
		public String community;
		public String location;
		public String contact;
		public String trap;
	}
	
	/**
	 * dsc_SetMailAlert requires mailServer under 40 characters and every account under 64. Those
	 * are the widths of their fields in both the request and the reply.
	 */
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
	
	
	public class PassivePWInfoNE
	{
		public boolean enable;
	}
	
	/**
	 * tcpAliveChk must be 0 to 99 for dsc_SetNeciTcpCommon. ignoreJammedIp travels as a 0/1 byte
	 * and role as a raw byte.
	 */
	public class TCPCommonInfoNE
	{
		public int tcpAliveChk;
		public boolean ignoreJammedIp;
		public byte role;
	}
	
	/**
	 * mode and eotChar are raw bytes. inactivityTime is a 2-byte field that dsc_SetNeciDiscMode
	 * limits to 0 to 65535.
	 */
	public class DiscInfoNE
	{
		public byte mode;
		public byte eotChar;
		public int	inactivityTime;
	}
	
	/**
	 * flag, ch1 and ch2 are raw bytes. tout may be 0 to 65535 and dlen 0 to 1024, as checked by
	 * dsc_SetNeciPackingConfig.
	 */
	public class PackingInfoNE
	{
		public byte flag;
		public byte ch1;
		public byte ch2;
		public int  tout;
		public int  dlen;
	}
	
	/**
	 * Three of the four bytes of one interface entry in the PHY reply; the fourth byte of each
	 * entry is not read.
	 */
	public class PHY_MODE
	{
    	public byte current;
    	public byte last;
    	public byte status;
	};
	
	/**
	 * phy_mode always has two entries when filled by dsc_GetPHYStatus. index and interfaces come
	 * from reply bytes 20 and 21.
	 */
	public class PHY_INFO
	{
    	public byte index;
    	public byte interfaces;
    	public PHY_MODE[] phy_mode;
	};
	
	
	/**
	 * One 16-byte interface entry: ifid (2 bytes), flag (2), then IP, netmask and gateway at 4
	 * bytes each.
	 */
	public class IFCONFIGINFO
	{
    	public int ifid;
    	public int flag;
    	public InetAddress ipaddr;
    	public InetAddress netmask;
    	public InetAddress gateway;
	};

	/**
	 * retcnt is the entry count reported by the device, already bounded by dsc_GetIfConfig to what
	 * the reply buffer can hold.
	 */
	public class IFCONFIGCNTINFO
	{
    	public int retcnt;
    	public IFCONFIGINFO[] info;
	};
	
	//
	// Public Variable
	//
	public SearchInfo  searchInfo = null;
	/**
	 * Holds the AP and hardware IDs that setUdpHeader stamps into every UDP request, the 4-byte
	 * login challenge used by getMD5, and the password kept after a successful login for
	 * dsc_SetPassword.
	 */
	public DeviceInfo  deviceInfo = null;
	/**
	 * One shared instance, overwritten by each successful dsc_GetKernelInfo. Callers keeping the
	 * returned reference will see later updates.
	 */
	public KernelInfo  kernelInfo = null;
	
	//
	// Private Variable
	//
	private InetAddress ipLocationIP = null;
	/**
	 * Socket for incoming IP location reports. It is null until dsc_IPLocationStart and again
	 * after dsc_IPLocationEnd, and dsc_IPLocationPoll throws while it is null.
	 */
	private DatagramSocket ipLocHandle = null;

	//
	// Constructor 
	//
	public Device(InetAddress ip, byte[] mac)
	{
		// mac must hold at least six bytes; only the first six are copied, into searchInfo.mac1.
		initDevice(ip, mac);
	}
	
	public Device(InetAddress ip, byte[] mac, OperationListener opListener)
	{
		initDevice(ip, mac);
		// The listener goes to the MxSock that initDevice just created, so initDevice has to run
		// first.
		mxSock.dsc_LibSetProc(opListener);
	}
	
	private void initDevice(InetAddress ip, byte[] mac)
	{
		// Allocates all per-device state. mac1 and mac2 are sized 6 because setUdpHeader copies
		// mac1 into bytes 14 to 19, and challenge is sized 4 because getChallengeId and getMD5
		// index exactly four bytes.
		searchInfo = new SearchInfo();
		searchInfo.mac1 = new byte[6];
		searchInfo.mac2 = new byte[6];
		deviceInfo = new DeviceInfo();
		deviceInfo.challenge = new byte[4];
		kernelInfo = new KernelInfo();
		// A new device starts detached and logged out. Methods that test isAttach therefore throw,
		// or return -1, false or null, until dsc_Attach.
		isAttach = false;
		isLogin = false;
		mxSock = new MxSock();
		
		// The loop bound is mac1.length (6), not mac.length, so extra input bytes are ignored. An
		// input shorter than 6 throws ArrayIndexOutOfBoundsException.
		for (int i=0; i<searchInfo.mac1.length; i++) {
			searchInfo.mac1[i] = mac[i];
		}
		searchInfo.ip1 = ip;
	}
	
	/**
	 * The IDs stay 0 until this call. setUdpHeader writes them into bytes 8 to 13 of every UDP
	 * request, so they should be set before the first device read if the requests are to carry the
	 * device's real IDs.
	 */
	public void setDeviceInfo(int APID, int HWID)
	{
		deviceInfo.apId = APID;
		deviceInfo.hwId = HWID;
	}
	
	public void dsc_Attach() throws Exception
	{
		try {
			// A null here can only mean initDevice did not finish, since all four are assigned
			// there; the method then refuses to attach.
			if (searchInfo == null || deviceInfo == null || kernelInfo == null || mxSock == null) {
				isAttach = false;
				throw new IOException();
			} else {
				// isAttach is set before MxSock is set up, and isLogin is cleared so that every
				// attach needs a fresh dsc_Login before any setter works.
				isAttach = true;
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
		// The flags drop before the sockets close, so even if a close throws, the object already
		// reports detached and logged out.
		isAttach = false;
		isLogin = false;
		
		try {
			mxSock.closeUdp();
			mxSock.closeTcp();
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Sends command 2 with status in byte 20 of a 22-byte request. Unlike most readers, it throws
	 * IOException for any result other than 1 or -2 instead of returning a default.
	 */
	public void dsc_Locate(int status) throws Exception
	{
		int  	 result   = 0;
		byte[]   recvData = new byte[20];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// status must not exceed 1; callers pass 0 or 1.
			if (status > 1) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 2);
			sentData[20] = (byte)status;
			result = mxSock.udpSent(sentData, recvData); 
		
			if (result == -2) throw new SocketTimeoutException();
			else if (result != 1) throw new IOException();
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * Sends command 16 with no payload. The name is the 40-byte field at reply offset 20, filling
	 * the 60-byte buffer exactly; a result other than 1 or -2 leaves the empty string.
	 */
	public String dsc_GetName() throws Exception
	{
		String    retData  = "";
		byte[]	  nameData = null;
		int  	  result  = 0;
		byte[]    recvData = new byte[60];
		byte[]    sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			nameData = new byte[40];
			setUdpHeader(sentData, (byte) 16);
			
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				// copyByteArrayToStr takes 40 bytes from reply offset 20 into nameData and turns
				// them into the returned String.
				retData = mxSock.copyByteArrayToStr(nameData, recvData, 0, 20, 40);
			} else if (result == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		return retData;
	}
	
	/**
	 * Sends command 22. After the 20-byte header the reply holds firmware (4 bytes at 20), BIOS (4
	 * at 24), serial (4 at 28), flag (2 at 32) and version (2 at 34), ending exactly at 36. The
	 * shared kernelInfo is returned even on a result other than 1 or -2, and then still holds its
	 * previous values.
	 */
	public KernelInfo dsc_GetKernelInfo() throws Exception
	{
		int  	 result   = 0;
		byte[]   recvData = new byte[36];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 22);
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				// Each field's offset is 20 plus the total width of the fields before it, so 20+12
				// for the flag means after three 4-byte fields.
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
			} else if (result == -2) {
				throw new SocketTimeoutException(); 
			}
		} catch (Exception err) {
			throw err;
		}
		
		return kernelInfo;
	}
	
	/**
	 * Sends command 25. Returns the single byte at reply offset 20; a result other than 1 or -2
	 * gives (byte)0xFF, which reads as -1.
	 */
	public byte dsc_GetConsole() throws Exception
	{
		int  	 result   = 0;
		byte[]   recvData = new byte[21];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 25);
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				return recvData[20];
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return (byte)0xFF;
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * type must be exactly 0xFF and goes into byte 20 of the 22-byte request under command 33. The
	 * 4 bytes at reply offset 20 become the returned address; a result other than 1 or -2 yields
	 * null.
	 */
	public InetAddress dsc_GetIP(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 result   = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			// The only accepted type is 0xFF, so any other value, including valid-looking 0 or 1,
			// throws before anything is sent.
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 33);
			sentData[20] = (byte)type;
			result = mxSock.udpSent(sentData, recvData);
			
			if (result == 1) {
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Same exchange as dsc_GetIP but with command 34: type 0xFF in byte 20, and the netmask from
	 * the 4 bytes at reply offset 20.
	 */
	public InetAddress dsc_GetNetmask(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 result   = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 34);
			sentData[20] = (byte)type;
			result = mxSock.udpSent(sentData, recvData);
			
			if (result == 1) {
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Same exchange as dsc_GetIP but with command 35: type 0xFF in byte 20, and the gateway from
	 * the 4 bytes at reply offset 20.
	 */
	public InetAddress dsc_GetGateway(int type) throws Exception
	{
		byte[]   ipData   = null;
		int  	 result   = 0;
		byte[]   recvData = new byte[24];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			ipData = new byte[4];
			setUdpHeader(sentData, (byte) 35);
			sentData[20] = (byte)type;
			result = mxSock.udpSent(sentData, recvData);
			
			if (result == 1) {
				mxSock.copyByteArray(ipData, recvData, 0, 20, 4);
				return InetAddress.getByAddress(ipData);
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Sends command 36 with type 0xFF in byte 20 and returns reply byte 20. A result other than 1
	 * or -2 gives (byte)0xFF.
	 */
	public byte dsc_GetIPConfig(int type) throws Exception
	{
		int  	 result   = 0;
		byte[]   recvData = new byte[21];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 36);
			sentData[20] = (byte)type;
			
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				return recvData[20];
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return (byte)0xFF;
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * Sends command 38 with type in byte 20, where any non-negative value is accepted. The reply
	 * holds a 2-byte entry count at 20 and 16-byte entries from offset 24, decoded into
	 * IFCONFIGINFO objects.
	 */
	public IFCONFIGCNTINFO dsc_GetIfConfig(int type) throws Exception
	{
		int  	 result   = 0;
		byte[]   recvData = new byte[1048];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type < 0) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 38);
			sentData[20] = (byte)type;
			
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				IFCONFIGCNTINFO info = new IFCONFIGCNTINFO();
				
				// The count is bounded by how many 16-byte entries fit after offset 24 in the
				// 1048-byte buffer: (1048 - 24) / 16 = 64. A count above 64, or a negative one,
				// throws IOException before the array is sized.
				info.retcnt  = mxSock.byteToInt(recvData, 20, 2);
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
					// Entry i starts at 24 + 16*i: ifid (2), flag (2), IP (4), netmask (4),
					// gateway (4). For i = 2 the entry starts at 56, its IP at 60, netmask at 64
					// and gateway at 68.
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
			} else if (result == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Sends command 39 with type 0xFF in byte 20. The two DNS servers are the 4-byte addresses at
	 * reply offsets 20 and 24, which exactly fill the 28-byte buffer.
	 */
	public InetAddress[] dsc_GetDNS(int type) throws Exception
	{
		InetAddress[] dnsIP = null;
		byte[]   dnsData  = null;
		int  	 result   = 0;
		byte[]   recvData = new byte[28];
		byte[]   sentData = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			dnsIP 	 = new InetAddress[2];
			dnsData  = new byte[4];
			setUdpHeader(sentData, (byte) 39);
			sentData[20] = (byte)type;
			result = mxSock.udpSent(sentData, recvData);
			
			if (result == 1) {
				mxSock.copyByteArray(dnsData, recvData, 0, 20, 4);
				dnsIP[0] = InetAddress.getByAddress(dnsData);
				mxSock.copyByteArray(dnsData, recvData, 0, 20+4, 4);
				dnsIP[1] = InetAddress.getByAddress(dnsData);
				return dnsIP;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) { 
			throw err;
		}
		
		return null;
	}

	/**
	 * Sends command 37 with type 0xFF. The reply carries the server name (40 bytes at 20), port (2
	 * bytes at 60) and period (2 bytes at 62), ending exactly at 64.
	 */
	public IPLocationInfo dsc_GetIPLocation(int type) throws Exception
	{
		byte[]   data	   = null;
		int  	 result    = 0;
		byte[]   recvData  = new byte[64];
		byte[]   sentData  = new byte[22];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (type != 0xFF) throw new IllegalArgumentException();
			
			setUdpHeader(sentData, (byte) 37);
			sentData[20] = (byte)type;
			result = mxSock.udpSent(sentData, recvData);
			
			if (result == 1) {
				data 	   = new byte[40];
				IPLocationInfo info = new IPLocationInfo();
				info.server= mxSock.copyByteArrayToStr(data, recvData,
						0, 20, 40);
				// 20+40 is the first byte after the server-name field, and the period follows the
				// 2-byte port at 20+42.
				info.port  = mxSock.byteToInt(recvData, 20+40, 2);
				info.period= mxSock.byteToInt(recvData, 20+42, 2);
				return info;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Sends command 40. The reply has the enable byte at 20 inside a 4-byte block, then four
	 * 40-byte strings (community, location, contact, trap) at 24, 64, 104 and 144, the last ending
	 * at 184. isEnable is true only when byte 20 equals 1.
	 */
	public SNMPInfo dsc_GetSNMP() throws Exception
	{
		int  	 result   = 0;
		SNMPInfo info = new SNMPInfo();
		byte[]   recvData = new byte[184];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 40);
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
				// One 40-byte scratch array is passed to all four copyByteArrayToStr calls, each
				// reading a different 40-byte slice of the reply.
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
			} else if (result == -2) {
				throw new SocketTimeoutException();
			}
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	/**
	 * Sends command 41. The reply has the server (40 bytes at 20), the auth byte at 60 that counts
	 * as enabled only when it equals 1, and five 64-byte accounts (from, to1 to to4) at 64, 128,
	 * 192, 256 and 320, ending at 384.
	 */
	public MailInfo dsc_GetMailAlert() throws Exception
	{
		int  	 result   = 0;
		MailInfo info = new MailInfo();
		byte[]   recvData = new byte[384];
		byte[]   sentData = new byte[20];
		
		try {
			if (!isAttach) throw new IllegalStateException();
			
			setUdpHeader(sentData, (byte) 41);
			result = mxSock.udpSent(sentData, recvData);
		
			if (result == 1) {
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
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}
	
	/**
	 * phynum must be 1 and is sent in byte 20 under command 42. The reply has index at 20,
	 * interface count at 21 and two 4-byte entries from 24; a result other than 1 or -2 yields
	 * null.
	 */
	public PHY_INFO dsc_GetPHYStatus(byte phynum) throws Exception
	{
		int  	 result   = 0;
		PHY_INFO info 	  = null;
		byte[]   recvData = null;
		byte[]   sentData = null;
		
		try {
			if (!isAttach) throw new IllegalStateException();
			if (phynum != 1) throw new IllegalArgumentException();
			
			info 		= new PHY_INFO();
			info.phy_mode = new PHY_MODE[2];
			sentData 	= new byte[20 + 1];
			recvData 	= new byte[32];
			
			setUdpHeader(sentData, (byte) 42);
			sentData[20] = (byte)phynum;
			result = mxSock.udpSent(sentData, recvData);

			if (result == 1) {
				info.index = recvData[20];
				info.interfaces = recvData[20+1];
				for (int i=0; i<2; i++) {
					info.phy_mode[i] = new PHY_MODE(); 
					// Entry i starts at 24 + 4*i and its fourth byte is not read. For i = 1:
					// current at 28, last at 29, status at 30.
					info.phy_mode[i].current = recvData[20+4+i*4];
					info.phy_mode[i].last = recvData[20+4+i*4+1];
					info.phy_mode[i].status = recvData[20+4+i*4+2];
				}
				return info;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} 
		} catch (Exception err) {
			throw err;
		}
		
		return null;
	}


	/**
	 * Gratuitous ARP settings: enable is a 0/1 byte, and period must be 10 to 1000 for
	 * dsc_SetGraarp, which sends it as a 2-byte field.
	 */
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
    	/**
    	 * baudRate is the rate in bits per second, not an index. dsc_SetSerialIOCtl turns it into
    	 * a baudArray index, while dsc_SetNeciAsyncIoctl sends the raw value as 4 bytes.
    	 */
    	public int baudRate;	
        public byte dataBits;	
        public byte stopBits;	
        public byte parity;		
        public byte flowCtrl;
    }
    /*------------------------------*/
	/* Network information          */
	/*------------------------------*/
    public class ConnectionInfo
    {
    	/**
    	 * dstIp is a host string under 40 characters for dsc_SetConnection. The reader takes it
    	 * from a 40-byte field.
    	 */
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
    	 * Four destination ranges, each a begin/end address pair with one port, plus the local
    	 * listen port.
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
    
    
    /*------------------------------*/
	/* Device information           */
	/*------------------------------*/    
	public GraARPInfo dsc_GetGraarp () throws Exception
	{
		// Sends command 46 with no payload. enable comes from reply byte 21, not 20, and counts
		// only when it equals 1; period is the 4 bytes at 22 to 25. Returns null for a result
		// other than 1 or -2.
		try
		{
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
	        if (result == 1)
	        {
	        	grainfo = this.new GraARPInfo();
	        	// Masking with 0xff before the comparison makes the test work on the unsigned
	        	// value of the byte.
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
			throw e;
		}
	}

	
    /*------------------------------*/
	/* Serial port setting          */
	/*------------------------------*/
    public SerialIOInfo dsc_GetSerialIOCtl (int portid, int pagenum) throws Exception
    {
    	// portid (1 to 16) goes into byte 20 and pagenum (0 or 1) into byte 21 under command 49.
    	// The reply holds the baud rate (4 bytes at 24), the line mode byte at 28 and the
    	// flow-control byte at 29; the result is null for a reply result other than 1 or -2.
    	try
    	{
    		if (isAttach != true)
    			throw new IllegalStateException();
    		if (portid <= 0 || portid > 16)
    			throw new IllegalArgumentException();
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
	        	// Bits 0 and 1 give 5 to 8 data bits, bit 2 the stop bits, and bits 3 to 5 the
	        	// parity. Example: mode 0x1E gives bits 0-1 = 2, so 7 data bits; bit 2 set, so 2
	        	// stop bits; and parity 0x18, the MX_PARITY_EVEN value.
	        	if ((mode & 0x03) == 0x00)
	        		siinfo.dataBits = 5;
		        else if ((mode & 0x03) == 0x01)
		        	siinfo.dataBits = 6;
		        else if ((mode & 0x03) == 0x02)
		        	siinfo.dataBits = 7;
		        else
		        	siinfo.dataBits = 8;
		        if ((mode & 0x04) == 0x00)
		        	siinfo.stopBits = 1;
		        else if ((mode & 0x04) == 0x04)
		        	siinfo.stopBits = 2;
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
    
    /**
     * The request does not name a port: byte 20 is 0 and byte 21 holds pagenum, under command 50.
     * The reply has one byte per port from offset 24, and portid picks resp[24 + portid - 1], so
     * port 3 reads resp[26]; -1 is returned for a result other than 1 or -2.
     */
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
    		
    		byte fifosetting = -1;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[40];
    		int result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)50);
			cmd[20] = 0x00;
			cmd[21] = (byte)pagenum;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// portid was range-checked to 1 to 16 above, so the index stays within 24 to 39 of
	        	// the 40-byte reply.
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
    
    /**
     * Same per-port table exchange as dsc_GetSerialFIFO but with command 52. The byte picked for a
     * port is its interface code, and -1 means the reply result was neither 1 nor -2.
     */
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
    		
    		byte ifacesetting = -1;
    		byte[] cmd = new byte[22];
    		byte[] resp = new byte[40];
    		int result;

	    	/*------------------------------*/
	    	/* Initialize variable          */
	    	/*------------------------------*/
			setUdpHeader(cmd, (byte)52);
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
    
    /**
     * Sends command 53 with byte 20 set to 0. portid 1 to 16 returns a one-element array with that
     * port's byte from the table at 24. portid 0 returns all 16 bytes, resp[24] to resp[39].
     */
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
	        	// The array length tells the caller which case applied: 1 for a single port, 16
	        	// for all ports.
	        	if (portid != 0)
	        	{
	        		status = new byte[1];
	            	status[0] = resp[24 + (portid - 1)];
	        	}
	        	else
	        	{
	            	// For i from 0 to 15 the index 24 + (i + 1 - 1) is simply 24 + i, the same row
	            	// formula the single-port branch uses with portid = i + 1.
	            	status = new byte[16];
	            	for (int i = 0; i < 16; i++)
	            	{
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
    
    /**
     * Sends command 54. portid 0 yields an array of 16 counter sets and 1 to 16 a single set; null
     * comes back for a result other than 1 or -2.
     */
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
	            for (int i = 1; i <= cnts.length; i++)
	            {
	            	// The response holds the counters of all ports
	            	offset = 24 + 16 * ((portid == 0 ? i : portid) - 1);
	            	cnts[i - 1] = this.new SerialDataCnt();

	            	// Port p starts at 24 + 16*(p-1): port 5 starts at 88. tx, rx, total tx and
	            	// total rx are consecutive 4-byte fields, and 16 ports fill the 280-byte
	            	// buffer exactly (24 + 256).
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
    
    /**
     * portid goes into byte 20 under command 55, yet the reply is indexed as a full table of
     * 16-byte names from offset 24. The name is taken from the row of portid.
     */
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
			cmd[20] = (byte)portid;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
		        // Port p's name is the 16-byte slice at 24 + (p-1)*16; port 16 reads bytes 264 to
		        // 279, the end of the 280-byte reply.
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
    	// Sends command 65 with byte 20 at 0. The reply has one operation-mode byte per port from
    	// offset 24; -1 is returned for a result other than 1 or -2.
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
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// Port p reads resp[24 + p - 1], so port 1 reads byte 24 and port 16 reads byte 39
	        	// of the 40-byte reply.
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
    /**
     * Sends command 68. The reply holds a 4-byte value per port from offset 24, so port p reads 24
     * + 4*(p-1); port 16 reads 84 to 87, the end of the 88-byte buffer. -1 means the reply result
     * was neither 1 nor -2.
     */
    public int dsc_GetInactivityTime (int portid) throws Exception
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
			setUdpHeader(cmd, (byte)68);
			cmd[20] = 0x00;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	// Only the selected slot of temp is ever filled, so the value is read and returned
	        	// straight from that slot.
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

    /**
     * Same per-port 4-byte table as dsc_GetInactivityTime but with command 69; port p is read at
     * 24 + 4*(p-1).
     */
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
    	// portid goes into byte 20 under command 73, and the reply describes that one port from
    	// offset 24. Four groups of begin address, end address and 4-byte port are followed by the
    	// 2-byte listen port.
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
			cmd[20] = (byte)portid;
			
			/*------------------------------*/
			/* Send UDP packet              */
			/*------------------------------*/
	        result = this.mxSock.udpSent(cmd, resp);
	        if (result == 1)
	        {
	        	udpinfo = this.new UDPInfo();

	        	// offset walks forward from 24. Group 1 is begin 24, end 28 and port 32 to 35;
	        	// groups 2 to 4 start at 36, 48 and 60, each 12 bytes.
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
	            
	            this.mxSock.copyByteArray(temp, resp, 0, offset, temp.length);
	            udpinfo.dstIpEnd4 = InetAddress.getByAddress(temp);
	            offset += temp.length;
	            
	            udpinfo.dstPort4 = this.mxSock.byteToInt(resp, offset, 4);
	            offset += 4;
	            
	            // After four 12-byte groups the offset is 24 + 48 = 72, so the listen port
	            // occupies bytes 72 and 73 of the 76-byte reply.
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
    
    /**
     * Sends command 74 with byte 20 at 0. The reply is a table of 44-byte rows from offset 24, one
     * per port: source port (2), destination port (2) and a 40-byte destination string. Sixteen
     * rows end at 24 + 704 = 728, the buffer size.
     */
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
	        	// For port 3 the row starts at 24 + 88 = 112, with the destination port at 114 and
	        	// the address string at 116 to 155.
	        	offset += 44 * (portid - 1);
		        connectinfo.srcTcpPort = this.mxSock.byteToInt(resp,
		        		offset,
		        		2);
		        connectinfo.dstTcpPort = this.mxSock.byteToInt(resp,
		        		offset + 2,
	                    2);
		    	// 0x28 is 40, the width of the address string field in each row.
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
    
    /**
     * Sends command 76. The reply holds an 8-byte row per port from offset 24: listen port (2
     * bytes) and the CR/LF mapping byte; the rest of the row is not read. Sixteen rows end at 152.
     */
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
	        	// Port p's row starts at 24 + 8*(p-1); for port 2 the listen port is at 32 and the
	        	// mapping byte at 34.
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
    	// Sends command 77 with bytes 20 and 21 at 0. The reply holds a 12-byte row per port from
    	// offset 24: flag byte, ch1, ch2, then 2-byte tout at +3 and 2-byte dlen at +5; sixteen
    	// rows end at 216.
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
		        offset += 12 * (portid - 1);
		        dpinfo = this.new DataPackingInfoEx();
		        
		        // Bit 0 of the flag byte enables delimiter 1 and bit 1 enables delimiter 2; each
		        // bit is tested on its own.
		        if ((((int)resp[offset]) & 0x01) == 0x01)
		        	dpinfo.ch1Enable = true;
		        else
		        	dpinfo.ch1Enable = false;
		        if ((((int)resp[offset]) & 0x02) == 0x02)
		        	dpinfo.ch2Enable = true;
		        else
		        	dpinfo.ch2Enable = false;
		        // Masking with 0xFC clears the two enable bits, so delimiterProcess holds only the
		        // high bits. Example: flag 0x81 gives ch1Enable true, ch2Enable false and
		        // delimiterProcess 0x80.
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
    
	/**
	 * Sends command 78. The reply holds an 8-byte row per port from offset 24: maxConn, then two
	 * bytes whose bit 0 gives drvCtrl and ignoreJam. Null comes back for a result other than 1 or
	 * -2.
	 */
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
		        // Port p's row starts at 24 + 8*(p-1); for port 4 that is 48, with flags at 49 and
		        // 50.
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

// Nested info and filter types, and the getters that read TCP server and client,
// IP filter, alert, DIO, command state and NECI configuration from the device.

	////////////////////////////////
	/// DATA TYPE
	////////////////////////////////
	public class DeviceInfo {
		public int apId;
		public int hwId;
		public byte[] challenge;
		private String tmp_pass;
	}


	////////////////////////////////
	/// END DATA TYPE
	////////////////////////////////

	private boolean isAttach = false;

	/**
	 * Sends command 0x4F in a 21-byte request with byte 20 at 0. The reply holds a 12-byte row per
	 * port from offset 24: command port (2), listen port (2), maxConn, and drvCtrl and ignoreJam
	 * as bit 0 of the next two bytes. Sixteen rows end at 216.
	 */
	public TCPServerInfoEX dsc_GetTCPServerMode_Ex(int ch) throws Exception {
		try {
			if (!isAttach)
				throw new IllegalStateException();
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			int result = 1;
		
			// 5 + 8 + 8 is 21 bytes: the 20-byte UDP header plus one payload byte.
			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 16 + 190];
			setUdpHeader(request, (byte) 0x4F); // command
			request[5 + 15] = 0;
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 14;
			TCPServerInfoEX tMode = new TCPServerInfoEX();
			if (result == 1) {
				// Channel ch's row starts at 24 + 12*(ch-1); for ch = 2 the command port is at 36
				// and the listen port at 38.
				position_point += 12 * (ch - 1); // port_no start in 1
				tMode.cmdPort = mxSock.byteToInt(response, position_point, 2);
				tMode.listenPort = mxSock.byteToInt(response, position_point + 2, 2);
				tMode.maxConn = response[position_point + 4];
			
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
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * ch goes into byte 20 of a 21-byte request under command 0x40, and the reply describes only
	 * that port. Four 40-byte server strings from offset 24 are followed by the port fields; null
	 * is returned for a result other than 1 or -2.
	 */
	public TCPClientInfoEX dsc_GetTCPClientMode_Ex(int ch) throws Exception {
		try {
			if (!isAttach)
				throw new IllegalStateException();
			
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			
			int result = 1;
			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 184]; // header + MacAddr(6) + port_no(2) +
			// EtherData(TCPclient_info[4])
			setUdpHeader(request, (byte) 0x40); // command
			// Unlike the table readers, this request names the port, so the reply has no per-port
			// row arithmetic.
			request[5 + 15] = (byte) ch;
			result = mxSock.udpSent(request, response);
			
			int position_point = 10 + 14;
			if (result == 1) {
				byte[] tmp = new byte[40];
				TCPClientInfoEX tMode = new TCPClientInfoEX();
				// The four server strings sit at 24, 64, 104 and 144, each 40 bytes, all read
				// through the same scratch array.
				tMode.dstServer1 = mxSock.copyByteArrayToStr(tmp, response, 0, position_point, 40);
				tMode.dstServer2 = mxSock.copyByteArrayToStr(tmp, response, 0, position_point + 40, 40);
				tMode.dstServer3 = mxSock.copyByteArrayToStr(tmp, response, 0, position_point + 80, 40);
				tMode.dstServer4 = mxSock.copyByteArrayToStr(tmp, response, 0, position_point + 120, 40);
				// Ports follow at 24 + 160 = 184 as eight 2-byte fields: four destination ports,
				// then four local ports. connCtrl sits at 200, and bit 0 of byte 202 gives
				// ignoreJam, inside the 208-byte reply.
				tMode.dstTcpPort1 = mxSock.byteToInt(response, position_point + 160, 2);
				tMode.dstTcpPort2 = mxSock.byteToInt(response, position_point + 160 + 2, 2);
				tMode.dstTcpPort3 = mxSock.byteToInt(response, position_point + 160 + 4, 2);
				tMode.dstTcpPort4 = mxSock.byteToInt(response, position_point + 160 + 6, 2);
				tMode.localPort1 = mxSock.byteToInt(response, position_point + 160 + 8, 2);
				tMode.localPort2 = mxSock.byteToInt(response, position_point + 160 + 10, 2);
				tMode.localPort3 = mxSock.byteToInt(response, position_point + 160 + 12, 2);
				tMode.localPort4 = mxSock.byteToInt(response, position_point + 160 + 14, 2);
				tMode.connCtrl = mxSock.byteToInt(response, position_point + 160 + 16, 2);
				if ((response[position_point + 160 + 18] & (0x01)) == 1) {
					tMode.ignoreJam = (true);
				} else {
					tMode.ignoreJam = (false);
				}
				return tMode;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x51. The reply has the enable byte at 22, then 16 rows of 12 bytes from
	 * offset 24: a 4-byte mode, a 4-byte address and a 4-byte mask. The attach check runs before
	 * the try block.
	 */
	public IPFilterInfo dsc_GetIPFilter() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			int result = 1;
			IPFilterInfo filterInfo = new IPFilterInfo();
			filterInfo.ipFilter = new IPFilter[0x10];

			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 192]; // header + Enable + IPFilter(12 * 16)
			setUdpHeader(request, (byte) 0x51); // command
			request[5 + 15] = 0;
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (result == 1) {
				// Row i holds mode at 24 + 12*i, address at 28 + 12*i and mask at 32 + 12*i; the
				// last row, i = 15, ends its mask at 215, the last byte of the 216-byte reply.
				filterInfo.enable = (int) response[position_point + 2];
				for (int i = 0; i < 0x10; i++) {
					byte[] tmp_1 = new byte[4];
					byte[] tmp_2 = new byte[4];
					filterInfo.ipFilter[i] = new IPFilter();
					// Each row gets fresh 4-byte arrays for address and mask, so no two
					// InetAddress objects are built from the same array.
					filterInfo.ipFilter[i].mode = mxSock.byteToInt(response, position_point + 4 + 12 * i, 4);
					mxSock.copyByteArray(tmp_1, response, 0, position_point + 8 + 12 * i, 4);
					filterInfo.ipFilter[i].ip = InetAddress.getByAddress(tmp_1);
					mxSock.copyByteArray(tmp_2, response, 0, position_point + 12 + 12 * i, 4);
					filterInfo.ipFilter[i].mask = InetAddress.getByAddress(tmp_2);
				}
			
				return filterInfo;
			} else if (result == -2) { throw new SocketTimeoutException();
			} else { return null; }
		} catch (Exception ex) { throw ex; }
	}

	/**
	 * Sends command 0x52 with no payload. The four alert bit sets are 2-byte fields at 20, 22, 24
	 * and 26, filling the 28-byte reply.
	 */
	public AlertInfo dsc_GetAlert() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int result = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 8]; // header + MacAddr(6) + alert_info(8B)
			setUdpHeader(request, (byte) 0x52); // command
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (result == 1) {
				AlertInfo tMode = new AlertInfo();
				// The fields come back in the same order dsc_SetAlert writes them: event, mail,
				// trap, digital output.
				tMode.eventAlert = mxSock.byteToInt(response, position_point, 2);
				tMode.mailAlert = mxSock.byteToInt(response, position_point + 2, 2);
				tMode.trapAlert = mxSock.byteToInt(response, position_point + 4, 2);
				tMode.doutAlert = mxSock.byteToInt(response, position_point + 6, 2);
				return tMode;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x53 with byte 20 at 0. The reply holds a 4-byte row per port from offset 24,
	 * one byte each for event, mail, trap and output alerts; sixteen rows end at 88.
	 */
	public PortAlertInfo dsc_GetPortAlert(int ch) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			if (ch <= 0 || ch > 0x10)
				throw new IllegalArgumentException();
			int result = 1;

			byte request[] = new byte[5 + 8 + 8];
			byte response[] = new byte[10 + 14 + 64]; // header + MacAddr(6) + port_no(2) +
			// alert_info[16](64B)
			setUdpHeader(request, (byte) 0x53); // command
			request[5 + 15] = 0;
			result = mxSock.udpSent(request, response);
			
			int position_point = 10 + 14;
			if (result == 1) {
				// For channel 16 the row starts at 24 + 60 = 84, the last four bytes of the reply.
				position_point += 4 * (ch - 1); // alert_info[16], 4B
				PortAlertInfo tMode = new PortAlertInfo();
				tMode.eventAlert = response[position_point];
				tMode.mailAlert = response[position_point + 1];
				tMode.trapAlert = response[position_point + 2];
				tMode.doutAlert = response[position_point + 3];
				return tMode;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x55 and returns reply byte 20 as an int. The cast keeps the byte's sign, so
	 * values of 0x80 and up come back negative. -1 means the reply result was neither 1 nor -2.
	 */
	public int dsc_GetLCMResetProtect() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int result = 1;

			byte request[] = new byte[5 + 15]; // header + MacAddr(6)
			byte response[] = new byte[5 + 15 + 4]; // header + MacAddr(6) + LCM_data(4)
			setUdpHeader(request, (byte) 0x55); // command
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (result == 1) {
				// Only the first of the four data bytes after the header is used.
				return (int) response[position_point];
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x56 and returns the 4 bytes at reply offset 20. Unlike most readers it
	 * returns -1 instead of throwing when the device is not attached.
	 */
	public int dsc_GetSysUpTime() throws Exception {
		if (!isAttach)
			return -1;

		try {
			int result = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 8];
			setUdpHeader(request, (byte) 0x56); // command
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (result == 1) {
				return mxSock.byteToInt(response, position_point, 4);
			} else if (result == -2) {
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
		// Reads DioMode channels starting at StartDioNumber with command 0x62 and returns one int
		// per channel, 1 for a set bit and 0 otherwise. The reply carries flags, start index and
		// byte count at 20 to 22, then the packed bits from 23.
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			if (DioMode <= 0)
				throw new IllegalArgumentException();
			
			int result = 1;
			// modeBytes is DioMode / 8 + 1: 4 channels need 1 byte, and 8 or 9 channels need 2.
			// That count is sent in byte 22 and also sizes the reply buffer.
			int modeBytes = DioMode / 8 + 1;

			byte request[] = new byte[5 + 15 + 3]; // header + MacAddr(6) + count(1) + start_dio(1) + mode_bytes(1)
			byte response[] = new byte[5 + 15 + 3 + modeBytes]; // header + MacAddr(6) + flag(1) + start_dio(1) + mode_bytes(1) + mode[mode_bytes]
			setUdpHeader(request, (byte) 0x62); // command
			request[5 + 15] = 1;
			request[5 + 15 + 1] = (byte) (StartDioNumber & (0xFF));
			request[5 + 15 + 2] = (byte) (modeBytes & (0xFF));
			result = mxSock.udpSent(request, response);
			
			if (result == 1) {
				DIOInfo tMode = new DIOInfo();
				tMode.dioMode = new byte[modeBytes];
				int[] return_mode = new int[DioMode];
				int start_point = 10 + 10;
				tMode.flags = (byte) (response[start_point + 0] & (0xFF));
				tMode.startDioNumber = (byte) (response[start_point + 1] & (0xFF));
				tMode.dioModeBytes = (byte) (response[start_point + 2] & (0xFF));
				for (int i = 0; i < modeBytes; i++)
					tMode.dioMode[i] = (byte) (response[start_point + 3 + i] & (0xFF));
				// Channel i is bit i % 8 of byte i / 8, least significant bit first. Example:
				// DioMode 10 with bytes 0x05, 0x02 yields channels 0, 2 and 9 set:
				// 1,0,1,0,0,0,0,0,0,1.
				for (int i = 0; i < DioMode; i++) {
					if (((tMode.dioMode[i / 8] >> (i % 8)) & 1) == 1) {
						return_mode[i] = 1; // DO / OUTPUT
					} else {
						return_mode[i] = 0; // DI / INPUT
					}
				}
				return return_mode;
			} else if (result == -2) {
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
		// Same request and bit unpacking as dsc_GetDIOMode but with command 0x63; here each
		// returned value is the level of the channel rather than its direction.
		if (!isAttach)
			throw new IllegalStateException();

		try {
			if (DioMode <= 0)
				throw new IllegalArgumentException();
		
			int result = 1;
			// Same byte count rule as in dsc_GetDIOMode: one byte per 8 channels, plus one.
			int modeBytes = DioMode / 8 + 1;

			byte request[] = new byte[5 + 15 + 3]; // header + MacAddr(6) + count(1) + start_dio(1) + mode_bytes(1)
			byte response[] = new byte[5 + 15 + 3 + modeBytes]; // header + MacAddr(6) + flag(1) + start_dio(1) + mode_bytes(1) + mode[mode_bytes]

			setUdpHeader(request, (byte) 0x63); // command
			request[5 + 15] = 1;
			request[5 + 15 + 1] = (byte) (StartDioNumber & (0xFF));
			request[5 + 15 + 2] = (byte) (modeBytes & (0xFF));
			result = mxSock.udpSent(request, response);
			
			if (result == 1) {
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
					if (((tMode.dioMode[i / 8] >> (i % 8)) & 1) == 1) {
						return_mode[i] = 1; // HIGH
					} else {
						return_mode[i] = 0; // LOW
					}
				}
				return return_mode;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x64 and copies the 8 bytes at reply offset 20 into a new SCMInfo. That 8-byte
	 * block has the same length dsc_SetCmdState sends back.
	 */
	public SCMInfo dsc_GetCmdState() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			int result = 1;

			byte request[] = new byte[5 + 15]; // header + MacAddr(6)
			byte response[] = new byte[5 + 15 + 8]; // header + MacAddr(6) + scm(8)
			setUdpHeader(request, (byte) 0x64); // command
			result = mxSock.udpSent(request, response);

			int start_point = 10 + 10;
			if (result == 1) {
				SCMInfo tMode = new SCMInfo();
				tMode.scm = new byte[8];
				// The 8 bytes fill the 28-byte reply from offset 20 to its end.
				for (int i = 0; i < 8; i++) {
					tMode.scm[i] = response[start_point + i];
				}
				return tMode;
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends command 0x66 and returns the 4-byte value at reply offset 20; -1 comes back for a
	 * result other than 1 or -2.
	 */
	public int dsc_GetDioPort() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();

		try {
			int result = 1;

			byte request[] = new byte[5 + 15];
			byte response[] = new byte[5 + 15 + 4];
			setUdpHeader(request, (byte) 0x66); // command
			result = mxSock.udpSent(request, response);

			int position_point = 10 + 10;
			if (result == 1) {
				return mxSock.byteToInt(response, position_point, 4);
			} else if (result == -2) {
				throw new SocketTimeoutException();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * NECI read with group 0x0101 and command 0x0201. port (1 to 16) goes into byte 28 and
	 * category (0 to 2) into byte 29, after the 20-byte header and the 8-byte extended header.
	 * Returns reply byte 32 as a signed value, or -1 when getNeciHeader reports no reply.
	 */
	public int dsc_GetNeciOpModeEx(int port, int category) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			if (port <= 0 || port > 0x10)
				throw new IllegalArgumentException();
			
			if (category < 0 || category > 2)
				throw new IllegalArgumentException();
			
			byte request[] = new byte[5 + 15 + 12]; // header + MacAddr(6) + Port(1) + category(1)
			// Bytes 20 to 27 are overwritten by getNeciExtendHeader, so the payload must start at
			// 28.
			request[28] = (byte) port;
			request[29] = (byte) category;
			
			byte response[] = new byte[5 + 15 + 16]; // header + MacAddr(6) + response(1) + port(1) + category(1) + OpMode(2)
			// A timeout surfaces as SocketTimeoutException from getNeciHeader, while other
			// failures only return false.
			if (getNeciHeader((byte) 0x57, 0x0101, 0x0201, request, response) == false)
				return -1;
			else
				return response[32];
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * NECI read with group 0x0001 and command 0x0100, and no payload after the extended header.
	 */
	public int dsc_GetNeciConsoleEx() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			byte request[] = new byte[5 + 15 + 8];
			byte response[] = new byte[5 + 15 + 10];

			// The console value is the 2 bytes at 28 and 29, high byte first. Example: 0x03, 0xCB
			// gives 3*256 + 203 = 971, the upper limit dsc_SetNeciConsoleEx accepts.
			if (getNeciHeader((byte) 0x57, 0x0001, 0x0100, request, response) == false)
				return -1;
			else
				return (((int) response[28] & 0x000000FF) << 8) + (((int) response[29] & 0x000000FF));
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * NECI read with group 0x0001 and command 0x0101. The HTTP and Telnet ports follow the
	 * extended header as two 2-byte values, high byte first.
	 */
	public ConsolePortInfo dsc_GetNeciConsolePort() throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			byte request[] = new byte[5 + 15 + 8];
			byte response[] = new byte[5 + 15 + 12]; // ... + HTTP(2) + Telnet(2)

			// 10 + 10 + 8 = 28 fits in a byte, which is why start_point can be declared as a byte
			// here.
			byte start_point = 10 + 10 + 8;
			if (getNeciHeader((byte) 0x57, 0x0001, 0x0101, request, response) == false)
				return null;
			else {
				ConsolePortInfo tMode = new ConsolePortInfo();
				tMode.http_port = (((int) response[start_point + 0] & 0x000000FF) << 8) + (((int) response[start_point + 1] & 0x000000FF));
				tMode.telnet_port = (((int) response[start_point + 2] & 0x000000FF) << 8) + (((int) response[start_point + 3] & 0x000000FF));
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * NECI read with group 0x0001 and command 0x0200. dio_idx goes into byte 28, and the reply
	 * echoes the index at 28 and gives the pin function at 29. Only negative indexes are rejected.
	 */
	public PINFUNC dsc_GetNeciPinFunc(int dio_idx) throws Exception {
		if (!isAttach)
			throw new IllegalStateException();
		
		try {
			if (dio_idx < 0)
				throw new IllegalArgumentException();

			byte request[] = new byte[5 + 15 + 12];
			byte response[] = new byte[5 + 15 + 12]; // ... + dio_idx(1) + func(1)

			byte start_point = 10 + 10 + 8;
			// The cast keeps only the low 8 bits, so an index of 256 would be sent as 0.
			request[start_point] = (byte) dio_idx;

			if (getNeciHeader((byte) 0x57, 0x0001, 0x0200, request, response) == false)
				return null;
			else {
				PINFUNC tMode = new PINFUNC();
				tMode.dio_idx = response[start_point + 0];
				tMode.func = response[start_point + 1];
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Works only from the stored IDs, with no attach check and no network call. -1 comes back only
	 * when getDeviceInfo returns null.
	 */
	public int dsc_GetNeciMaxDIO() throws Exception {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null) {
			return -1;
		}

		// The default is 8, or 4 when the bits above the low byte of apId equal 0x41, that is any
		// apId from 0x4100 to 0x41FF. These are the values of MAXDIO_40 and MAXDIO_41.
		int max_dio = (deviceInfo.apId >> 8) == 0x41 ? 4 : 8;

		// Three exact apId values override the default with 9, 3 or 4, the same numbers as
		// MAXDIO_2100, MAXDIO_E1 and MAXDIO_E2.
		if (deviceInfo.apId == 0x80002100) {
			max_dio = 9;
		} else if (deviceInfo.apId == 0x80007100) {
			max_dio = 3;
		} else if (deviceInfo.apId == 0x800071A1) {
			max_dio = 4;
		}
		return max_dio;
	}

	/**
	 * NECI read with group 0x0101 and command 0x0102. port goes into byte 28 and category into
	 * byte 29; the reply gives maxConn at 32, and drvCtrl counts only when byte 33 equals 1.
	 */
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
				// start_point + 4 is 32: the reply echoes 4 bytes after the extended header before
				// the data.
				tMode.maxConn = (byte) (response[start_point + 4] & (0xFF));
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

	/**
	 * NECI read with group 0x0101 and command 0x010A. The reply holds the command port at 32,
	 * listen port at 34 (2 bytes each via byteToIntInOrder), then connMode, maxConn and protocol
	 * at 36, 37 and 38.
	 */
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
			request[start_point + 1] = (byte) (connMode & (0x00FF));
			if (this.getNeciHeader((byte) 0x57, 0x0101, 0x010A, request, response) == false)
				return null;
			else {
				TCPServerInfoNE tMode = new TCPServerInfoNE();
				// byteToIntInOrder is the reader used for NECI replies, where the classic readers
				// use byteToInt.
				tMode.cmdPort = mxSock.byteToIntInOrder(response, start_point + 4, 2);
				tMode.listenPort = mxSock.byteToIntInOrder(response, start_point + 4 + 2, 2);
				tMode.connMode = (byte) (response[start_point + 4 + 4] & (0xFF));
				tMode.maxConn = (byte) (response[start_point + 4 + 5] & (0xFF));
				tMode.procotol = (byte) (response[start_point + 4 + 6] & (0xFF));
				return tMode;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}


    /**
     * NECI read with group 0x0101 and command 0x0204. The reply gives the disconnect mode at 32,
     * the EOT character at 33 and the 2-byte inactivity time at 34, ending at byte 36.
     */
    public DiscInfoNE dsc_GetNeciDiscMode(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[36];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0204, request, response)){
                return null;
            }

            DiscInfoNE discInfo = new DiscInfoNE();
            // Bytes 28 to 31 of the reply are not read; data starts at 32 as in the other per-port
            // NECI readers.
            discInfo.mode = response[32];
            discInfo.eotChar = response[33];
            discInfo.inactivityTime = mxSock.byteToIntInOrder(response, 34, 2);

            return discInfo;
        }
        catch(Exception e){
            throw e;
        }
    }


    /**
     * NECI read with group 0x0101 and command 0x0202. Only reply byte 32 is used: enable is true
     * when it equals 1. The rest of the 52-byte buffer is not read.
     */
    public PassivePWInfoNE dsc_GetNeciPassivePw(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[52];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0202, request, response)){
                return null;
            }

            byte[] name = new byte[16];
            PassivePWInfoNE passivePW = new PassivePWInfoNE();

            // Masking with 0xff compares the unsigned value of the byte.
            if(((int)response[32] & 0xff) == 1){
                passivePW.enable = true;
            } else {
                passivePW.enable = false;
            }

            return passivePW;

        }
        catch(Exception e){
            throw e;
        }
    }


    /**
     * NECI read with group 0x0101 and command 0x0206. The reply holds flag at 32, ch1 at 34, ch2
     * at 35, tout at 36 and dlen at 38; byte 33 is skipped, matching the zero byte
     * dsc_SetNeciPackingConfig leaves at the same relative position.
     */
    public PackingInfoNE dsc_GetNeciPackingConfig(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[40];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0206, request, response)){
                return null;
            }

            PackingInfoNE packingInfo = new PackingInfoNE();

            // These offsets are the setter's request offsets plus 16 (its flag sits at 16, ch1 at
            // 18), since read replies carry the 20-byte UDP header and setter payloads follow a
            // 4-byte TCP header.
            packingInfo.flag = response[32];
            packingInfo.ch1 = response[34];
            packingInfo.ch2 = response[35];
            packingInfo.tout = mxSock.byteToIntInOrder(response, 36, 2);
            packingInfo.dlen = mxSock.byteToIntInOrder(response, 38, 2);
            return packingInfo;
        }
        catch(Exception e){
            throw e;
        }
    }


    /**
     * NECI read with group 0x0101 and command 0x0203. The reply holds the 2-byte alive-check time
     * at 32, the ignore flag at 34 that counts only when it equals 1, and the role byte at 35.
     */
    public TCPCommonInfoNE dsc_GetNeciTCPCommon(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[36];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0203, request, response)){
                return null;
            }

            TCPCommonInfoNE tcpCommon = new TCPCommonInfoNE();
            // The 36-byte reply ends right after the role byte.
            tcpCommon.tcpAliveChk = mxSock.byteToIntInOrder(response, 32, 2);

            if(((int)response[34] & 0xff) == 1){
                tcpCommon.ignoreJammedIp = true;
            } else {
                tcpCommon.ignoreJammedIp = false;
            }

            tcpCommon.role = response[35];

            return tcpCommon;
        }
        catch(Exception e){
            throw e;
        }
    }


    /**
     * NECI read with group 0x0101 and command 0x010D. The reply holds four 40-byte server strings
     * at 32, 72, 112 and 152, then 2-byte fields from 192: four destination ports, four local
     * ports, connMode at 208 and retryTimeout at 210. startCh sits at 212 and the response flag at
     * 213.
     */
    public TCPClientInfoNE dsc_GetNeciTCPClientConfig(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[216];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x010D, request, response)){
                return null;
            }

            byte[] name = new byte[40];

            TCPClientInfoNE tcpClient = new TCPClientInfoNE();
            // One 40-byte scratch array is reused for the four server strings, each read from its
            // own 40-byte slice.
            tcpClient.dstServer1 = mxSock.copyByteArrayToStr(name, response, 0, 32, 40);
            tcpClient.dstServer2 = mxSock.copyByteArrayToStr(name, response, 0, 72, 40);
            tcpClient.dstServer3 = mxSock.copyByteArrayToStr(name, response, 0, 112, 40);
            tcpClient.dstServer4 = mxSock.copyByteArrayToStr(name, response, 0, 152, 40);
            // The port block starts at 32 + 4*40 = 192 and runs in 2-byte steps to 211.
            tcpClient.dstTcpPort1 = mxSock.byteToIntInOrder(response, 192, 2);
            tcpClient.dstTcpPort2 = mxSock.byteToIntInOrder(response, 194, 2);
            tcpClient.dstTcpPort3 = mxSock.byteToIntInOrder(response, 196, 2);
            tcpClient.dstTcpPort4 = mxSock.byteToIntInOrder(response, 198, 2);
            tcpClient.localPort1 = mxSock.byteToIntInOrder(response, 200, 2);
            tcpClient.localPort2 = mxSock.byteToIntInOrder(response, 202, 2);
            tcpClient.localPort3 = mxSock.byteToIntInOrder(response, 204, 2);
            tcpClient.localPort4 = mxSock.byteToIntInOrder(response, 206, 2);
            tcpClient.connMode = mxSock.byteToIntInOrder(response, 208, 2);
            tcpClient.retryTimeout = mxSock.byteToIntInOrder(response, 210, 2);
            tcpClient.startCh = response[212];

            if(((int)response[213] & 0xff) == 1){
                tcpClient.response = true;
            } else {
                tcpClient.response = false;
            }

            return tcpClient;
        }
        catch(Exception e){
            throw e;
        }
    }


    /**
     * NECI read with group 0x0101 and command 0x010E. Eight 4-byte addresses occupy 32 to 63 in
     * begin/end pairs, four 2-byte destination ports 64 to 71, the listen port 72 and the serial
     * format byte 74.
     */
    public UDPInfoNE dsc_GetNeciUDPConfig(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[76];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x010E, request, response)){
                return null;
            }

            byte[] ipAddr = new byte[4];
            UDPInfoNE udpInfo = new UDPInfoNE();

            // The same 4-byte array is refilled before each getByAddress call, one address per
            // step of 4 bytes.
            mxSock.copyByteArray(ipAddr, response, 0, 32, 4);
            udpInfo.dstIpBeg1 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 36, 4);
            udpInfo.dstIpEnd1 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 40, 4);
            udpInfo.dstIpBeg2 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 44, 4);
            udpInfo.dstIpEnd2 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 48, 4);
            udpInfo.dstIpBeg3 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 52, 4);
            udpInfo.dstIpEnd3 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 56, 4);
            udpInfo.dstIpBeg4 = InetAddress.getByAddress(ipAddr);
            mxSock.copyByteArray(ipAddr, response, 0, 60, 4);
            udpInfo.dstIpEnd4 = InetAddress.getByAddress(ipAddr);
            // Ports come after all eight addresses here. The classic dsc_GetUDPConfig interleaves
            // a port after each address pair instead.
            udpInfo.dstPort1 = mxSock.byteToIntInOrder(response, 64, 2);
            udpInfo.dstPort2 = mxSock.byteToIntInOrder(response, 66, 2);
            udpInfo.dstPort3 = mxSock.byteToIntInOrder(response, 68, 2);
            udpInfo.dstPort4 = mxSock.byteToIntInOrder(response, 70, 2);
            udpInfo.listenPort = mxSock.byteToIntInOrder(response, 72, 2);
            udpInfo.serialFormat = response[74];

            return udpInfo;
        }
        catch(Exception e){
            throw e;
        }
    }

    /**
     * NECI read with group 0x0101 and command 0x010C. config is written to byte 29 without a range
     * check, unlike the sibling readers. Returns the 2-byte value at 32, or -1 when no reply came
     * back.
     */
    public int dsc_GetNeciEModemConfig(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[36];

            // Only port is validated; any int config is cut to its low byte by the cast.
            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x010C, request, response)){
                return -1;
            }

            return mxSock.byteToIntInOrder(response, 32, 2);

        }
        catch(Exception e){
            throw e;
        }
    }

    /**
     * NECI read with group 0x0101 and command 0x0114. config (0 to 2) goes into byte 29 and the
     * 2-byte value at reply offset 32 is returned; -1 means no reply.
     */
    public int dsc_GetNeciRFC2217ConfigEx(int port, int config) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            if((config < 0) || (config > 2)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[36];

            request[28] = (byte)port;
            request[29] = (byte)config;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0114, request, response)){
                return -1;
            }

            return mxSock.byteToIntInOrder(response, 32, 2);
        }
        catch(Exception e){
            throw e;
        }
    }

    /**
     * Same exchange as the two-argument overload, but byte 29 is left at 0, so it behaves like
     * that overload called with config 0.
     */
    public int dsc_GetNeciRFC2217ConfigEx(int port) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if((port <= 0) || (port > 16)){
                throw new java.lang.IllegalArgumentException();
            }

            byte[] request = new byte[32];
            byte[] response = new byte[36];

            // Byte 29 is not written here, and a new array holds zeros, so the category sent is 0.
            request[28] = (byte)port;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0114, request, response)){
                return -1;
            }

            return mxSock.byteToIntInOrder(response, 32, 2);
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Shared sender for the NECI readers. It returns false when detached and turns a -2 result
     * into SocketTimeoutException. It returns true only when udpSent reports 1, without looking at
     * any status byte in the reply.
     */
    public boolean getNeciHeader(byte type, int group, int command, byte[] request, byte[] response) throws Exception
    {
        if(!isAttach){
            return false;
        }

        try{
            // The extended header fills bytes 20 to 27 and setUdpHeader bytes 0 to 19. The ranges
            // do not overlap, so the two calls could run in either order, but callers must keep
            // their payload at 28 and above.
            getNeciExtendHeader(request, group, command);
            setUdpHeader(request, type);

            // request must be at least 28 bytes long, since both header writers index up to byte
            // 27.
            int result = mxSock.udpSent(request, response);

            // -2: socket timeout
            if(result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if(result == 1){
                // Any result other than 1 or -2 returns false, and the readers map false to -1 or
                // null.
                return true;
            }
            return false;
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Step one of login. It sends a 4-byte TCP request with flag 0 and no payload and copies reply
     * bytes 4 to 7 into deviceInfo.challenge, which getMD5 then mixes into the password hash. It
     * returns null only when detached.
     */
    private byte[] getChallengeId() throws Exception
    {
        if(!isAttach){
            return null;
        }

        try{
            byte[] request = new byte[4];
            byte[] response = new byte[8];

            // With a 4-byte request, setTcpHeader writes a payload length of 0 into bytes 2 and 3.
            setTcpHeader(request, (byte)0);

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if(result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if(result != 1){
                throw new IOException();
            }

            // The reply status byte is not checked here; any reply that tcpSent accepts overwrites
            // the challenge.
            for(int i = 0; i < 4; i++){
                deviceInfo.challenge[i] = response[4 + i];
            }
        } catch(Exception e){
            throw e;
        }

        return deviceInfo.challenge;
    }

    /**
     * Two-step login: refresh the challenge, then send the MD5 of the password bytes followed by
     * the challenge under flag 0x01. isLogin becomes true only when the reply status maps to
     * DSC_OK; every exception clears it again.
     */
    public void dsc_Login(String pass) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(pass == null){
                throw new java.lang.IllegalArgumentException();
            }

            // Cleared up front so that a failed attempt never leaves an earlier login in place.
            isLogin = false;

            // getMD5 reads deviceInfo.challenge, so the challenge must be refreshed before the
            // hash is computed.
            getChallengeId();

            byte[] request = new byte[20];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x01);

            // The 20-byte request is the 4-byte header plus the 16-byte MD5 digest in bytes 4 to
            // 19.
            byte[] password = getMD5(pass.getBytes());

            for(int i = 0; i < password.length; i++){
                request[4 + i] = password[i];
            }

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                throw new IOException();
            }

            // A reply that arrives but carries a non-OK status is reported as
            // FailedLoginException, and the catch below resets isLogin.
            if (checkTcpHeader(response) != 1){
                throw new FailedLoginException();
            }

            isLogin = true;

            // The plain password is kept because dsc_SetPassword derives its request from the
            // current password.
            if(deviceInfo != null){
                deviceInfo.tmp_pass = pass;
            }

        } catch(Exception e){
            // Resetting here covers timeouts, IO errors and rejected logins alike.
            isLogin = false;
            throw e;
        }
    }

    /**
     * Writes the device name under flag 0x10 into the 40-byte field at 4 to 43 of a 44-byte
     * request. Needs attach and login, and the name must encode to fewer than 40 bytes.
     */
    public void dsc_SetName(String devicename) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            // Keeping the name under 40 bytes leaves at least one zero byte at the end of the
            // 40-byte field.
            if(devicename.getBytes().length >= 40){
                throw new java.lang.IllegalArgumentException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            byte[] request = new byte[44];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x10);

            // copyByteArray places the name bytes at offset 4 of the request; the rest of the
            // field stays zero from allocation.
            mxSock.copyByteArray(request, devicename.getBytes(), 4, 0, devicename.getBytes().length);
            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
	    	throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                throw new IOException();
            }

            if (checkTcpHeader(response) != 1) throw new IOException();
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Changes the password under flag 0x11. It needs a prior dsc_Login, because the current
     * password comes from deviceInfo.tmp_pass. The new password must be under 16 characters.
     */
    public void dsc_SetPassword(String devicepass) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(devicepass == null){
                throw new java.lang.IllegalArgumentException();
            }

            if(devicepass.length() >= 16){
                throw new java.lang.IllegalArgumentException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            // tmp_pass is set only by a successful dsc_Login, so this method depends on login
            // having happened through this object.
            String tmpPassword = null;
            if(deviceInfo != null){
                tmpPassword = deviceInfo.tmp_pass;
            }

            byte[] nSalt = null;
            byte[] salt = new byte[4];
            byte[] request = new byte[44];
            byte[] response = new byte[4];
            byte[] tmpPwd = null;
            byte[] newPwdSaltMD5=null;
            int flag = 1;

            setTcpHeader(request, (byte)0x11);

            // Four random salt bytes, each from 0 to 126 since nextInt(127) is exclusive of 127.
            SecureRandom random = new SecureRandom();
            for(int i = 0; i < salt.length; i++){
                salt[i] = (byte)random.nextInt(127);
            }

            // MD5 of the current password followed by the salt
            byte[] oldPwdSalt = new byte[tmpPassword.length() + 4];

            // oldPwdSalt is the current password bytes followed by the 4 salt bytes; with a
            // 6-character password it is 10 bytes.
            for(int i = 0; i < tmpPassword.length(); i++){
                oldPwdSalt[i] = tmpPassword.getBytes()[i];
            }

            for(int i = tmpPassword.length(); i < (tmpPassword.length() + 4); i++){
                oldPwdSalt[i] = salt[i - tmpPassword.length()];
            }

            // tmpPwd = MD5(old password + salt), 16 bytes. The loop below XORs the new password
            // into its first bytes; for a 6-character password only bytes 0 to 5 change.
            tmpPwd = MD5Cal(oldPwdSalt);

            // Bytes past the new password's length keep the plain digest value.
            for(int i = 0; i < tmpPwd.length; i++){
                if(i < devicepass.length()){
                    tmpPwd[i] ^= devicepass.getBytes()[i];
                }
            }

            // newPwdSaltMD5 is built as the new password followed by the salt in reverse order,
            // then replaced by its 16-byte MD5.
            nSalt = new byte[4];

            int nSaltLen = devicepass.length() + nSalt.length;

            newPwdSaltMD5 = new byte[nSaltLen];

            for(int i = 0; i < devicepass.length(); i++){
                newPwdSaltMD5[i] = devicepass.getBytes()[i];
            }

            // new password followed by the salt in reverse order
            for(int i = devicepass.length(); i < nSaltLen; i++){
                newPwdSaltMD5[i] = salt[3 - (i - devicepass.length())];
            }
            newPwdSaltMD5 = MD5Cal(newPwdSaltMD5);

            // Request layout, 44 bytes in all: salt at 4 to 7, masked old digest at 8 to 23,
            // reversed salt at 24 to 27, new digest at 28 to 43.
            for(int i = 0; i < 4; i++){
                request[4 + i] = salt[i];
            }

            for(int i = 0; i < 16; i++){
                request[8 + i] = tmpPwd[i];
            }

            for(int i = 0; i < 4; i++){
                request[24 + i] = salt[3 - i];
            }

            for(int i = 0; i < 16; i++){
                request[28 + i] = newPwdSaltMD5[i];
            }

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
                    throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                throw new IOException();
            }

            if (checkTcpHeader(response) != 1) throw new IOException();
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Sends flag 0x17 with no payload in a 4-byte request. Needs attach and login, and throws
     * IOException unless the reply status maps to DSC_OK.
     */
    public void dsc_SetToFactoryDefault() throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            byte[] request = new byte[4];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x17);

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                    throw new IOException();
            }

            if (checkTcpHeader(response) != 1) throw new IOException();
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Sends flag 0x19 with the console byte in position 4 of a 5-byte request, after the attach
     * and login checks.
     */
    public void dsc_SetConsole(byte enable) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            byte[] request = new byte[5];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x19);
            request[4] = enable;

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                throw new IOException();
            }

            if (checkTcpHeader(response) != 1) throw new IOException();
        } catch(Exception e){
            throw e;
        }
    }

    // only addrType 0xFF is accepted
    public void dsc_SetIP(int addrType, InetAddress newDeviceIp) throws Exception
    {
        // Sends flag 0x21 with the new address in bytes 4 to 7 and addrType (always 0xFF) in byte
        // 8 of a 10-byte request; byte 9 stays 0. Only the first 4 bytes of getAddress are copied,
        // which is the whole address for an IPv4 value.
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(newDeviceIp == null){
                throw new java.lang.IllegalArgumentException();
            }

            if(addrType != 0xFF){
                throw new java.lang.IllegalArgumentException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            byte[] request = new byte[10];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x21);

            // getAddress is called once per byte, and each call returns the same 4 address bytes.
            for(int i = 0; i < 4; i++){
                request[4 + i] = newDeviceIp.getAddress()[i];
            }

            request[8] = (byte)addrType;

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if (result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if (result != 1){
                throw new IOException();
            }

            if (checkTcpHeader(response) != 1) throw new IOException();
        } catch(Exception e){
                throw e;
        }
    }


    public class IPLocationInfo {
        public String server;
        public int port;
        public int period;
    }
    /**
     * Sends flag 34 with the mask in bytes 4 to 7 and netId, which must be 255, in byte 8 of a
     * 10-byte request. Needs attach and login.
     */
    public void dsc_SetNetmask(
            int netId,InetAddress netmask) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(netmask==null) throw new IllegalArgumentException();
            if(netId!=255) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            // writeLen is 1, the tcpSent result that means a reply arrived; any other value except
            // -2 becomes IOException.
            final int writeLen = 1;
            byte first_write[] = new byte [10];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)34);

            for(int i=0;i<4;i++)
                first_write[4+i]=netmask.getAddress()[i];

            first_write[8] = (byte)netId;

            //protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Same layout as dsc_SetNetmask with flag 35: gateway in bytes 4 to 7 and netId 255 in byte 8.
     */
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

            setTcpHeader(first_write,(byte)35);

            for(int i=0;i<4;i++)
                first_write[4+i]=gateway.getAddress()[i];

            first_write[8] = (byte)netId;

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Sends flag 36 in a 7-byte request: netId (255) in byte 4, byte 5 zero, and ipCfg (0 to 4) in
     * byte 6. Login is checked before the argument checks here.
     */
    public void dsc_SetIPConfig(
            int netId, int ipCfg) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(isLogin==false) throw new LoginException();
            if(netId!=255) throw new IllegalArgumentException();
            if(ipCfg>4||ipCfg<0)throw new IllegalArgumentException();

            final int writeLen = 1;
            byte first_write[] = new byte [7];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write, (byte)36);

            // Byte 5 is left at zero between netId and the configuration value.
            first_write[4]= (byte)netId;
            first_write[6]= (byte)ipCfg;

            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Sends flag 39 in a 16-byte request: netId (255) at 4, bytes 5 to 7 zero, dns1 at 8 to 11 and
     * dns2 at 12 to 15. Both addresses must be non-null.
     */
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

            setTcpHeader(first_write,(byte)39);

            // The two addresses start at 8 rather than 5, leaving bytes 5 to 7 as zero padding.
            first_write[4] = (byte)netId;

            for(int i=0;i<4;i++)
                first_write[8+i]=dns1.getAddress()[i];
            for(int i=0;i<4;i++)
                first_write[12+i]=dns2.getAddress()[i];

            //protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Sends flag 37 in a 52-byte request. The server name (under 40 characters) goes at 8 to 47,
     * the port (0 to 65535) at 48 and 49, and the period (0 to 99) at 50 and 51, each low byte
     * first.
     */
    public void dsc_SetIPLocation(IPLocationInfo locInfo) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(locInfo==null) throw new IllegalArgumentException();
            if(locInfo.server.length()>=40) throw new IllegalArgumentException();
            if(locInfo.port>65535||locInfo.port<0) throw new IllegalArgumentException();
            if(locInfo.period>99||locInfo.period<0) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [52];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)37);

            // Byte 4 is written as 0xFF, the same value the IP readers require for their type
            // argument.
            first_write[4] = (byte)-1;
            mxSock.copyByteArray(first_write, locInfo.server.getBytes(),
                    8,0,locInfo.server.getBytes().length);
            // Example: port 4800 is 0x12C0, so byte 48 gets 0xC0 and byte 49 gets 0x12; a period
            // of 30 gives 0x1E and 0x00.
            first_write[48] =  (byte) (locInfo.port & 0xff);
            first_write[48+1] =  (byte) ((locInfo.port >> 8)& 0xff);
            first_write[50] =  (byte) (locInfo.period & 0xff);
            first_write[50+1] =  (byte) ((locInfo.period >> 8)& 0xff);

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Sends flag 40 in a 168-byte request: an enable byte at 4, then community, location, contact
     * and trap as 40-byte fields at 8, 48, 88 and 128. Each string must be non-null and under 40
     * characters.
     */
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
            byte first_write[] = new byte [168];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)40);

            // The enable byte is written as 0x04 when enabled, while dsc_GetSNMP reads a value of
            // exactly 1 as enabled.
            if(snmpInfo.isEnable==true) first_write[4] = (byte)0X04;
            else                        first_write[4] = (byte)0X00;

            // Each field starts 40 bytes after the previous one; strings shorter than 40 bytes
            // leave their remaining bytes zero.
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

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    /**
     * Sends flag 41 in a 368-byte request: the server at 4 to 43, the auth byte at 44, the from
     * account at 48 and four recipients at 112, 176, 240 and 304, each account field 64 bytes.
     */
    public void dsc_SetMailAlert(MailInfo mailInfo) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(mailInfo==null) throw new IllegalArgumentException();
            if(mailInfo.mailServer.length()>=40
                    || mailInfo.fromAccount.length()>=64
                    || mailInfo.toAccount1.length()>=64
                    || mailInfo.toAccount2.length()>=64
                    || mailInfo.toAccount3.length()>=64
                    || mailInfo.toAccount4.length()>=64)
                throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [368];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)41);

            // The server field starts at 4 here, not 8 as in most other string setters.
            mxSock.copyByteArray(first_write, mailInfo.mailServer.getBytes(),
                    4,0,mailInfo.mailServer.getBytes().length);

            // Bytes 45 to 47 stay zero between the auth byte and the from account.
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

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
	/**
	 * Sends flag 42 in a 6-byte request with byte 4 fixed at 1, matching the only value
	 * dsc_GetPHYStatus accepts, and the setting in byte 5.
	 */
	public void dsc_SetPHYStatus(byte setting) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(isLogin==false) throw new LoginException();

            final int writeLen = 1;
            byte first_write[] = new byte [6];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write,(byte)42);

            // The fixed 1 selects the single interface number this API supports.
            first_write[4] = (byte) 0X01;
            first_write[5] = setting;

            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
	}
	
	/**
	 * Sends flag 46 in an 8-byte request: byte 4 fixed at 1, the enable flag at 5 and the period
	 * (10 to 1000) as 2 bytes at 6.
	 */
	public void dsc_SetGraarp(GraARPInfo graarpInfo) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(graarpInfo==null) throw new IllegalArgumentException();
			if(graarpInfo.period>1000||graarpInfo.period<10) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [8];
			byte first_read[] = new byte [4];
			int readResult;
			
			setTcpHeader(first_write,(byte)46);
			
			// enable is sent as 1 or 0, and dsc_GetGraarp reads it back as true only for 1.
			first_write[4] = (byte)0X01;
			if(graarpInfo.enable==true) first_write[5] = (byte)0X01;
			else first_write[5] = (byte)0X00;
			mxSock.intToByte(graarpInfo.period,first_write,6,2);
			
			// protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	/**
	 * Sends flag 49 in an 8-byte request: port at 4, baud index at 5, line byte at 6 and flow
	 * control at 7. The line byte packs data bits, stop bits and parity as dsc_GetSerialIOCtl
	 * unpacks them.
	 */
	public void dsc_SetSerialIOCtl(int portNum, SerialIOInfo serialIO) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			if(serialIO==null) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			byte first_write[] = new byte [8];
			byte first_read[] = new byte [4];
			int readResult;
			// The position of a rate in this array is its index on the wire: 9600 is at index 12
			// and 115200 at index 16, the same numbers as the MX_BAUDRATE_IDX_* constants.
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
			// A rate not in the list is sent as its low 8 bits; for example 1000 (0x3E8) goes out
			// as 0xE8.
			if (bCustom == true)
				first_write[5] = (byte)serialIO.baudRate;
			// The byte 0xFF is never sent for the baud rate: it is replaced by 16, the index of
			// 115200. This covers a custom rate whose low byte is 0xFF, such as 511.
			if ((first_write[5] & 0xFF)==255)
				first_write[5]=(byte)16;
			
			// Data bits 5, 6 and 7 map to 0, 1 and 2 in bits 0 and 1; any other value, 8 included,
			// maps to 3.
			if(serialIO.dataBits==5)
				first_write[6]=(byte)0;
			else if(serialIO.dataBits==6)
				first_write[6]=(byte)1;
			else if(serialIO.dataBits==7)
				first_write[6]=(byte)2;
			else 
				first_write[6]=(byte)3;
			
			// Only stopBits == 2 sets bit 2; every other value is treated as one stop bit.
			if(serialIO.stopBits==2)
				first_write[6]=(byte)(first_write[6]|4);
			else
				first_write[6]=(byte)(first_write[6]|0);
			
			// Example: 7 data bits, 2 stop bits and even parity give 2 | 4 | 24 = 30 (0x1E).
			first_write[6]=(byte)(first_write[6]|serialIO.parity);
			first_write[7]=serialIO.flowCtrl;
			
			// protocol
	        readResult = mxSock.tcpSent(first_write, first_read);
	        if(readResult==-2)
	            throw new SocketTimeoutException();
	        if(readResult!=writeLen)
	            throw new IOException();
	
	        if (checkTcpHeader(first_read) != 1) throw new IOException();
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	/**
	 * Sends flag 50 in a 6-byte request with the port at 4 and status (0 or 1) at 5, after the
	 * attach and login checks.
	 */
	public void dsc_SetSerialFIFO(int portNum, int status) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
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
	
	        if (checkTcpHeader(first_read) != 1) throw new IOException();
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	/**
	 * Sends flag 52 with the port at 4 and the interface code (0 to 3) at 5 of a 6-byte request.
	 */
	public void dsc_SetSerialInterface(int portNum, int interFace) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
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
	
	        if (checkTcpHeader(first_read) != 1) throw new IOException();
       	}
		catch(Exception e){
			throw e;
       	}
	}
	
	/**
	 * Sends flag 55 in a 24-byte request: the port at 4 and the name bytes from 8, padded with
	 * zeros to byte 23.
	 */
	public void dsc_SetSerialPortName(int portNum, String name) throws Exception{
		try{
			if(isAttach==false) throw new IllegalStateException();
			if(portNum<=0||portNum>16) throw new IllegalArgumentException();
			if(name==null) throw new IllegalArgumentException();
			// The name must be under 16 bytes so that the 16-byte field at 8..23 ends with at least
			// one zero byte.
			if(name.getBytes().length>=16) throw new IllegalArgumentException();
			if(isLogin==false) throw new LoginException();
			
			final int writeLen = 1;
			// 24 bytes is the 4-byte header, the port byte, three zero bytes and the 16-byte name
			// field.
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
	
	        if (checkTcpHeader(first_read) != 1) throw new IOException();
       	}
		catch(Exception e){
			throw e;
       	}
	}

    /**
     * Sends flag 65 in an 8-byte request with the port at 4 and the raw mode byte at 5. The mode
     * value is not range-checked.
     */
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

            // Bytes 6 and 7 stay zero; only the port and the mode carry data.
            setTcpHeader(first_write,(byte)65);
            first_write[4] = (byte) portNum;
            first_write[5] = EXMode;
            
            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
    	}
    	catch(Exception e){
			throw e;
        }
    }

    /**
     * Sends flag 68 in a 12-byte request with the port at 4 and the inactivity time (0 to 65535)
     * as a 4-byte field at 8. Bytes 5 to 7 stay zero.
     */
    public void dsc_SetInactivityTime(
            int portNum, int inTime) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(portNum<=0||portNum>16) throw new IllegalArgumentException();
            if(inTime<0 || inTime>65535) throw new IllegalArgumentException();
            if(isLogin==false) throw new LoginException();
            
            final int writeLen = 1;
            byte first_write[] = new byte [12];
            byte first_read[] = new byte [4];
            int readResult;

            setTcpHeader(first_write, (byte)68);

            first_write[4] = (byte) portNum;
            // The time is written with intToByte, the same helper setUdpHeader uses for the AP ID.
            mxSock.intToByte(inTime, first_write, 8, 4);
                      
            // protocol
            readResult = mxSock.tcpSent(first_write, first_read);
            if(readResult==-2)
                throw new SocketTimeoutException();
            if(readResult!=writeLen)
                throw new IOException();

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Same layout as dsc_SetInactivityTime with flag 69, but the value must be 0 to 99.
     */
    public void dsc_SetTCPAlive(
            int portNum, int inTime) throws Exception{
        try{
            if(isAttach==false) throw new IllegalStateException();
            if(portNum<=0||portNum>16) throw new IllegalArgumentException();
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

            if (checkTcpHeader(first_read) != 1) throw new IOException();
        }
        catch(Exception e){
            throw e;
        }
    }




	/**
	 * TCP client settings of one port. The one-argument dsc_GetTCPClientMode_Ex fills it from the
	 * device, and the two-argument form sends it back, requiring strings of at most 40 characters
	 * and ports from 1 to 65535.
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


	/**
	 * Created in initDevice and not reassigned anywhere in this class. Every device exchange goes
	 * through it, and dsc_Attach and dsc_Detach set up and close its UDP and TCP sides.
	 */
	private MxSock mxSock = null;

	/**
     * Set UDP configuration. (Need to login)
     * @param ui, UDPInfo object.
     */
	public void dsc_SetUDPConfig(int slot, UDPInfo ui) throws Exception {
		// Sends flag 0x49 in a 58-byte request: the slot at 4, then four 12-byte groups from
		// offset 8, each with a 4-byte begin address, a 4-byte end address and a 4-byte port. The
		// 2-byte listen port sits at 56. All addresses must be present and all ports must be 1 to
		// 65535.
		try {
			if(!isAttach)
				throw new IllegalStateException();

			if(slot <= 0 || slot > 16)
				throw new IllegalArgumentException();
			if(ui == null)
				throw new IllegalArgumentException();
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
			byte[] sendBuffer = new byte[58];
			byte[] readBuffer = new byte[4];

			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;

			// The groups start at 8, 20, 32 and 44; the last ends at 55, just before the listen
			// port.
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

			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x4A in a 52-byte request: the slot at 4, the source port at 8 and 9, the
		// destination port at 10 and 11, and the address string from 12, with 40 bytes reserved up
		// to 51.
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
			if(ci.dstIp.length() >= 40)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x4A;
			byte[] sendBuffer = new byte[52];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// The ports go in as 2-byte fields, while the readers take the same pair from the
			// start of a 44-byte row.
			mxSock.intToByte(ci.srcTcpPort, sendBuffer, 8, 2);
			mxSock.intToByte(ci.dstTcpPort, sendBuffer, 10, 2);
			mxSock.copyByteArray(sendBuffer, ci.dstIp.getBytes(), 12, 0, ci.dstIp.length());
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set remote TELNET configuration. (Need to login)
     * @param ri, RTelnetInfo object.
     */
	public void dsc_SetRTelnet(int slot, RTelnetInfo ri) throws Exception {
		// Sends flag 0x4C in a 16-byte request: the slot at 4, the listen port as 2 bytes at 8 and
		// the mapping byte at 10. The rest is zero.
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
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x4D in a 20-byte request: the slot at 4, the flag byte at 8, ch1 and ch2 at
		// 9 and 10, and tout and dlen as 2-byte fields at 11 and 13.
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
			
			// Example: ch1Enable true, ch2Enable false and delimiterProcess 0x80 give 0x01 | 0x80
			// = 0x81. Any bit 0 or 1 set in delimiterProcess would also turn on a channel flag.
			TCPFlag |= dpi.delimiterProcess;
			sendBuffer[8] = (byte) TCPFlag;
			sendBuffer[9] = dpi.ch1;
			sendBuffer[10] = dpi.ch2;
			mxSock.intToByte(dpi.tout, sendBuffer, 11, 2);
			mxSock.intToByte(dpi.dlen, sendBuffer, 13, 2);
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x4E in a 16-byte request: the slot at 4, maxConn at 8, and drvCtrl and
		// ignoreJam as 0/1 bytes at 9 and 10.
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
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x4F in a 20-byte request: the slot at 4, the command and listen ports as
		// 2-byte fields at 8 and 10, maxConn at 12, and the two flags as 0/1 bytes at 13 and 14.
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
			
			// Both ports were checked for 1 to 65535, so each fits its 2-byte field.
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
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Despite its name, sends TCP client settings with flag 0x40 in a 192-byte request. The
		// four server strings take 40-byte fields at 8, 48, 88 and 128, and the 2-byte ports,
		// connCtrl and the ignore flag follow from 168.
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
			byte[] sendBuffer = new byte[192];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = (byte) slot;
			
			// The copy length is the string's character count. A 40-character name fills its field
			// completely, and the next field starts right after it.
			mxSock.copyByteArray(sendBuffer, ci.dstServer1.getBytes(), 8, 0, ci.dstServer1.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer2.getBytes(), 48, 0, ci.dstServer2.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer3.getBytes(), 88, 0, ci.dstServer3.length());
			mxSock.copyByteArray(sendBuffer, ci.dstServer4.getBytes(), 128, 0, ci.dstServer4.length());
			
			// Eight 2-byte ports run from 168 to 183, connCtrl takes 184 and 185, and the ignore
			// flag goes in byte 186.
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
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x51 in a 20-byte request: the slot at 4, the row index (0 to 15) at 5, the
		// mode (0 or 1) as 4 bytes at 8, and the address and mask at 12 and 16.
		try {
			if(!isAttach)
				throw new IllegalStateException();

			if(index < 0 || index >= 16)
				throw new IllegalArgumentException();
			if(ipfi == null)
				throw new IllegalArgumentException();
			if(ipfi.ip == null || ipfi.mask==null)
				throw new IllegalArgumentException();
			if(ipfi.mode < 0 || ipfi.mode > 1)
				throw new IllegalArgumentException();
			// slot is only checked against an upper bound of 1.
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
			
			// mode is a long in IPFilter but was checked to 0 or 1, so the int cast loses nothing.
			mxSock.intToByte((int) ipfi.mode, sendBuffer, 8, 4);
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
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x52 in a 12-byte request: the four alert values as 2-byte fields at 4, 6, 8
		// and 10, in the order dsc_GetAlert reads them.
		try {
			if(!isAttach)
				throw new IllegalStateException();

			if(ai == null)
				throw new IllegalArgumentException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x52;
			byte[] sendBuffer = new byte[12];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			
			
			// There is no slot byte here, so the fields start right after the 4-byte header.
			mxSock.intToByte(ai.eventAlert, sendBuffer, 4, 2);
			mxSock.intToByte(ai.mailAlert, sendBuffer, 6, 2);
			mxSock.intToByte(ai.trapAlert, sendBuffer, 8, 2);
			mxSock.intToByte(ai.doutAlert, sendBuffer, 10, 2);
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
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
		// Sends flag 0x53 in a 12-byte request: the slot at 4 and the four port alert bytes at 8
		// to 11.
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
			
			// Each alert field is already a byte, so the casts do not change it.
			sendBuffer[8] = (byte) pai.eventAlert;
			sendBuffer[9] = (byte) pai.mailAlert;
			sendBuffer[10] = (byte) pai.trapAlert;
			sendBuffer[11] = (byte) pai.doutAlert;
			
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
		}
		catch(Exception e)
        {
			throw e;
		}
	}

	/**
     * Set LCM reset protection. (Need to login)
     * @param protect, byte, LCM reset protection.
     */
	public void dsc_SetLCMResetProtect(byte protect) throws Exception {
		// Sends flag 0x55 in an 8-byte request with the protect byte at 4, after the attach and
		// login checks.
		try {
			if(!isAttach)
				throw new IllegalStateException();
			if(!isLogin)
				throw new LoginException();

			final byte msgByte = 0x55;
			byte[] sendBuffer = new byte[8];
			byte[] readBuffer = new byte[4];
			
			setTcpHeader(sendBuffer, msgByte);
			sendBuffer[4] = protect;
			int ret = mxSock.tcpSent(sendBuffer, readBuffer);
			if ( ret == -2 )
				throw new SocketTimeoutException();
			if ( ret != 1 )
				throw new IOException();
			if (checkTcpHeader(readBuffer) != 1) throw new IOException();
		}
		catch(Exception e)
        {
			throw e;
		}
	}


/*
 * Class <b>Device</b> is the core class of the <i>mxci</i> API. It provides API
 * methods to configure and set up devices.
 */

	/**
	 * Class used as input parameter for
	 * {@link #dsc_SetNeciTCPClientConfig(int, int, Device.TCPClientInfoNE)}
	 * method
	 * 
	 */
	public class TCPClientInfoNE {
		/**
		 * startCh and response travel as bytes 196 and 197 of the set request and bytes 212 and
		 * 213 of the read reply. response reads back true only when its byte is 1.
		 */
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
		/**
		 * dio_idx and func are raw bytes: the setter sends them at 12 and 13, and the reader takes
		 * them from reply bytes 28 and 29.
		 */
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
		// Sends flag 98 with the start index at 5, the count at 6 and the mode bits packed from 7.
		// Byte 4 is 0 for a single channel and 1 otherwise.
		try {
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
			// modeLen is count / 8 + 1, so 10 channels need 2 bytes and the request is 7 + 2 = 9
			// bytes; count 0 still sends one zero byte.
			int modeLen = count / 8 + 1;
			byte[] send = new byte[7 + modeLen];
			byte[] recv = new byte[4];
			byte[] modeBuf = new byte[modeLen];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			// Use extension if necessary
			if (count == 1) {
				// Byte 4 tells the device whether the request covers one channel or several.
				send[4] = 0;
			} else {
				send[4] = 1;
			}

			// The information of DIO Module
			send[5] = (byte) startIdx;
			send[6] = (byte) count;

			// Channel i sets bit i % 8 of byte i / 8. Each bit is added at most once, so += works
			// like OR even when bit 7 wraps the byte. Example: modes 1,1,0,0,0,0,0,0,0,1 give 0x03
			// and 0x02.
			for (int i = 0; i < count; i++) {
				if (modes[i] != 0) {
					modeBuf[i / 8] += 1 << (i % 8);
				}
			}
			for (int i = 0; i < modeLen; i++) {
				send[7 + i] = modeBuf[i];
			}
			// -2 means timeout, 1 means success
			local_result = mxSock.tcpSent(send, recv);
			if (local_result == -2)
				throw new SocketTimeoutException();
			if (local_result != 1)
				throw new IOException();

			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// Same request format as dsc_SetDIOMode but with flag 99: 0/1 for one or several channels
		// at 4, the start index at 5, the count at 6 and the packed state bits from 7.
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
			// stateLen is count / 8 + 1; 8 channels use 2 bytes, the second one all zero.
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

			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// Sends flag 100 with the first 8 bytes of scm_info.scm in bytes 4 to 11. The array must
		// have at least 8 bytes, and its first byte must be one of the allowed codes.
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

			// 0x82 is compared after masking with 0xFF because a Java byte holding 0x82 equals
			// -126, so a plain comparison with 0x82 could never match.
			if (((0x00 != scm_info.scm[0]) && (0x01 != scm_info.scm[0])
					&& (0x02 != scm_info.scm[0]) && (0x04 != scm_info.scm[0]) && (0x82 != (scm_info.scm[0] & 0x000000FF))))
				throw new IllegalArgumentException();

			// Checks the status
			if (!isLogin)
				throw new LoginException();

			cmd_id = 100;

			send = new byte[4 + 8];
			recv = new byte[4];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			// Bytes past index 7 of scm are ignored.
			for (i = 0; i < 8; i++)
				send[4 + i] = scm_info.scm[i];

			// Sent the TCP command; -2 means timeout, 1 means success
			state = mxSock.tcpSent(send, recv);
			if (state == -2)
				throw new SocketTimeoutException();

			if (state != 1)
				throw new IOException();

			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// Sends flag 102 with the port (1 to 65535) as a 4-byte field at 4 of an 8-byte request,
		// after the attach and login checks.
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
			// The reply buffer is larger than the 4 bytes other setters use, but only its status
			// byte 1 is examined.
			recv = new byte[173];

			// Set the header of send buffer
			setTcpHeader(send, (byte) cmd_id);

			mxSock.intToByte(port, send, 4, 4);

			// Sent the TCP command; -2 means timeout, 1 means success
			state = mxSock.tcpSent(send, recv);
			if (state == -2)
				throw new SocketTimeoutException();

			if (state != 1)
				throw new IOException();

			if (checkTcpHeader(recv) != 1) throw new IOException();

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

		// NECI write with opcode 87, group 257 (0x0101) and command 513 (0x0201), the same pair
		// dsc_GetNeciOpModeEx reads with. index goes into byte 12, copy_type into 13 and opcode
		// into 16 of a 20-byte request.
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

			// The load-default opcode 0x40 is accepted only without copying, that is with
			// copy_type 0.
			if ((copy_type > 0) && (opcode == 0x40))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			byte[] send = new byte[20];
			byte[] recv = new byte[12];

			// Payload starts at 12 because setNeciHeader writes the TCP header into 0 to 3 and the
			// extended header into 4 to 11.
			send[12] = (byte) index; // index
			send[13] = (byte) copy_type; // copy_type
			send[16] = (byte) opcode; // opcode

			// The boolean from setNeciHeader is not used. The status byte is checked again on the
			// next line, which throws IOException unless it maps to DSC_OK.
			setNeciHeader((byte) cmd_type, 257, 513, send, recv);

			// recv is a 12-byte buffer, and only byte 1 matters to checkTcpHeader.
			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// NECI write with group 1 (0x0001) and command 256 (0x0100), the pair dsc_GetNeciConsoleEx
		// reads. The value (0 to 971) is sent high byte first in bytes 12 and 13.
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			if ((port < 0) || (port > 971))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			byte[] send = new byte[14];
			byte[] recv = new byte[12];

			// Set console
			send[12] = (byte) ((port >> 8) & 0xff); // console MSB
			// Example: 971 is 0x03CB, so byte 12 gets 0x03 and byte 13 gets 0xCB.
			send[13] = (byte) (port & 0xff); // console LSB

			setNeciHeader((byte) cmd_type, 1, 256, send, recv);

			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// NECI write with group 1 and command 257 (0x0101). The HTTP and Telnet ports, each 1 to
		// 65535, are sent high byte first in bytes 12 to 15, the order dsc_GetNeciConsolePort
		// reads them.
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			if (console_port == null)
				throw new IllegalArgumentException();

			if ((console_port.http_port > 65535) || (console_port.http_port < 1))
				throw new IllegalArgumentException(); // http port

			if ((console_port.telnet_port > 65535) || (console_port.telnet_port < 1))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			// Set console parameter
			byte[] send = new byte[16];
			byte[] recv = new byte[12];

			// Example: an HTTP port of 8080 is 0x1F90, so byte 12 gets 0x1F and byte 13 gets 0x90.
			send[12] = (byte) ((console_port.http_port >> 8) & 0xff); // http_port
																// MSB
			send[13] = (byte) (console_port.http_port & 0xff); // http_port LSB
			send[14] = (byte) ((console_port.telnet_port >> 8) & 0xff); // telnet_port
																	// MSB
			send[15] = (byte) (console_port.telnet_port & 0xff); // telnet_port LSB

			setNeciHeader((byte) cmd_type, 1, 257, send, recv);

			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// NECI write with group 1 and command 512 (0x0200), the pair dsc_GetNeciPinFunc reads. The
		// DIO index, function and copy type go into bytes 12 to 14.
		try {

			int cmd_type = 87;

			if (!isAttach)
				throw new IllegalStateException();

			if ((copy_type < 0) || (info == null))
				throw new IllegalArgumentException();

			if (!isLogin)
				throw new LoginException();

			// Bytes 12 to 14 carry the data. Byte 15 stays zero.
			byte[] send = new byte[16];
			byte[] recv = new byte[12];

			// info's fields are sent as they are; only copy_type and null are checked.
			send[12] = info.dio_idx;
			send[13] = info.func;
			send[14] = (byte) copy_type; // copy_type

			setNeciHeader((byte) cmd_type, 1, 512, send, recv);

			if (checkTcpHeader(recv) != 1) throw new IOException();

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

		
		// NECI write with group 257 and command 258 (0x0102). channel goes into byte 12 and
		// net_mode into 13; maxConn at 16 and drvCtrl as 0/1 at 17 sit where
		// dsc_GetNeciRealCOMConfig reads them back.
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
			
			if (!isLogin)
				throw new LoginException();
			
			byte[] send = new byte[20];
			byte[] recv = new byte[12];

			// The argument order here is channel, then net_mode, in both the signature and the
			// request.
			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			send[16] = port_config.maxConn;
			
			if (port_config.drvCtrl==true)
				send[17] = 1; // (0:not use 1:use) 
			else
				send[17] = 0; // (0:not use 1:use) 
			
			setNeciHeader((byte) cmd_type, 257, 258, send, recv);
	
			if (checkTcpHeader(recv) != 1) throw new IOException();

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

		
		// NECI write with group 257 and command 266 (0x010A). The channel and net_mode go into 12
		// and 13, the command and listen ports as 2-byte fields at 16 and 18, then connMode,
		// maxConn and protocol at 20, 21 and 22.
		try {
			
			int cmd_type = 87;

	
			if (!isAttach)
				throw new IllegalStateException();
			
			if (port_config == null)
				throw new IllegalArgumentException();
			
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

			
			byte[] send = new byte[24];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// intToByteInOrder is the writer paired with byteToIntInOrder, which
			// dsc_GetNeciTCPServerConfig uses to read these fields back.
			mxSock.intToByteInOrder(port_config.cmdPort, send, 16, 2);
			mxSock.intToByteInOrder(port_config.listenPort, send, 18, 2);

			send[20] = port_config.connMode;
			send[21] = port_config.maxConn;
			send[22] = port_config.procotol;
			
			setNeciHeader((byte) cmd_type, 257, 266, send, recv);
	
			if (checkTcpHeader(recv) != 1) throw new IOException();
	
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

		
		// NECI write with group 257 and command 268 (0x010C). The channel goes into byte 12,
		// net_mode into 13 without a range check, and the port (1 to 65535) as 2 bytes at 16.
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
			
			// Bytes 14, 15, 18 and 19 stay zero around the port field.
			mxSock.intToByteInOrder(port_id, send, 16, 2);

			setNeciHeader((byte) cmd_type, 257, 268, send, recv);
	
			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		
		// NECI write with group 257 and command 269 (0x010D) in a 200-byte request. The four
		// server strings take 40-byte fields from 16, followed by 2-byte ports, connMode,
		// retryTimeout, startCh and the response flag.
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
			
			// retryTimeout must be 100 to 65535, so values below 100 are rejected even though they
			// fit the 2-byte field.
			if ((port_config.retryTimeout > 65535) 
					|| (port_config.retryTimeout < 100))
				throw new IllegalArgumentException();
			
			
			if (!isLogin)
				throw new LoginException();

			
			byte[] send = new byte[16 + 184];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; // channel
			send[13] = (byte) net_mode; // net_mode
			
			// The server fields start at 16, 56, 96 and 136; each copy length is the encoded byte
			// count of its string.
			mxSock.copyByteArray(send, port_config.dstServer1.getBytes(), 16, 0, port_config.dstServer1.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer2.getBytes(), 56, 0, port_config.dstServer2.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer3.getBytes(), 96, 0, port_config.dstServer3.getBytes().length);
			mxSock.copyByteArray(send, port_config.dstServer4.getBytes(), 136, 0, port_config.dstServer4.getBytes().length);

			// Destination ports fill 176 to 183 and local ports 184 to 191, two bytes each.
			mxSock.intToByteInOrder(port_config.dstTcpPort1, send, 176, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort2, send, 178, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort3, send, 180, 2);
			mxSock.intToByteInOrder(port_config.dstTcpPort4, send, 182, 2);
			
			mxSock.intToByteInOrder(port_config.localPort1, send, 184, 2);
			mxSock.intToByteInOrder(port_config.localPort2, send, 186, 2);
			mxSock.intToByteInOrder(port_config.localPort3, send, 188, 2);
			mxSock.intToByteInOrder(port_config.localPort4, send, 190, 2);
			
			// connMode is sent as given, with no range check, while retryTimeout was checked
			// above.
			mxSock.intToByteInOrder(port_config.connMode, send, 192, 2);
			mxSock.intToByteInOrder(port_config.retryTimeout, send, 194, 2);
			
			// startCh at 196 and the response flag at 197 end the payload; bytes 198 and 199 stay
			// zero.
			send[196] = port_config.startCh;
			if (port_config.response == true )
				send[197] = 1;
			else
				send[197] = 0;
			
			setNeciHeader((byte) cmd_type, 257, 269, send, recv);
	
			if (checkTcpHeader(recv) != 1) throw new IOException();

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
		// NECI write with group 257 and command 270 (0x010E) in a 60-byte request. Eight addresses
		// fill 16 to 47, four destination ports 48 to 55, the listen port 56 and 57, and the
		// serial format byte 58.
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

			
			byte[] send = new byte[16 + 44];
			byte[] recv = new byte[12];

			send[12] = (byte) channel; 
			send[13] = (byte) net_mode; 
			
			// Each address goes through copyByteArrayReverse into its own 4-byte slot, the
			// begin/end pairs at 16, 24, 32 and 40.
			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg1.getAddress(), 16, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd1.getAddress(), 20, 0, 4);
			
			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg2.getAddress(), 24, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd2.getAddress(), 28, 0, 4);

			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg3.getAddress(), 32, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd3.getAddress(), 36, 0, 4);

			mxSock.copyByteArrayReverse(send, port_config.dstIpBeg4.getAddress(), 40, 0, 4); 
			mxSock.copyByteArrayReverse(send, port_config.dstIpEnd4.getAddress(), 44, 0, 4);
			
			// All five ports were checked to 1 to 65535 before they are packed into their 2-byte
			// fields.
			mxSock.intToByteInOrder(port_config.dstPort1, send, 48, 2);
			mxSock.intToByteInOrder(port_config.dstPort2, send, 50, 2);
			mxSock.intToByteInOrder(port_config.dstPort3, send, 52, 2);
			mxSock.intToByteInOrder(port_config.dstPort4, send, 54, 2);
			
			mxSock.intToByteInOrder(port_config.listenPort, send, 56, 2);
			
			// Byte 59 stays zero after the format byte.
			send[58] = port_config.serialFormat;
			
			setNeciHeader((byte) cmd_type, 257, 270, send, recv);
	
			if (checkTcpHeader(recv) != 1) throw new IOException();

		} catch (Exception except) {
			throw except;
		}
	}

/*
 * interface of Mx device.
 */
	public class SearchInfo{
		/**
		 * ip1 and mac1 identify the device for every request: setUdpHeader copies mac1, and
		 * dsc_Attach passes ip1 to MxSock. ip2 and mac2 are only allocated here.
		 */
		public InetAddress ip1;
		public byte mac1[];
		public InetAddress ip2;
		public byte mac2[];
	}
	
	/**
	 * Result of one dsc_IPLocationPoll. A field missing from the report keeps its default value
	 * (null, zero or an all-zero MAC).
	 */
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
	
	
	/**
	 * function : dsc_SetNeciAsyncIoctl.
	 * action : Set port's serial port.
	 * @param portSlot		: Port number.
	 * @param si			: SerialIOInfo.
	 * @throws Exception
	 */
	public void dsc_SetNeciAsyncIoctl(int portSlot , SerialIOInfo si) throws Exception {
		// NECI write with opcode 0x57, group 0x101 and command 0x200. The port goes into byte 12,
		// the raw baud rate as 4 bytes at 16, the line byte at 20 and flow control at 21.
		try{			
			if(false == isAttach)
				throw new IllegalStateException();
			
			if(null == si)
				throw new IllegalArgumentException();
			
			// The baud rate is checked only against 0 to 921600 and is sent as the actual rate,
			// not as a table index.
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
			if( 5 == si.dataBits) datab |= 0x00; 
			else if( 6 == si.dataBits ) datab |= 0x01;
			else if( 7 == si.dataBits ) datab |= 0x02;
			else datab |= 0x03;
			byte stopb = 0x00;
			if( 2 == si.stopBits )  stopb |= 0x04;
			else stopb |= 0x00;
			// Same line byte packing as dsc_SetSerialIOCtl; for example 8 data bits, 1 stop bit
			// and no parity give 0x03.
			reqBuf[20] = (byte) (datab | stopb | si.parity);
			reqBuf[21] = si.flowCtrl;
			
			// ackBuf is 12 bytes, and its status byte 1 decides success on the next line.
			setNeciHeader((byte)0x57, 0x101, 0x200, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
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
		// NECI write with group 0x101 and command 0x114. The port goes into byte 12 and the TCP
		// port (1 to 65535) as 2 bytes at 16; byte 13 stays 0.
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
			// Without a mode argument, byte 13 keeps its zero value from allocation.
			mxSock.intToByteInOrder(tcpPort, reqBuf, 16, 2);
			
			setNeciHeader((byte)0x57, 0x101, 0x114, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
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
		// Same as the two-argument overload but with mode in byte 13. mode is not range-checked.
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
			// Only the low 8 bits of mode are sent.
			reqBuf[13] = (byte)mode;
			mxSock.intToByteInOrder(tcpPort, reqBuf, 16, 2);
			
			setNeciHeader((byte)0x57, 0x101, 0x114, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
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
		// NECI write with group 0x101 and command 0x202 in a 36-byte request. The port goes into
		// byte 12, type (0 to 2) into 13 and the enable flag as 0/1 into 16.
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
			
			// dsc_GetNeciPassivePw reads the same flag back from reply byte 32, counting only 1 as
			// enabled.
			setNeciHeader((byte)0x57, 0x101, 0x202, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
		}catch(Exception e){throw e;}
	}
	
	/**
	 * NECI write with group 0x101 and command 0x203. The port goes into byte 12 and mode (0 to 2)
	 * into 13, with the alive-check time (0 to 99) as 2 bytes at 16, the ignore flag at 18 and
	 * role at 19.
	 */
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
			
			// The 0 to 99 limit matches dsc_SetTCPAlive's limit for the classic command.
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
			
			// dsc_GetNeciTCPCommon reads these fields from reply offsets 32 to 35.
			setNeciHeader((byte)0x57, 0x101, 0x203, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
		}catch(Exception e){throw e;}
	}
	
	/**
	 * NECI write with group 0x101 and command 0x204. The port goes into byte 12 and mode into 13,
	 * with the disconnect mode at 16, the EOT character at 17 and the inactivity time (0 to 65535)
	 * as 2 bytes at 18.
	 */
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
			
			// dsc_GetNeciDiscMode reads the same three fields from reply offsets 32 to 35.
			setNeciHeader((byte)0x57, 0x101, 0x204, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
		}catch(Exception e){throw e;}
	}
	
	/**
	 * NECI write with group 0x101 and command 0x206 in a 24-byte request. The port and mode go
	 * into 12 and 13, then flag at 16, ch1 and ch2 at 18 and 19, tout at 20 and dlen at 22; byte
	 * 17 stays zero.
	 */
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
			
			// dlen is limited to 1024 even though its field is 2 bytes wide.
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
			
			
			// dsc_GetNeciPackingConfig reads this layout back from offsets 32 to 39, skipping the
			// zero byte at 33.
			setNeciHeader((byte)0x57, 0x101, 0x206, reqBuf, ackBuf);
			if (checkTcpHeader(ackBuf) != 1) throw new IOException();
		}catch(Exception e){throw e;}
	}
	
	/**
	 * Shared sender for the NECI writers. It returns false when detached and throws
	 * SocketTimeoutException on a -2 result. Otherwise it returns whether the reply status byte
	 * maps to DSC_OK, so other tcpSent results are judged only by that byte.
	 */
	public boolean setNeciHeader(byte ipMode, int NCUType, int reqType, byte[] reqBuf, byte[] ackBuf) throws Exception{
		try{
			if(false == isAttach) return false;
			
			// The extended header fills 4 to 11 and the TCP header 0 to 3. The length in bytes 2
			// and 3 comes from the array size, so callers put their payload from 12 on.
			setNeciExtendHeader(reqBuf, NCUType, reqType);
	        setTcpHeader(reqBuf, ipMode);
	        // Only -2 is singled out; any other failure code from tcpSent falls through to the
	        // status check.
	        if(mxSock.tcpSent(reqBuf, ackBuf) == -2)
	            throw new SocketTimeoutException();
	        
	        // Callers run checkTcpHeader on the same buffer again and throw IOException on a
	        // non-OK status.
	        if(checkTcpHeader(ackBuf)==1) return true;
	        else return false;	        
		}catch(Exception e) {throw e;}
	}
	
	/**
	 * Sends flag 0x02 in a 6-byte request with mode at 4 and a zero byte at 5. Needs attach and
	 * login, and mode may not exceed 2.
	 */
	public void dsc_SaveAndRestart(byte mode) throws Exception{
		try{
			if(false == isAttach)
				throw new IllegalStateException();

			// The values 0, 1 and 2 are those of MODE_SAVERST, MODE_SAVE and MODE_RST.
			if(mode > 2)
				throw new IllegalArgumentException();
			
			if(false == isLogin)
				throw new LoginException();
			
			byte[] receiveBuff = new byte[4];
			byte[] msg = new byte[6];
			
			setTcpHeader(msg, (byte)0x02);			
			// mode is already a byte, so the cast does not change its value.
			msg[4] = (byte)mode;
			msg[5] = 0;
			
			int sentResult = mxSock.tcpSent(msg, receiveBuff);
			if(-2 == sentResult) //receive timeout
				throw new SocketTimeoutException();
			if(1 != sentResult)
				throw new IOException();
			if (checkTcpHeader(receiveBuff) != 1) throw new IOException();

		}catch(Exception e){throw e;}
	}
	
	/**
	 * Only clears the local flag; nothing is sent to the device. Calling it while logged out
	 * throws LoginException.
	 */
	public void dsc_Logout() throws Exception {
		try{
			if(false == isLogin)
				throw new LoginException();
			
			// After this, every setter throws LoginException until dsc_Login succeeds again.
			isLogin = false;
		}catch(Exception e){throw e;}
	}
	
	/**
	 * Sets the operation listener of the socket layer.
	 * @param listener
	 * @throws Exception
	 */
	public void dsc_LibSetProc(OperationListener listener) throws Exception {
		// Registers the listener with the MxSock layer, the same call the three-argument
		// constructor makes.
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
		// Both values go straight to MxSock. How they are applied to each exchange is up to its
		// udpSent and tcpSent.
		try{
			mxSock.setTimeout(interval);
			mxSock.setRetry(retry);
		}catch(Exception e){throw e;}
	}
	
	/**
	 * @return the search info
	 */
	public SearchInfo getSearchInfo(){
		// Returns the live object, so changes made by the caller affect the MAC and IP used by
		// later requests.
		return searchInfo;
	}
	
	/**
	 * @return the device info
	 */
	public DeviceInfo getDeviceInfo(){
		// Returns the live object, so changing apId or hwId here changes what setUdpHeader writes
		// into later requests.
		return deviceInfo;
	}
    
    /**
     * Builds a DS_INFO from the search and device info.
     * @return the device info
     * @throws Exception
     */
    public DS_INFO dsc_GetDSINFO() throws Exception {
    	// Assembles a DS_INFO locally without talking to the device. Both device addresses are set
    	// to ip1, the MAC is copied from mac1, the IDs come from deviceInfo and flag is 0.
    	try {
    		if(false == isAttach)
				throw new IllegalStateException();
    		
    		DS_INFO info = new DS_INFO();
    		info.MAC = new byte[6];
    		info.flag = 0;

    		// When searchInfo is null, the addresses stay null and the MAC stays six zero bytes.
    		if (searchInfo != null)
    		{
    			info.real_ip_addr = searchInfo.ip1;
    			info.pseudo_ip_addr = searchInfo.ip1;
    			for (int i = 0; i < 6; ++i)
    			{
    				info.MAC[i] = searchInfo.mac1[i];
    			}
    		}

    		if (deviceInfo != null)
    		{
    			info.apid = this.deviceInfo.apId;
    			info.hwid = this.deviceInfo.hwId;
    		}

    		// getLocalHost resolves this machine's own name and may throw UnknownHostException,
    		// which is rethrown.
    		info.host_ip_addr = InetAddress.getLocalHost();

    		return info;    		
    	} catch (Exception e) {throw e;}
    }
    
    /**
     * Opens the UDP socket for IP location reports.
     * @param anyIP
     * @param port
     * @throws Exception
     */
    public void dsc_IPLocationStart(InetAddress anyIP, int port) throws Exception {
    	// Opens a DatagramSocket bound to port (1 to 65535) on all local addresses, for
    	// dsc_IPLocationPoll to read. anyIP is stored in ipLocationIP.
    	try {
    		
    		if (port > 65535 || port < 1)
    			throw new IllegalArgumentException();
    		
    		// Any previous socket is closed first, so calling this twice with the same port does
    		// not hit an already-bound socket.
    		if (ipLocHandle != null) ipLocHandle.close();
    		// No receive timeout is set on the socket here, so dsc_IPLocationPoll blocks until a
    		// datagram arrives.
    		ipLocHandle = new DatagramSocket(port);
    		ipLocationIP = anyIP;    		
    		
    	} catch (Exception e) {throw e;}
    }
    
    /**
     * Closes and forgets the socket; calling it when no socket is open does nothing but reset the
     * fields.
     */
    public void dsc_IPLocationEnd() throws Exception {
    	try {    		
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
    	// Blocks for one datagram of up to 128 bytes. It returns null unless the first 4 bytes
    	// match the expected marker string, then parses the type-length-value fields that follow
    	// into an IPLocationData.
    	IPLocationData resultIPLD = new IPLocationData();
		resultIPLD.mac = new byte[6];
		
    	try 
    	{
    		// Polling without dsc_IPLocationStart is reported as IllegalArgumentException rather
    		// than IllegalStateException.
    		if (ipLocHandle == null) throw new IllegalArgumentException();
    			
    		int from = 0;
    		byte receiveBuf[] = new byte[128];
    		byte tmpBuf[] = new byte[128];
    		int field, value_len;
    		
    		DatagramPacket packet = new DatagramPacket(receiveBuf, receiveBuf.length);
    		ipLocHandle.receive(packet);
    		
    		// The marker check compares the string built from bytes 0 to 3; any other prefix
    		// returns null without parsing.
    		String msg = mxSock.copyByteArrayToStr(tmpBuf, receiveBuf, 0, from, 4);
			if(!msg.equals("MOXA")) return null;
			from += 4;
			// Each field is a type byte, a length byte and then that many value bytes. Example:
			// type 6, length 2, value 0x10 0x00 sets the port, and parsing resumes 4 bytes later.
			do {
				// Masking with 0xff reads type and length as 0 to 255 instead of negative bytes.
				field = (0xff & receiveBuf[from++]);
				value_len = (0xff & receiveBuf[from++]);
				// A length that runs past the 128-byte buffer ends parsing, keeping whatever
				// fields were already decoded.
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
					// At most 6 bytes are copied even if the length byte says more, because the
					// loop also stops at mac.length.
					for (int i = 0; i < value_len && i < resultIPLD.mac.length; ++i)
					{
						resultIPLD.mac[i] = receiveBuf[from + i];
					}
					break;
				case 4:
					resultIPLD.serialNumber = mxSock.byteToInt(receiveBuf, from, value_len);
					break;
				case 5:
					// An address needs 4 bytes from its start, checked separately from the length
					// byte.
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
		// Writes the TCP-side NECI extended header at bytes 4 to 11, after setTcpHeader's 4 bytes.
		// Example: field 0x0101 and value 0x010E give 01 00 00 00 01 01 01 0E.
		tbuf[4] = 1;
		tbuf[5] = 0;
		tbuf[6] = 0;
		tbuf[7] = 0;
		// field and value are each written high byte first; bits above 16 are dropped.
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
		// Writes the 20-byte UDP header: command at 0, zeros at 1 and 2, the total length at 3, AP
		// ID at 8 to 11, hardware ID at 12 and 13 and the MAC at 14 to 19. Bytes 4 to 7 are not
		// touched.
		tbuf[0] = udpCode;
        tbuf[1] = 0;
        tbuf[2] = 0;
        // The length is the whole array, header included. A 22-byte request carries 22 here, and
        // only lengths up to 255 fit the single byte.
        tbuf[3] = (byte)tbuf.length;
        /**
         * copy AP ID
         */
        mxSock.intToByte(deviceInfo.apId, tbuf, 8, 4);
        /**
         * copy Hardware ID
         */
        mxSock.intToByte(deviceInfo.hwId, tbuf, 12, 2);
        
        // mac1 is always 6 bytes, so the MAC ends exactly at byte 19, where payloads start.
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
		// Writes the UDP-side NECI extended header into bytes 20 to 27, after the 20-byte UDP
		// header, in the same layout setNeciExtendHeader uses at 4 to 11.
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
		// The length written is the payload only, total minus 4, high byte first. Example: a
		// 44-byte request gets 0x00 and 0x28 (40), and a 200-byte request gets 0x00 and 0xC4
		// (196).
		int result = 0;
        // A 4-byte request with no payload writes a length of 0.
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
		// Maps the status byte at index 1 of a reply to a DSC_* code. 1 gives DSC_OK, -1 to -5
		// give DSC_FIRM_FORMAT, DSC_FLASH_LEN, DSC_TOUT, DSC_FOPEN_FAIL and DSC_PARAERR, and
		// anything else DSC_FAIL. Example: status 0xFE is -2 and maps to DSC_FLASH_LEN (-7).
		int result = 0;
        // The later comparisons use the signed byte, so 0xFF matches -1; masking in this first
        // test does not change the result for the value 1.
        if ((tbuf[1] & 255) == 1)
        {
            result = DSC_OK;
        }
        else if (tbuf[1] == -1)
        {
            result = DSC_FIRM_FORMAT;
        }
        else if (tbuf[1] == -2)
        {
            result = DSC_FLASH_LEN;
        }
        else if (tbuf[1] == -3)
        {
            result = DSC_TOUT;
        }
        else if (tbuf[1] == -4)
        {
            result = DSC_FOPEN_FAIL;
        }
        else if (tbuf[1] == -5)
        {
            result = DSC_PARAERR;
        }
        else
        {
            result = DSC_FAIL;
        }
        return result;
	}
	
	/**
	 * Hashes src followed by the four bytes of deviceInfo.challenge and returns the 16-byte MD5.
	 * Example: the password abc hashes the seven bytes a, b, c and challenge bytes 0 to 3.
	 */
	private byte[] getMD5(byte[] src){
		byte buf[] = new byte[30];
        byte retVal[] = new byte[16];
        byte challenge[] = new byte[4];
        
        try{
        	// A local copy of the challenge is taken, so only its first four bytes are used.
        	for(int i = 0; i < 4; i++)
            {
                challenge[i] = deviceInfo.challenge[i];
            }
             
        	// source = src followed by the first four bytes of the challenge
        	for (int i = 0; i < src.length; i++)
            {
                buf[i] = src[i];
            }
        	for (int i = 0; i < 4; i++)
            {
                buf[src.length + i] = challenge[i];
            }
        	
         	// ptr is exactly src.length + 4 bytes, so the unused tail of the 30-byte staging
         	// buffer is not hashed.
         	byte ptr[] = new byte[src.length+4];
         	
         	for (int i = 0; i < src.length+4; i++)
            {
                ptr[i] = buf[i];
            }
            
         	// On any exception the catch returns the 16-byte array allocated at the start instead
         	// of a digest.
         	MessageDigest md5 = MessageDigest.getInstance("MD5");
   	 		md5.update(ptr);
   	 		retVal = md5.digest();
   	 		
            return retVal;
        }catch(Exception e){return retVal;}
	}
	
	/**
	 * Returns the 16-byte MD5 of a copy of cha. dsc_SetPassword uses it for both its old-password
	 * and new-password digests; if hashing throws, the 16-byte array allocated at the start is
	 * returned.
	 */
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
