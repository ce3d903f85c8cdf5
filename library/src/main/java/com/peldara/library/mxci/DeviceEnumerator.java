package com.peldara.library.mxci;

import java.net.InetAddress;

public class DeviceEnumerator {

	public class HEADER {
		public byte opcode;
		public byte result;
		public short length; 
		public int id;
	}
	
	public class RETHEADER {
		public int apid;
		public short hwid;
		public byte[] mac; /*6*/
	}
	
	public class DSDATA {
		public int apid;
		public short hwid;
		public byte[] mac; /*6*/
	}
	
	public class EnumSearch {
		public HEADER header;
		public DSDATA DSDATA;
	}
	
	public class RespEnumSearch {
		public HEADER header;
		public RETHEADER RETHEADER;
		public byte[] ip1; /*4*/
		public byte[] mac1; /*6*/
		public byte[] ip2; /*4*/
		public byte[] mac2; /*6*/
		
	}
	
	/**
	 * Capacity of the array each search fills; MxSock drops new devices once it is full.
	 */
	public final static int MAX_DS_SIZE = 128;
	
	public final static int MIINEPORTE2 = 29089; /* 0x71a1 */
	public final static int MIINEPORTE2_H = 29090; /* 0x71a2 */
	
	private MxSock mx_sock = null;
	
	public DeviceEnumerator() {
		mx_sock = new MxSock();
	}
	
	public Device[] dsc_EnumSearch() throws Exception {
		
		// MxSock fills slots from index 0 upward, leaving the unused tail null for copyFitDevice
		// to cut off.
		Device enumDeviceInfo[] = new Device[MAX_DS_SIZE];
		for(int i=0; i<MAX_DS_SIZE; i++) {
			enumDeviceInfo[i] = null;
		}
		try {
			mx_sock.udpSearch(InetAddress.getByName("255.255.255.255"), enumDeviceInfo);
		} catch (Exception e) {
			throw e;
		}
		return copyFitDevice(enumDeviceInfo);
	}
	
	public Device[] dsc_EnumSearch(InetAddress destIP) throws Exception {
		
		if (destIP == null) {
			throw new IllegalArgumentException();
		}
		
		Device enumDeviceInfo[] = new Device[MAX_DS_SIZE];
		for(int i=0; i<MAX_DS_SIZE; i++) {
			enumDeviceInfo[i] = null;
		}
		try {
			mx_sock.udpSearch(destIP, enumDeviceInfo);
		} catch (Exception e) {
			throw e;
		}
		return copyFitDevice(enumDeviceInfo);
	}
	
	public void dsc_EnumSearch(EnumerationListener enumerationListener) throws Exception {
		
		if (enumerationListener == null) {
			throw new IllegalArgumentException();
		}
		
		try {
			mx_sock.udpSearch(InetAddress.getByName("255.255.255.255"), enumerationListener);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public void dsc_EnumSearch(InetAddress destIP, EnumerationListener enumerationListener) throws Exception {
		
		if (destIP == null || enumerationListener == null) {
			throw new IllegalArgumentException();
		}
		
		try {
			mx_sock.udpSearch(destIP, enumerationListener);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Zero or negative values make MxSock fall back to 1000 ms and 5 retries. A search ends after
	 * the first listen window that pushes elapsed time past timeout × retry, e.g. about 6 s for
	 * 2000 and 3.
	 */
	public void dsc_SetSearchOpt(int timeout, int retryCount) throws Exception {
		
		try {
			mx_sock.setTimeout(timeout);
			mx_sock.setRetry(retryCount);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Counts non-null slots and copies that many leading entries, relying on udpSearch leaving no
	 * gaps; no replies give an empty array.
	 */
	private Device[] copyFitDevice(Device[] device) {
		
		int count = 0;
		Device []deviceInfo = null;
		
		for (int i = 0; i < MAX_DS_SIZE; ++i) {
			if (device[i] != null) {
				count++;
			}
		}
		
		deviceInfo = new Device[count];
		for(int i=0; i<count; i++) {
			deviceInfo[i] = device[i];
		}
		return deviceInfo;
	}
}
