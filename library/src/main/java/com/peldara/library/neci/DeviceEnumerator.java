/*
 * Wraps an mxci DeviceEnumerator that the constructor creates and forwards each search and option
 * call to it, rethrowing any exception unchanged. The listener-based searches pass the listener
 * through. The array-returning searches convert each mxci result into a neci Device through
 * copyFitDevice.
 */
package com.peldara.library.neci;

import java.net.InetAddress;

public class DeviceEnumerator {

	/**
	 * Set once by the constructor; every public method delegates through this instance.
	 */
	private com.peldara.library.mxci.DeviceEnumerator device_enumerator = null;

	public final static int MIINEPORTE2   = 0x71A1;
	public final static int MIINEPORTE2_H = 0x71A2;
	public final static int MAX_DS_SIZE   = 128;

	public class HEADER {
		public byte  opcode;
		public byte  result;
		public short length;
		public int   id;
	}

	public class RETHEADER {
		public int   apid;
		public short hwid;
		public byte[]  mac;
	}

	public class DSDATA {
		public int   apid;
		public short hwid;
		public byte[]  mac;		
	}

	public class EnumSearch {
		public HEADER  header;
		public DSDATA  DSDATA;
	}

	public class RespEnumSearch {
		public HEADER    header;
		public RETHEADER RETHEADER;
		public byte[]    ip1;
		public byte[]    mac1;
		public byte[]    ip2;
		public byte[]    mac2;
	}

	public DeviceEnumerator() throws Exception{
		device_enumerator = new com.peldara.library.mxci.DeviceEnumerator();
	}

	public void dsc_EnumSearch(EnumerationListener listener) throws Exception {
		try {
			device_enumerator.dsc_EnumSearch((com.peldara.library.mxci.EnumerationListener)listener);
		} catch ( Exception e ) {
			throw e;
		}
		return;
	}

	public void dsc_EnumSearch(InetAddress addr, EnumerationListener listener) throws Exception {
		try {
			device_enumerator.dsc_EnumSearch(addr, (com.peldara.library.mxci.EnumerationListener)listener);
		} catch ( Exception e ) {
			throw e;
		}
		return;
	}

	/**
	 * Runs the delegate's search with no address and converts its result array before returning
	 * it.
	 */
	public Device[] dsc_EnumSearch() throws Exception {
		com.peldara.library.mxci.Device[] mxci_devices = null;
		try {
			mxci_devices = device_enumerator.dsc_EnumSearch();
		} catch ( Exception e ) {
			throw e;
		}

		return copyFitDevice(mxci_devices);
	}

	/**
	 * Passes addr to the delegate's search; the result goes through the same conversion as the
	 * no-argument search.
	 */
	public Device[] dsc_EnumSearch(InetAddress addr) throws Exception {
		com.peldara.library.mxci.Device[] mxci_devices = null;
		try {
			mxci_devices = device_enumerator.dsc_EnumSearch(addr);
		} catch ( Exception e ) {
			throw e;
		}

		return copyFitDevice(mxci_devices);
	}

	/**
	 * Both values are forwarded unchanged; this wrapper does no range check.
	 */
	public void dsc_SetSearchOpt(int timeout, int retryCount) throws Exception {
		try {
			device_enumerator.dsc_SetSearchOpt(timeout, retryCount);
		} catch (Exception e) {
			throw e;
		}
		return ;
	}

	/**
	 * Builds one Device per element, in the same order. Each Device takes ip1 and mac1 from the
	 * element's search info, then apId and hwId from its device info. An empty input gives an
	 * empty array.
	 */
	private Device[] copyFitDevice( com.peldara.library.mxci.Device[] mxci_devices){

		Device[] devices= new Device[mxci_devices.length];

		for (int i = 0; i < devices.length; ++i) {
			devices[i] = new Device(
					mxci_devices[i].getSearchInfo().ip1,
					mxci_devices[i].getSearchInfo().mac1);
			devices[i].setDeviceInfo(mxci_devices[i].getDeviceInfo().apId, 
					mxci_devices[i].getDeviceInfo().hwId);
		}

		return devices;
	}
}
