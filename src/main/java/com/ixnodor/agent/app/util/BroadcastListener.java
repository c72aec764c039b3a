/*
 * Keeps process-wide device state current from system broadcasts. A single static receiver,
 * registered by broadcastListenerInit, stores the battery level that getDumpEnergy returns,
 * restarts IxnodorTimer's clock sync when the system time changes, and passes connectivity changes
 * to notifyObservers. notifyObservers acts only when the network type differs from the last one it
 * handled.
 */
package com.ixnodor.agent.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.http.HttpCDNUtil;

public class BroadcastListener {

    /**
     * Last network type handled by notifyObservers. -1 matches no status, so the first
     * connectivity broadcast is always acted on.
     */
    private static int mType = -1;
    /**
     * volatile because the receiver writes it while getDumpEnergy may be read from other threads.
     */
    private static volatile int dumpEnergy = 100;

    public static int getDumpEnergy() {
        return dumpEnergy;
    }

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) ){
                try {
                    // A broadcast without a "level" extra stores 0.
                    int level = intent.getIntExtra("level", 0);
                    dumpEnergy = level;
                } catch (Exception ex) {
                    CLog.e("Dump Energy Exception = ", ex);
                }
            }
            else if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ){
                // The flag is cleared first so that syncTimeCheck starts a new sync loop instead
                // of returning at once, since the stored offset no longer fits the changed clock.
                IxnodorTimer.setSyncedFlag(false);
                IxnodorTimer.syncTimeCheck();
            }
            else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                try {
                    CLog.i("Network connection changed.");
                    int conn = NetworkUtil.getConnectivityStatus(context);
                    notifyObservers(conn);
                } catch (Exception ex) {
                    CLog.e("Exception =", ex);
                }
            }
        }
    };

    public static void broadcastListenerInit(Context context){
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once, and
        // dumpEnergy stays at 100 only until then.
        context.registerReceiver(receiver, mFilter);
    }

    private static void notifyObservers(int networkType){
        // Repeated broadcasts for the same type, such as two wifi events in a row, return here
        // without resetting the CDN name again.
        if (mType == networkType) {
            return;
        } else {
            mType = networkType;
        }

        // 2 = mobile, 1 = wifi, anything else = not connected
        if (networkType == 2) {
            HttpCDNUtil.resetCdnCname();
            CLog.i( "Network type_mobile.");
        } else if (networkType == 1) {
            HttpCDNUtil.resetCdnCname();
            CLog.i( "Network type_wifi.");
        } else {
            CLog.i( "Network type_not_connected.");
        }
    }
}
