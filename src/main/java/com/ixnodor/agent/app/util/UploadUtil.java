/*
 * Answers two checks that gate uploads: whether the active network is Wi-Fi and whether CPU usage
 * is at most 50 percent. Each returns true when its own check throws.
 */
package com.ixnodor.agent.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnodor.agent.app.log.CLog;

public class UploadUtil {
    /**
     * rule 1
     * check network Data session state.
     *
     * @param context
     * @return is wifi connect
     */
    public static boolean isWifiNet(Context context) {

        // Stays true if the lookup throws, e.g. on a null context; no active network, or any
        // network type other than Wi-Fi, gives false.
        boolean result = true;
        try {
            ConnectivityManager con = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo may return null when the device is offline, and the check below
            // treats that as not Wi-Fi.
            final NetworkInfo networkINfo = con.getActiveNetworkInfo();

            if ((networkINfo != null)
                    && (networkINfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                CLog.i("The current network state is WIFI.");
                result = true;
            } else {
                CLog.i("The current network state is not WIFI.");
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Rule 2
     * Obtain the system's idle performance state
     *
     * @return Check whether the CPU usage rate is not more than 50%
     */
    public static boolean isFreeTime() {
        boolean isFreeTime = true;
        try {
            long cpuUsage = CpuMemMonitor.getCpuUsedPercent();
            // Inclusive threshold: 50 counts as idle, 51 does not.
            if (cpuUsage <= 50) {
                isFreeTime = true;
                CLog.i("Current application is idle.");
            } else {
                isFreeTime = false;
                CLog.i("Current application is not idle.");
            }
        } catch (Exception e) {
            // A failed CPU reading is treated as idle.
            isFreeTime = true;
        }
        return isFreeTime;
    }
}
