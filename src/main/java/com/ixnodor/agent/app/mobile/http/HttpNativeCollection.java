package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MHttpNative;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpNativeCollection extends Thread {

    public static final int PORT = 26790;

    /**
     * Shared by all instances and pool threads; every add, update and removal in this class
     * happens while holding httpNativeLock.
     */
    public static List<MHttpNative> mHttpNative = new ArrayList<>();

    /**
     * At most eight connections are parsed at once; further sockets wait in the pool's queue while
     * the accept loop keeps running.
     */
    public static ExecutorService fixedNativeThreadPool = Executors.newFixedThreadPool(8);
    public static Object httpNativeLock = new Object();

    /**
     * Hosts whose requests filterDomain discards before they are stored.
     */
    public static List<String> domainFilter;
    public byte len[] = new byte[1024];

    static {
        domainFilter = new ArrayList<>();
        domainFilter.add("portal.agentvendor.example");
        domainFilter.add("data.agentvendor.example");
        domainFilter.add("data-local.agentvendor.example");
        domainFilter.add("data-qa.agentvendor.example");
    }

    public void run() {
        initSocketServer();
    }

    public void initSocketServer() {
        CLog.i("start initSocketServer");
        Arrays.fill(len, (byte) 32);
        try {
            // Binding to the loopback address with a backlog of 1 means only local clients can
            // connect and few pending connections queue. The loop runs until accept throws, and
            // this method does not retry, so that ends the listener.
            ServerSocket ss = new ServerSocket(PORT, 1, InetAddress.getByName("127.0.0.1"));
            while (true) {
                Socket s = ss.accept();
                if (s == null) {
                    CLog.d("socket is null now.");
                    break;
                }
                CLog.i("Socket client ip : [%s]", s.getInetAddress().getHostAddress());
                CLog.i("Socket client name : [%s]", s.getInetAddress().getHostName());
                // Returns at once because parsing runs on a pool thread, so a slow client does not
                // hold up accept.
                startSocket(s);
            }
        } catch (IOException e) {
            CLog.e("initSocketServer Exception : ", e);
        } catch (Error error) {
            CLog.e("initSocketServer Error : ", error);
        }
    }

    public void startSocket(final Socket s) {
        try {
            Runnable r = new Runnable() {
                public void run() {
                    // Each connection reads into a buffer of its own, so clients served at the same
                    // time do not mix their records.
                    byte len[] = new byte[1024];
                    try {
                        InputStream inputStream = s.getInputStream();
                        StringBuffer sBuffer = new StringBuffer();
                        int count = inputStream.read(len);
                        // The loop reads until read returns -1 at end of stream, so a client must
                        // close or shut down its output before its record is processed. Each chunk
                        // is trimmed before it is appended.
                        while (count > 0) {
                            sBuffer.append(new String(len, 0, count).trim());
                            Arrays.fill(len, (byte) 32);
                            count = inputStream.read(len);
                        }
                        // Blank input is skipped; the finally block still closes the socket.
                        if (!sBuffer.toString().trim().equals("")) {
                            String str = sBuffer.toString().trim();
                            addOrUpdateHttpNative(str);
                        }
                    } catch (IOException e) {
                        CLog.e("startSocket Exception : ", e);
                    } finally {
                        try {
                            s.close();
                        } catch (IOException e) {
                            CLog.d("socket close error : ", e);
                        }
                    }
                }
            };
            fixedNativeThreadPool.execute(r);
        } catch (Exception e) {
        } catch (Error e2) {
        }
    }

    public void addOrUpdateHttpNative(String str) {
        if (str == null || str.equals("")) {
            return;
        }
        // A record with no separator yields one field and is dropped; for "NET||1||..." arr[0] is
        // "NET".
        String[] arr = str.split("\\|\\|");
        if (arr == null || arr.length <= 1) {
            return;
        }
        if (arr[0].toString().equals("NET")) {
            handleNETData(arr);
        } else if (arr[0].toString().equals("SSL")) {
            // SSL records are currently ignored
        }
    }

    public void handleNETData(String[] arr) {
        // Indexes 1 to 14 are read below, so a record with fewer than 15 fields is dropped.
        if (arr.length < 15) {
            return ;
        }
        try {
            MHttpNative mhn = new MHttpNative();
            // Only flag 1 makes fields 11 to 13 be read as SSL timing; with any other value those
            // fields are still required by the length check but are ignored.
            int flag = Integer.parseInt(arr[1].toString());
            mhn.setUrl(arr[2].toString());
            String url = mhn.getUrl();

            // Filtered URLs return before any later field is parsed.
            if (filterDomain(url)) {
                return ;
            }

            mhn.setIp(arr[3].toString());
            mhn.setFd(Integer.parseInt( arr[4].toString()));

            long dnsSTime = Long.parseLong(arr[5].toString());
            long dnsSMecr = Long.parseLong(arr[6].toString());
            // Each start time is built as first*1000 + second/1000 in long arithmetic; 5 and
            // 250000 give 5000 + 250 = 5250, and integer division means 999 in the second field
            // adds nothing.
            mhn.setDnsStartTime(dnsSTime*1000 + dnsSMecr/1000);
            mhn.setDnsdur(Float.parseFloat(arr[7].toString()));

            long tcpSTime = Long.parseLong(arr[8].toString());
            long tcpSMecr = Long.parseLong(arr[9].toString());
            mhn.setTcpStartTime(tcpSTime*1000 + tcpSMecr/1000);
            mhn.setTcpdur(Float.parseFloat(arr[10].toString()));

            if (flag == 1) {
                long sslSTime = Long.parseLong(arr[11].toString());
                long sslSMecr = Long.parseLong(arr[12].toString());
                mhn.setSslStartTime(sslSTime*1000 + sslSMecr/1000);
                mhn.setSsldur(Float.parseFloat(arr[13].toString()));
            }

            mhn.setFirstdur(Float.parseFloat(arr[14].toString()));

            // Receive time in milliseconds; scanHttpNative ages entries by this value, not by the
            // parsed start times.
            mhn.setRecTime(System.currentTimeMillis());

            CLog.i("MHttpNative Data : [%s]", mhn.toString());

            // Java monitors are reentrant, so scanHttpNative can lock httpNativeLock again inside
            // this block.
            synchronized (httpNativeLock) {
                mHttpNative.add(mhn);
                scanHttpNative();
            }
        } catch (Exception e) {
            CLog.e("handleNETData Exception : ", e);
            return ;
        }
    }

    /**
     * Writes SSL timing into the first stored entry whose fd equals arr[1]: fields 2 and 3 form
     * the start time as in handleNETData, and field 4 is the duration. If no entry matches, only
     * the expiry scan runs.
     */
    public void handleSSLData(String[] arr) {
        if (arr.length < 4) {
            return ;
        }
        try {
            synchronized (httpNativeLock) {
                if (mHttpNative.size() > 0){
                    int fd = Integer.parseInt(arr[1].toString());
                    for (int i = 0; i < mHttpNative.size(); i++) {
                        if (fd != mHttpNative.get(i).getFd()) {
                            continue;
                        }
                        long sslSTime = Long.parseLong(arr[2].toString());
                        long sslSMecr = Long.parseLong(arr[3].toString());
                        mHttpNative.get(i).setSslStartTime(sslSTime*1000 + sslSMecr/1000);
                        mHttpNative.get(i).setSsldur(Float.parseFloat((arr[4].toString())));
                        break;
                    }
                    scanHttpNative();
                }
            }
        } catch (Exception e) {
            // Parse failures here are dropped without a log entry.
            return ;
        }
    }


    /**
     * Uses contains, so a listed host anywhere in the URL, whether inside a longer host name or in
     * the path, filters the record.
     */
    public boolean filterDomain(String domain) {
        boolean isFilter = false;
        for (int i=0; i < domainFilter.size(); i++) {
            if (domain.contains(domainFilter.get(i))) {
                isFilter = true;
                break;
            }
        }
        return isFilter;
    }
    public void scanHttpNative(){//删除无效HTTP
        synchronized (httpNativeLock) {
            try{
                if (mHttpNative.size() > 0 ){
                    // Stepping i back after a removal keeps the loop from skipping the element
                    // that shifts into slot i.
                    for (int i = 0; i < mHttpNative.size(); i++) {
                        long endTime = System.currentTimeMillis() - mHttpNative.get(i).getRecTime();
                        if (endTime > 1000*120) {//超过120S的数据丢弃
                            mHttpNative.remove(i);
                            i --;
                        }
                    }
                }
            } catch (Exception e){
            }
        }
    }
}
