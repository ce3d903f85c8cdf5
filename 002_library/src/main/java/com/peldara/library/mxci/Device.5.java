package com.peldara.library.mxci;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class Device
{
    public DeviceInfo deviceInfo = null;

    private MxSock mxSock = null;
    private boolean isAttach = false;
    private boolean isLogin = false;

    public class DiscInfoNE
    {
        public byte mode;
        public byte eotChar;
        public int inactivityTime;
    }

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
            discInfo.mode = response[32];
            discInfo.eotChar = response[33];
            discInfo.inactivityTime = mxSock.byteToIntInOrder(response, 34, 2);

            return discInfo;
        }
        catch(Exception e){
            throw e;
        }
    }

    public class PassivePWInfoNE
    {
        public boolean enable;
    }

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

    public class PackingInfoNE
    {
        public byte flag;
        public byte ch1;
        public byte ch2;
        public int tout;
        public int dlen;
    }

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

    public class TCPCommonInfoNE
    {
        public int tcpAliveChk;
        public boolean ignoreJammedIp;
        public byte role;
    }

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

    public class TCPClientInfoNE
    {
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
        public int connMode;
        public int retryTimeout;
        public byte startCh;
        public boolean response;
    }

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
            tcpClient.dstServer1 = mxSock.copyByteArrayToStr(name, response, 0, 32, 40);
            tcpClient.dstServer2 = mxSock.copyByteArrayToStr(name, response, 0, 72, 40);
            tcpClient.dstServer3 = mxSock.copyByteArrayToStr(name, response, 0, 112, 40);
            tcpClient.dstServer4 = mxSock.copyByteArrayToStr(name, response, 0, 152, 40);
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
        public int dstPort1;
        public int dstPort2;
        public int dstPort3;
        public int dstPort4;
        public int listenPort;
        public byte serialFormat;
    }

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

            request[28] = (byte)port;

            if(!getNeciHeader((byte)0x57, 0x0101, 0x0114, request, response)){
                return -1;
            }

            return mxSock.byteToIntInOrder(response, 32, 2);
        } catch(Exception e) {
            throw e;
        }
    }

    public boolean getNeciHeader(byte type, int group, int command, byte[] request, byte[] response) throws Exception
    {
        if(!isAttach){
            return false;
        }

        try{
            getNeciExtendHeader(request, group, command);
            setUdpHeader(request, type);

            int result = mxSock.udpSent(request, response);

            // -2: socket timeout
            if(result == -2){
                throw new SocketTimeoutException();
            }

            // 1: reply received
            if(result == 1){
                return true;
            }
            return false;
        } catch(Exception e){
            throw e;
        }
    }

    private byte[] getChallengeId() throws Exception
    {
        if(!isAttach){
            return null;
        }

        try{
            byte[] request = new byte[4];
            byte[] response = new byte[8];

            setTcpHeader(request, (byte)0);

            int result = mxSock.tcpSent(request, response);

            // -2: socket timeout
            if(result == -2){
                throw new SocketTimeoutException();
            }

            for(int i = 0; i < 4; i++){
                deviceInfo.challenge[i] = response[4 + i];
            }
        } catch(Exception e){
            throw e;
        }

        return deviceInfo.challenge;
    }

    public void dsc_Login(String pass) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(pass == null){
                throw new java.lang.IllegalArgumentException();
            }

            isLogin = false;

            getChallengeId();

            byte[] request = new byte[20];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x01);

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

            if (checkTcpHeader(response) != 1){
                throw new FailedLoginException();
            }

            isLogin = true;

            if(deviceInfo != null){
                deviceInfo.tmp_pass = pass;
            }

        } catch(Exception e){
            isLogin = false;
            throw e;
        }
    }

    public void dsc_SetName(String devicename) throws Exception
    {
        try{
            if(!isAttach){
                throw new java.lang.IllegalStateException();
            }

            if(devicename.length() >= 40){
                throw new java.lang.IllegalArgumentException();
            }

            if(!isLogin){
                throw new LoginException();
            }

            byte[] request = new byte[44];
            byte[] response = new byte[4];
            int flag = 1;

            setTcpHeader(request, (byte)0x10);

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

            checkTcpHeader(response);
        } catch(Exception e){
            throw e;
        }
    }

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

            SecureRandom random = new SecureRandom();
            for(int i = 0; i < salt.length; i++){
                salt[i] = (byte)random.nextInt(127);
            }

            // MD5 of the current password followed by the salt
            byte[] oldPwdSalt = new byte[tmpPassword.length() + 4];

            for(int i = 0; i < tmpPassword.length(); i++){
                oldPwdSalt[i] = tmpPassword.getBytes()[i];
            }

            for(int i = tmpPassword.length(); i < (tmpPassword.length() + 4); i++){
                oldPwdSalt[i] = salt[i - tmpPassword.length()];
            }

            tmpPwd = MD5Cal(oldPwdSalt);

            for(int i = 0; i < tmpPwd.length; i++){
                if(i < devicepass.length()){
                    tmpPwd[i] ^= devicepass.getBytes()[i];
                }
            }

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

            checkTcpHeader(response);
        } catch(Exception e){
            throw e;
        }
    }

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

            checkTcpHeader(response);
        } catch(Exception e){
            throw e;
        }
    }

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

            checkTcpHeader(response);
        } catch(Exception e){
            throw e;
        }
    }

    // only addrType 0xFF is accepted
    public void dsc_SetIP(int addrType, InetAddress newDeviceIp) throws Exception
    {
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

            checkTcpHeader(response);
        } catch(Exception e){
                throw e;
        }
    }
}
