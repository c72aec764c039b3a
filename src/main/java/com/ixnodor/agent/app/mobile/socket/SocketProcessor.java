package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SocketProcessor {

    /**
     * Lookup duration in milliseconds per "hostName_hostAddress" key; wrapped as synchronized
     * because any thread creating sockets may write it.
     */
    public static Map<String, Float> DNSMap = Collections.synchronizedMap(new HashMap<String, Float>());

    /**
     * Wall-clock millisecond start of the most recent instrumented connect, read back as the
     * record's start time when that connect fails.
     */
    public static long startCreateTime = 0;

    /**
     * InetAddress.getAllByName throws rather than returning an empty array, so index 0 below
     * always exists; only the first address's key receives the timing.
     */
    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return InetAddress.getAllByName(host);
        }

        long start = System.nanoTime();
        InetAddress[] iaddr = InetAddress.getAllByName(host);
        long end = System.nanoTime();

        DNSMap.put(getKey(iaddr[0]),SocketUtil.countDurationNanoToMilli(start,end));
        return iaddr;
    }


    /**
     * No name-service lookup happens for a raw byte address, so the stored duration covers only
     * building the object.
     */
    public static InetAddress getByAddress(byte[] ipAddress) throws UnknownHostException {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return InetAddress.getByAddress(ipAddress);
        }

        long start = System.nanoTime();
        InetAddress iaddr = InetAddress.getByAddress(ipAddress);
        long end = System.nanoTime();

        DNSMap.put(getKey(iaddr),SocketUtil.countDurationNanoToMilli(start,end));
        return iaddr;
    }

    public static InetAddress getByAddress(String hostName, byte[] ipAddress) throws UnknownHostException {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return InetAddress.getByAddress(hostName, ipAddress);
        }

        long start = System.nanoTime();
        InetAddress iaddr = InetAddress.getByAddress(hostName, ipAddress);
        long end = System.nanoTime();

        DNSMap.put(getKey(iaddr),SocketUtil.countDurationNanoToMilli(start,end));
        return iaddr;
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return InetAddress.getByName(host);
        }

        long start = System.nanoTime();
        InetAddress iaddr = InetAddress.getByName(host);
        long end = System.nanoTime();

        DNSMap.put(getKey(iaddr),SocketUtil.countDurationNanoToMilli(start,end));
        return iaddr;
    }

    /**
     * An unresolved InetSocketAddress has a null getAddress(), so getKey falls into its catch and
     * the timing is stored under "-".
     */
    public static InetSocketAddress createUnresolved(String host, int port) {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return InetSocketAddress.createUnresolved(host, port);
        }

        long start = System.nanoTime();
        InetSocketAddress isa = InetSocketAddress.createUnresolved(host, port);
        long end = System.nanoTime();

        DNSMap.put(getKey(isa.getAddress()),SocketUtil.countDurationNanoToMilli(start,end));
        return isa;
    }

    /**
     * The constructor attempts resolution; if that fails the address is null and the duration
     * lands under "-", as with createUnresolved.
     */
    public static InetSocketAddress InetSocketAddress(String host, int port) {
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new InetSocketAddress(host, port);
        }

        long start = System.nanoTime();
        InetSocketAddress isa = new InetSocketAddress(host,port);
        long end = System.nanoTime();

        DNSMap.put(getKey(isa.getAddress()),SocketUtil.countDurationNanoToMilli(start,end));
        return isa;
    }

    /**
     * getHostName can do a reverse lookup when the address has no cached name; that happens after
     * the timer stops, so it is not counted. Any exception, including a null address, yields "-".
     */
    public static String getKey(InetAddress iaddr){
        try {
            return iaddr.getHostName()+"_"+iaddr.getHostAddress();
        }catch (Exception e){
            return "-";
        }

    }


    /**
     * Returns an unconnected socket, so no connect timing or failure record is produced here.
     */
    public static Socket Socket(){
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket();
        }

        // 数据采集处理逻辑
        Socket socket = new IxnodorSocket();
        return socket;
    }

    public static Socket Socket(Proxy proxy){
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(proxy);
        }

        // 数据采集处理逻辑
        Socket socket = new IxnodorSocket(proxy);
        return socket;
    }

    /**
     * No collection check: this overload always builds an IxnodorSocket.
     */
    public static Socket Socket(SocketImpl impl) throws SocketException {
        Socket socket = new IxnodorSocket(impl);
        return socket;
    }

    public static Socket Socket(String dstName, int dstPort) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(dstName,dstPort);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        // start is taken before getDnsTime, so the failure's connect duration includes the
        // pre-resolve as well as the constructor's own connect attempt.
        long start = System.nanoTime();
        // Resolves dstName separately to measure DNS time and fill DNSMap; a failed lookup still
        // returns the elapsed time rather than throwing.
        float duration = getDnsTime(dstName);
        try {
            IxnodorSocket socket = new IxnodorSocket(dstName, dstPort);
            return socket;
        }catch (java.net.UnknownHostException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            // Only failures produce a record from this method; a successful socket is returned as
            // is, and anything further is left to IxnodorSocket.
            socketConnectException(e,dstName,dstPort,dur,duration,startCreateTime);
            throw e;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            socketConnectException(e,dstName,dstPort,dur,duration,startCreateTime);
            // 抛出异常
            throw e;
        }
    }

    /**
     * Same flow as the two-argument name overload, with the local bind address and port passed
     * through.
     */
    public static Socket Socket(String dstName, int dstPort, InetAddress localAddress, int localPort) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(dstName,dstPort,localAddress,localPort);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        float duration = getDnsTime(dstName);
        try {
            IxnodorSocket socket = new IxnodorSocket(dstName, dstPort, localAddress, localPort);
            return socket;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            socketConnectException(e,dstName,dstPort,dur,duration,startCreateTime);
            // 抛出异常
            throw e;
        }
    }

    /**
     * Same timing and failure recording as the other name-based overloads, with the streaming flag
     * passed to the socket.
     */
    public static Socket Socket(String hostName, int port, boolean streaming) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(hostName,port,streaming);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        float duration = getDnsTime(hostName);
        try {
            IxnodorSocket socket = new IxnodorSocket(hostName, port, streaming);
            return socket;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            socketConnectException(e,hostName,port,dur,duration,startCreateTime);
            // 抛出异常
            throw e;
        }
    }

    /**
     * No name to resolve here, so DNS time is not measured; it is looked up from DNSMap only on
     * failure.
     */
    public static Socket Socket(InetAddress dstAddress, int dstPort) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(dstAddress,dstPort);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            IxnodorSocket socket = new IxnodorSocket(dstAddress, dstPort);
            return socket;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            // Uses whatever an earlier address factory call stored under this address's key; 0 if
            // nothing was recorded.
            float dnsdur = SocketProcessor.getDuration(SocketProcessor.getKey(dstAddress));
            // The record's server IP is the numeric address, since no host name was given.
            socketConnectException(e,dstAddress.getHostAddress(),dstPort,dur,dnsdur,startCreateTime);
            // 抛出异常
            throw e;
        }
    }

    public static Socket Socket(InetAddress dstAddress, int dstPort, InetAddress localAddress, int localPort) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(dstAddress,dstPort,localAddress,localPort);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            IxnodorSocket socket = new IxnodorSocket(dstAddress, dstPort, localAddress, localPort);
            return socket;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            float dnsdur = SocketProcessor.getDuration(SocketProcessor.getKey(dstAddress));
            socketConnectException(e,dstAddress.getHostAddress(),dstPort,dur,dnsdur,startCreateTime);
            // 抛出异常
            throw e;
        }
    }

    public static Socket Socket(InetAddress addr, int port, boolean streaming) throws IOException {
        // 检测是否开启数据采集
        if(!ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            return new Socket(addr,port,streaming);
        }

        // 数据采集处理逻辑
        startCreateTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            IxnodorSocket socket = new IxnodorSocket(addr, port, streaming);
            return socket;
        }catch (IOException e){
            long end = System.nanoTime();
            float dur = SocketUtil.countDurationNanoToMilli(start,end);
            float dnsdur = SocketProcessor.getDuration(SocketProcessor.getKey(addr));
            socketConnectException(e,addr.getHostAddress(),port,dur,dnsdur,startCreateTime);
            // 抛出异常
            throw e;

        }
    }

    /**
     * Returns elapsed milliseconds whether or not resolution succeeds, but writes to DNSMap only
     * on success. For example, a lookup taking 3,400,000 ns returns 3.4.
     */
    private static float getDnsTime(String dstName){
        long dnsstart = System.nanoTime();
        try {
            InetAddress address = InetAddress.getByName(dstName);
            long dnsend = System.nanoTime();

            // Both the stored and returned values come from the same two timestamps, so they are
            // equal.
            SocketProcessor.DNSMap.put(SocketProcessor.getKey(address), SocketUtil.countDurationNanoToMilli(dnsstart, dnsend));
            return SocketUtil.countDurationNanoToMilli(dnsstart, dnsend);
        }catch (UnknownHostException e){
            long end = System.nanoTime();
            return SocketUtil.countDurationNanoToMilli(dnsstart, end);
        }catch (Exception e){
            long end = System.nanoTime();
            return SocketUtil.countDurationNanoToMilli(dnsstart, end);
        }
    }

    /**
     * The bean gets the measured dnsdur and, as its start, the startCreateTime taken before the
     * connect attempt.
     */
    public static void socketConnectException(Exception ex,String sip,int sport,float dur,float dnsdur,long startCreateTime){
        try {
            // Checked again because the address-based overloads' callers are not the only path
            // here; when collection is off nothing is built.
            if(ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
                MSocketBean mse = new MSocketBean();
                mse.setSockID(StringUtil.getUniqueID());
                // Class, method and client fields have no value on this path and are set to empty
                // or zero placeholders.
                mse.setClassName("");
                mse.setMethodName("");
                mse.setClientIP("");
                mse.setClientPort(0);
                mse.setServerIP(sip);
                mse.setServerPort(sport);
                mse.setStartConnectTimeMilli(startCreateTime);
                // Every record built here uses status "1".
                mse.setSocketStatus("1");
                mse.setmDNSTimeMilli(dnsdur);
                mse.setmConnectDurationTimeMilli(dur);
                // Placeholder error code and info; socketErrorEnum overwrites both from ex just
                // below.
                mse.setErrorCode(0);
                mse.setExceptionInfo("");
                SocketUtil.socketErrorEnum(mse, ex);
                DataManager.insert(mse);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a key never recorded, for example an address whose lookup did not go through
     * this class.
     */
    public static float getDuration(String id){
        float duration = 0;
        if(SocketProcessor.DNSMap.get(id) != null){
            duration = SocketProcessor.DNSMap.get(id);
        }
        return duration;
    }
}
