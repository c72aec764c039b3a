/*
 * Measures how well a host can be reached by running the system ping command five times and
 * reading its summary lines. It stores the loss percentage and average delay as strings in
 * IxnodorSharedPreferences, under keys made of the host string plus a fixed suffix. getPacketLoss
 * and getDelay read those same keys back as floats, so they report real values only after
 * getPingInfos has run for that exact host string.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.db.IxnodorSharedPreferences;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CWCDNPingUtil {

    //存储 packetlost || delay
    private static String PACKET_LOST_RATE = "PACTKET_LOST_RATE";
    private static String DELAY_TIME = "DELAY_TIME";

//////////ping 采样数据////////////////////////////////////////////////////////////////////////////
    public static void getPingInfos(String serverDomain){
        Process p = null;
        try {
            // Runs synchronously: readLine below blocks until ping has printed all five replies
            // and its summary.
            p = Runtime.getRuntime().exec("ping -c 5 " + serverDomain);
        }catch (IOException e ){
            CLog.i("ping serverIp 异常：", e.getCause());
        }

        // If the command cannot be started, the method ends with an AssertionError instead of
        // returning normally.
        if(p == null){
            throw new AssertionError();
        }

        BufferedReader buf = new  BufferedReader(new
                InputStreamReader(p.getInputStream()));
        String str = null;
        try {
            while ((str = buf.readLine()) != null) {
                if(str.contains("packet loss")){
                    int j = str.indexOf("%");
                    // The loss figure is the number just before "%". For "5 packets transmitted, 5
                    // received, 0% packet loss" this yields "0", and with "+5 errors, 100% packet
                    // loss" it yields "100".
                    int i = str.lastIndexOf(" ", j);
                    String loss = str.substring(i +
                            1, j);
                    CLog.i("%s 丢包率 = [%s]", serverDomain, loss);
                    IxnodorSharedPreferences.getInstance().putString(serverDomain + PACKET_LOST_RATE, loss);
                }
                if(str.contains("avg")){
                    // The search starts at index 20 to get past the "min/avg/max/mdev" label. For
                    // "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" it finds "=" at 21, j and k
                    // bracket the second value, and delay becomes "12.3".
                    int i = str.indexOf("=", 20);
                    int j = str.indexOf("/", i);
                    int k = str.indexOf("/", j +
                            1);
                    String delay = str.substring(j +
                            1, k);
                    CLog.i("%s 延迟 = [%s]", serverDomain, delay);
                    IxnodorSharedPreferences.getInstance().putString(serverDomain + DELAY_TIME, delay);
                }
            }
        }catch (IOException e){
            CLog.w("Exception = ", e);
        } finally {
            try {
                buf.close();
            } catch (IOException e) {
                CLog.w("Exception = ", e);
            }
            p.destroy();
        }
    }

///////////ping 读取数据//////////////////////////////////////////////////////////////////////////
    public static float getPacketLoss(String domain){
        String packetLoss = IxnodorSharedPreferences.getInstance().getString(domain + PACKET_LOST_RATE);
        if (packetLoss != null){
            // Turns the stored percentage into a fraction, so "20" gives 0.2. A host that was
            // never pinged gives 0.
            return Float.parseFloat(packetLoss) / 100;
        }else
            return 0;
    }

    public static float getDelay(String domain){
        String getDelay = IxnodorSharedPreferences.getInstance().getString(domain + DELAY_TIME);
        if(getDelay != null){
            // Returns the average as the millisecond figure stored from ping's summary, or 0 when
            // nothing has been stored for this host.
            return Float.parseFloat(getDelay);
        }else
            return 0;
    }
}
