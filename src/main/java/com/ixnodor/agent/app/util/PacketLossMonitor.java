/*
 * Runs the system ping command against one shared target domain on each cycle, and keeps the
 * parsed loss percentage and average round-trip time for each domain. setServerDomain must be
 * called before process runs, because the ping target is read from a static field that every
 * instance shares. Each process call stores its result in a static synchronized map. The static
 * getters read that map without running ping themselves, so a domain never pinged reads as zero
 * loss and zero delay.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.base.AbstractBaseThread;
import com.ixnodor.agent.app.db.IxnodorSharedPreferences;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Packet loss analysis and testing tool based on ping command
 *
 */
public class PacketLossMonitor extends AbstractBaseThread{

    /**
     * Maps a domain to {loss percent, average delay} as strings; each run overwrites its entry and
     * nothing removes one.
     */
    private static Map<String,String[]> domainMap = Collections.synchronizedMap(new HashMap<String,String[]>());
    private static String serverDomain;

    public PacketLossMonitor(String servicename) {
        super(servicename);
    }

    /**
     * Set a domain name to test
     *
     * @param domain
     */
    public static void setServerDomain(String domain){
        serverDomain = domain;
    }

    /**
     * Get the packet loss rate of the domain
     *
     * @param domain
     * @return
     */
    public static float getPacketLoss(String domain){
        if(domainMap.containsKey(domain)){
            // The stored percent is scaled to a fraction, so "20" gives 0.2.
            return Float.parseFloat(domainMap.get(domain)[0])/100;
        }else{
            return 0;
        }
    }

    /**
     * Get the average delay of the domain
     *
     * @param domain
     * @return
     */
    public static float getDelay(String domain){
        if(domainMap.containsKey(domain)){
            return Float.parseFloat(domainMap.get(domain)[1]);
        }else{
            return 0;
        }
    }

    @Override
    public long getCycleInterval() {
        return 20000;
    }

    @Override
    public boolean process() throws Exception{
        Process mPing = null;
        try {
            // Sends five echo requests; the read loop below ends only when ping closes its output.
            mPing = Runtime.getRuntime().exec("ping -c 5 "+serverDomain);
        } catch (IOException e) {
            CLog.i("ping serverIp 异常：", e.getCause());
        }
        if (mPing == null) {
            throw new AssertionError();
        }
        BufferedReader buf = new BufferedReader(new InputStreamReader(
                mPing.getInputStream()));
        // Both stay "0" when ping prints no summary lines, and that is what gets stored.
        String rel = "0";
        String avgdelay = "0";
        try {
            String str;
            while ((str = buf.readLine()) != null) {
                if (str.contains("packet loss")) {
                    int j = str.indexOf("%");
                    // The substring is only the number before "%", e.g. "0" from "5 received, 0%
                    // packet loss", or "100" from "0 received, +5 errors, 100% packet loss".
                    int i = str.lastIndexOf(" ", j);
                    rel = str.substring(i + 1, j);
                    CLog.i("%s 丢包率 = [%s]",serverDomain,rel);
                    // Sets the stored sdklanch_crash value to "0" each time a loss line is parsed.
                    IxnodorSharedPreferences.getInstance().getString("sdklanch_crash");
                    IxnodorSharedPreferences.getInstance().putString("sdklanch_crash","0");
                }
                if (str.contains("avg")) {
                    // Parses the rtt summary, e.g. "rtt min/avg/max/mdev = 10.1/12.3/15.0/2.0 ms":
                    // j is the first slash after "=" and k the next, so the text between them is
                    // "12.3".
                    int i = str.indexOf("=", 20);
                    int j = str.indexOf("/", i);
                    int k = str.indexOf("/", j + 1);
                    avgdelay = str.substring(j + 1, k);
                    CLog.i("%s 延迟 = [%s]",serverDomain,avgdelay);
                }
            }
            domainMap.put(serverDomain,new String[]{rel,avgdelay});
        } catch (IOException e) {
            CLog.w("Exception = ",e);
        } finally {
            try {
                buf.close();
            } catch (IOException e) {
                CLog.w("Exception = ",e);
            }
            mPing.destroy();
        }
        return true;
    }
}
