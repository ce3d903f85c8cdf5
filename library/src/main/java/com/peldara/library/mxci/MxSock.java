/*
 * Speaks a small request/reply protocol with devices over UDP port 4800 or TCP port 4900. A
 * request is resent, and after each send the code listens for a window of timeout milliseconds,
 * until a matching reply comes or the total budget of timeout × retry passes. Socket fields are
 * shared state: initTcp or initUdp must run before tcpSent or udpSent, and closeTcp or closeUdp
 * releases them, while both udpSearch overloads open and close their own socket. A search parses
 * each 41-byte reply into a Device and either stores it, skipping repeats, or passes it to a
 * listener.
 */
package com.peldara.library.mxci;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class MxSock {
	public final static int MX_RESULT_OK = 0x00;
	public final static int MX_ENUM_SEARCH = 0x01;
	/**
	 * OR-ed into a request opcode to form its reply opcode, e.g. MX_ENUM_SEARCH 0x01 is answered
	 * with 0x81.
	 */
	public final static int MX_RET_CODE = 0x80;
	
	public final static int MX_OK = 1;
	public final static int MX_FAIL = -1;
	public final static int MX_TOUT = -2;
	
	public final static int MX_UDP_PORT = 4800;
	public final static int MX_TCP_PORT = 4900;
	
	/**
	 * Defaults in milliseconds and resend rounds, restored by the setters whenever they get zero
	 * or less.
	 */
	public final static int MX_TIMEOUT = 1000;
	public final static int MX_RETRYCOUNT = 5;
	
	public final static int MX_MAC_LEN = 6;
	public final static int MX_IP_LEN = 4;
	
	private int timeout = MX_TIMEOUT;
	private int retry = MX_RETRYCOUNT;
   
	private Socket tcpClient = null;
	private OutputStream tcpOutput = null;
	private InputStream tcpInput = null;
	
	private InetAddress udpIP = null;
	private DatagramSocket udpClient = null;
	private DatagramPacket udpSent = null;
	private DatagramPacket udpRecv = null;
	
	/**
	 * Optional callback told MX_ENUM_SEARCH after every receive attempt of a search, answered or
	 * timed out.
	 */
	private OperationListener operationListener = null;
	
	public MxSock() {
		this.timeout = MX_TIMEOUT;
		this.retry = MX_RETRYCOUNT;
		
		this.tcpClient = null;
		this.tcpOutput = null;
		this.tcpInput = null;
		
		this.udpIP = null;
		this.udpClient = null;
		this.udpSent = null;
		this.udpRecv = null;
		
		this.operationListener = null;
	}
	
	public void dsc_LibSetProc(OperationListener operationListener) {
		this.operationListener = operationListener;
	}
	
	/**
	 * The read timeout is fixed at this call, so a later setTimeout doesn't change this socket's
	 * blocking reads.
	 */
	public void initTcp(InetAddress dstIP) throws Exception {
		try {
			this.tcpClient = new Socket(dstIP, MX_TCP_PORT);
			this.tcpClient.setSoTimeout(this.timeout);
			this.tcpOutput = this.tcpClient.getOutputStream();
			this.tcpOutput.flush();
			this.tcpInput = this.tcpClient.getInputStream();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Writes sendBuf, then reads into recvBuf until a read returns data whose first byte equals
	 * sendBuf[0], resending after each window. Each window lasts more than timeout ms, so the
	 * total passes timeout × retry by the end of the retry-th window at the latest: with 1000 ms
	 * and 5, at most five sends before MX_TOUT. The number of bytes read isn't returned.
	 */
	public int tcpSent(byte[] sendBuf, byte[] recvBuf) throws Exception {
		
		int ret = MX_OK;
		try {
			boolean handled = false;
			long totalTS = System.currentTimeMillis();
			long totalTE = System.currentTimeMillis();
			long totalTD = totalTE - totalTS;
			
			int count = 0;
			do {
				
				//Sent the packet 
				this.tcpOutput.write(sendBuf);
				this.tcpOutput.flush();
				
				count++;
				long nTS = System.currentTimeMillis();
				long nTE = System.currentTimeMillis();
				long nTD = nTE - nTS;
				
				do {
					int got = 0;
					try {
						got = this.tcpInput.read(recvBuf);
					} catch (Exception e) {
						// read timed out, keep waiting until the timeout elapses
					}
					totalTE = System.currentTimeMillis();
					totalTD = totalTE - totalTS;
					
					nTE = System.currentTimeMillis();
					nTD = nTE - nTS;

					// Only bytes this read returned count, not what the buffer held before it.
					if ((got > 0) 
							&& ((recvBuf[0] & 0xff) == (sendBuf[0] & 0xff))) {
						handled = true;
						break;
					}
				} while (nTD <= this.timeout);
				
				if (handled) {
					break;
				} else if (totalTD > (this.timeout * this.retry)) {
					ret = MX_TOUT;
					break;
				}
			} while (count <= this.retry);
			
			if (!handled && ret != MX_TOUT) {
				ret = MX_FAIL;
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Needs a prior initTcp; the fields are cleared only after all three closes succeed.
	 */
	public void closeTcp() throws Exception {
		try {
			this.tcpOutput.close();
			this.tcpInput.close();
			this.tcpClient.close();
			
			this.tcpClient = null;
			this.tcpOutput = null;
			this.tcpInput = null;
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Binds a new socket to an ephemeral local port and only stores dstIP; nothing is sent here.
	 */
	public void initUdp(InetAddress dstIP) throws Exception {
		try {
			this.udpClient = new DatagramSocket();
			this.udpClient.setSoTimeout(this.timeout);
			this.udpIP = dstIP;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Same resend and window scheme as tcpSent, but a reply matches when recvBuf[0] equals
	 * sendBuf[0] with MX_RET_CODE set.
	 */
	public int udpSent(byte[] sendBuf, byte[] recvBuf) throws Exception {
		
		int ret = MX_OK;
		try {
			boolean handled = false;
			long totalTS = System.currentTimeMillis();
			long totalTE = System.currentTimeMillis();
			long totalTD = totalTE - totalTS;
			
			int count = 0;
			do {
				this.udpSent = new DatagramPacket(sendBuf, sendBuf.length, this.udpIP, MX_UDP_PORT);
				this.udpClient.send(this.udpSent);
				
				count++;
				long nTS = System.currentTimeMillis();
				long nTE = System.currentTimeMillis();
				long nTD = nTE - nTS;
				do {
					this.udpRecv = new DatagramPacket(recvBuf, recvBuf.length);
					try {
						this.udpClient.receive(this.udpRecv);
					} catch (Exception ex) {
						// receive timed out, keep waiting until the timeout elapses
					}
					
					totalTE = System.currentTimeMillis();
					nTE = System.currentTimeMillis();
					totalTD = totalTE - totalTS;
					nTD = nTE - nTS;
					
					if ((recvBuf.length > 0)
							&& ((recvBuf[0] & 0xff) == ((sendBuf[0] & 0xff) | MX_RET_CODE))) {
						handled = true;
						break;
					}
					
				} while (nTD <= this.timeout);

				if (handled) {
					break;
				} else if (totalTD > (this.timeout * this.retry)) {
					ret = MX_TOUT;
					break;
				}
			} while (count <= this.retry);
			
			if (!handled && ret != MX_TOUT) {
				ret = MX_FAIL;
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Keeps listening through each whole window rather than stopping at the first reply, so every
	 * responder is gathered, and resends the request each round. Devices are stored from index 0
	 * without gaps, up to enumDeviceInfo.length. The socket is closed on both normal and
	 * exceptional exit.
	 */
	public int udpSearch(InetAddress dstIP, Device enumDeviceInfo[]) throws Exception {
		
		int ret = MX_OK;
		try {
			
			// Request: byte 0 is the opcode, byte 1 the result field, bytes 2–3 hold 0 and 8,
			// bytes 4–9 stay zero.
			byte reqBuff[] = new byte[10];
			
			int apid;
			int hwid;
			
			long totalTS = System.currentTimeMillis();
			long totalTE = System.currentTimeMillis();
			
			long nTS = 0, nTE = 0, nTD = 0;
			
			reqBuff[0] = MX_ENUM_SEARCH;
			reqBuff[1] = MX_RESULT_OK;
			reqBuff[2] = 0;
			reqBuff[3] = 8;
			
			int count = 0;
			int index = 0;
			boolean repeated = false;
			
			initUdp(dstIP);
			
			do {
				this.udpSent = new DatagramPacket(reqBuff, reqBuff.length, this.udpIP, MX_UDP_PORT);
				this.udpClient.send(this.udpSent);
				
				count++;
				nTS = System.currentTimeMillis();
				do {
					// A fresh zeroed buffer per receive means a timed-out receive leaves byte 0 at
					// zero, which fails the opcode test below.
					byte respBuff[] = new byte[41];
					this.udpRecv = new DatagramPacket(respBuff, respBuff.length);
					try {
						this.udpClient.receive(this.udpRecv);
					} catch (Exception ex) {
						// receive timed out, keep waiting until the timeout elapses
					}
							
					nTE = System.currentTimeMillis();
					nTD = nTE - nTS;
					
					totalTE = System.currentTimeMillis();
					
					if (this.operationListener != null) {
						this.operationListener.operating(MX_ENUM_SEARCH);
					}
					
					//Check response opcode and result
					if (((respBuff[0] & 0xff) == (reqBuff[0] | MX_RET_CODE)) 
							&& ((respBuff[1] & 0xff) == MX_RESULT_OK)) {
						
						apid = hwid = 0;
						byte macBuff[] = new byte[MX_MAC_LEN];
						byte ipBuff[] = new byte[MX_IP_LEN];
						
						// Reply layout: apid as 4 little-endian bytes at 8, hwid as 2 at 12, MAC
						// at 14–19, IPv4 address at 20–23. E.g. bytes 0x01 0x02 at 12–13 give hwid
						// 0x0201 = 513.
						apid = byteToInt(respBuff, 8, 4);
						hwid = byteToInt(respBuff, 12, 2);
						copyByteArray(macBuff, respBuff, 0, 14, MX_MAC_LEN);
						copyByteArray(ipBuff, respBuff, 0, 20, MX_IP_LEN);
						Device enumDeviceTemp = new Device(InetAddress.getByAddress(ipBuff), macBuff);
						enumDeviceTemp.setDeviceInfo(apid, hwid);
						
						//Check mac and ip repeat
						repeated = false;
						// A reply is a repeat when a stored device has an equal ip1 and identical
						// mac1 bytes, so later rounds don't add the same device twice.
						for (int i = 0; i < enumDeviceInfo.length; i++) {
							if (enumDeviceTemp != null && enumDeviceInfo[i] != null) {
								if (enumDeviceTemp.searchInfo.ip1.equals(enumDeviceInfo[i].searchInfo.ip1)) {
									boolean isSameMac = true;
									for (int j = 0; j < enumDeviceTemp.searchInfo.mac1.length; ++j) {
										if (enumDeviceTemp.searchInfo.mac1[j] != enumDeviceInfo[i].searchInfo.mac1[j]) {
											isSameMac = false;
											break;
										}
									}
									if (isSameMac) {
										repeated = true;
									}
								}
							}
						}
						
						// Once the array is full, new devices are dropped but listening goes on
						// until the budget runs out.
						if (!repeated && index < enumDeviceInfo.length) {
							enumDeviceInfo[index] = new Device(InetAddress.getByAddress(ipBuff), macBuff);
							enumDeviceInfo[index].setDeviceInfo(apid, hwid);
							index++;
						}
					}
				} while (nTD <= this.timeout);

				// Checked only after a full window, so unless an exception escapes, at least one
				// whole window runs.
				if (totalTE - totalTS > (this.timeout * this.retry)) {
					ret = MX_TOUT;
					break;
				}
				
			} while (count <= this.retry);
			
			// Results reach the caller through the array; the code only tells how the loop ended:
			// MX_TOUT when the budget ran out, otherwise MX_FAIL.
			if (ret != MX_TOUT) {
				ret = MX_FAIL;
			}
			
		} catch (Exception e) {
			closeUdp();
			throw e;
		}
		closeUdp();
		return ret;
	}
	
	/**
	 * Same request, timing and parsing as the array overload, but without a repeat check, so a
	 * device answering every round is reported once per round.
	 */
	public int udpSearch(InetAddress dstIP, EnumerationListener enumerationListener) throws Exception {
		
		int ret = MX_OK;
		try {
			
			byte reqBuff[] = new byte[10];
			
			int apid;
			int hwid;
			
			long totalTS = System.currentTimeMillis();
			long totalTE = System.currentTimeMillis();
			
			long nTS = 0, nTE = 0, nTD = 0;
			
			reqBuff[0] = MX_ENUM_SEARCH;
			reqBuff[1] = MX_RESULT_OK;
			reqBuff[2] = 0;
			reqBuff[3] = 8;
			
			int count = 0, index = 0;
			
			initUdp(dstIP);
			
			do {
				this.udpSent = new DatagramPacket(reqBuff, reqBuff.length, this.udpIP, MX_UDP_PORT);
				this.udpClient.send(this.udpSent);
				
				count++;
				nTS = System.currentTimeMillis();
				do {
					byte respBuff[] = new byte[41];
					this.udpRecv = new DatagramPacket(respBuff, respBuff.length);
					try {
						this.udpClient.receive(this.udpRecv);
					} catch (Exception ex) {
						// receive timed out, keep waiting until the timeout elapses
					}
					
					nTE = System.currentTimeMillis();
					nTD = nTE - nTS;
					
					totalTE = System.currentTimeMillis();
					
					if (this.operationListener != null) {
						this.operationListener.operating(MX_ENUM_SEARCH);
					}
					
					//Check response opcode and result
					if (((respBuff[0] & 0xff) == (reqBuff[0] | MX_RET_CODE)) 
							&& ((respBuff[1] & 0xff) == MX_RESULT_OK)) {
						
						apid = hwid = 0;
						byte macBuff[] = new byte[MX_MAC_LEN];
						byte ipBuff[] = new byte[MX_IP_LEN];
						
						apid = byteToInt(respBuff, 8, 4);
						hwid = byteToInt(respBuff, 12, 2);
						copyByteArray(macBuff, respBuff, 0, 14, MX_MAC_LEN);
						copyByteArray(ipBuff, respBuff, 0, 20, MX_IP_LEN);
						Device enumDeviceTemp = new Device(InetAddress.getByAddress(ipBuff), macBuff);
						enumDeviceTemp.setDeviceInfo(apid, hwid);
						
						enumerationListener.enumerated(enumDeviceTemp);
					}
				} while (nTD <= this.timeout);

				if (totalTE - totalTS > (this.timeout * this.retry)) {
					ret = MX_TOUT;
					break;
				}
				
			} while (count <= this.retry);
			
			if (ret != MX_TOUT) {
				ret = MX_FAIL;
			}
			
		} catch (Exception e) {
			closeUdp();
			throw e;
		}
		
		closeUdp();
		return ret;
	}
	
	/**
	 * Skips close when no socket is open, then clears all UDP fields so a later initUdp starts
	 * fresh.
	 */
	public void closeUdp() throws Exception {
		try {
			if (this.udpClient != null) {
				this.udpClient.close();
			}
			this.udpIP = null;
			this.udpClient = null;
			this.udpSent = null;
			this.udpRecv = null;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Applies to sockets opened later and to the window length of later calls.
	 */
	public void setTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		} else {
			this.timeout = MX_TIMEOUT;
		}
	}
	
	public int getTimeout() {
		return this.timeout;
	}
	
	/**
	 * Sets both the resend limit and, multiplied by timeout, the total time budget.
	 */
	public void setRetry(int retry) {
		if (retry > 0) {
			this.retry = retry;
		} else {
			this.retry = MX_RETRYCOUNT;
		}
	}
	
	public int getRetry() {
		return this.retry;
	}
	
	/**
	 * Little-endian: the byte at offset is least significant, e.g. 0x12 0x34 gives 0x3412. With
	 * length 4, a top byte of 0x80 or more gives a negative int.
	 */
	public int byteToInt(byte[] bBuf, int offset, int length) {
		int nRet = 0;
		for (int i = 0; i < length; ++i) {
			nRet += (bBuf[offset+i] & 0xff) << (8 * i);
		}
		return nRet;
	}
	
	/**
	 * Big-endian: 0x12 0x34 gives 0x1234.
	 */
	public int byteToIntInOrder(byte[] bBuf, int offset, int length) {
		int nRet = 0;
		for (int i = 0; i < length; ++i) {
			nRet += (bBuf[offset+i] & 0xff) << (8 * (length-1-i));
		}
		return nRet;
	}
	
	/**
	 * Inverse of byteToInt: 0x1234 with length 2 writes 0x34 then 0x12; bytes of nSource past
	 * length are dropped.
	 */
	public void intToByte(int nSource, byte[] byteBuf, int offset, int length) {
		for (int i = 0; i < length; ++i) {
			byteBuf[offset+i] = (byte)((nSource >> (8 * i)) & 0xff);
		}
	}
	
	/**
	 * Inverse of byteToIntInOrder: 0x1234 with length 2 writes 0x12 then 0x34.
	 */
	public void intToByteInOrder(int nSource, byte[] byteBuf, int offset, int length) {
		for (int i = 0; i < length; ++i) {
			byteBuf[offset+i] = (byte)((nSource >> (8 * (length-1-i))) & 0xff);
		}
	}
	
	public void copyByteArray(byte[] toBuf, byte[] fromBuf, int toOffset, int fromOffset, int length) {
    	for (int i = 0; i < length; ++i) {
    		toBuf[toOffset+i] = fromBuf[fromOffset+i];
    	}
    }
    
    /**
     * Writes the fromBuf range into toBuf in reverse, so source bytes 1, 2, 3 land as 3, 2, 1.
     */
    public void copyByteArrayReverse(byte[] toBuf, byte[] fromBuf, int toOffset, int fromOffset, int length) {
    	for (int i = 0; i < length; ++i) {
    		toBuf[toOffset+i] = fromBuf[fromOffset+(length-1-i)];
    	}
    }
	
	public void clearArray(byte[] arr) {
		for (int i = 0; i < arr.length; ++i)
			arr[i] = 0x00;
	}
	
	/**
	 * Clears all of toBuf, then copies fromBuf until the first zero byte or until length bytes.
	 * Those bytes are returned as a String in the platform default charset. toBuf must hold at
	 * least toOffset + length bytes.
	 */
	public String copyByteArrayToStr(byte[] toBuf, byte[] fromBuf, int toOffset, int fromOffset, int length) {
		clearArray(toBuf);
		int index = 0;
		
    	for (int i = 0; i < length; ++i) {
    		if (fromBuf[fromOffset+i] != 0x00) {
    			toBuf[toOffset+i] = fromBuf[fromOffset+i];
    			index++;
    		} else {
    			break;
    		}
    	}
    	
    	// index counts bytes copied before the first zero, e.g. 'A','B',0,'C' with length 4 gives
    	// a 2-byte array and "AB".
    	byte[] temp = new byte[index];
    	for (int i = 0; i < temp.length; ++i) {
    		temp[i] = toBuf[toOffset+i];
    	}
    	return new String(temp);
    }
	
}
