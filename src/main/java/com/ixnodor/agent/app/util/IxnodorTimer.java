/*
 * Estimates the offset between the device clock and a server clock fetched over HTTP, so device
 * timestamps can be converted to server time. syncTimeCheck starts one background thread that
 * calls requestIxnodorTime until the synced flag is set. The offset is kept in diff and applied by
 * getIxnodorTimeMilli(long). BroadcastListener clears the flag and calls syncTimeCheck again when
 * the system time changes.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

public class IxnodorTimer {

    /**
     * Device time minus server time in milliseconds, allowing for half the round trip. It is 0
     * until the first successful sync.
     */
    private static AtomicLong diff = new AtomicLong(0);

    private static boolean synced = false;
    
    private IxnodorTimer() {

    }
    
    private static void requestIxnodorTime() {
        InputStream is = null;
        HttpURLConnection hconn = null;
        try {
            long s = System.currentTimeMillis();
            // The response body must be a plain decimal millisecond count. Anything else fails in
            // Long.parseLong below and leaves synced false.
            URL url = new URL(ConfigModel.getInstance().getTimerUrl());
            hconn = (HttpURLConnection) url.openConnection();
            hconn.setDoInput(true);
            hconn.setDoOutput(false);
            hconn.setConnectTimeout(8000);
            hconn.setReadTimeout(8000);
            is = hconn.getInputStream();
            byte[] b = new byte[128];
            int c;
            StringBuilder sb = new StringBuilder();
            while ((c = is.read(b)) != -1) {
                sb.append(new String(b, 0, c));
            }
            is.close();
            long e = System.currentTimeMillis();
            String body = sb.toString().replaceAll("\\s+", "");
            long ixnodorTime = Long.parseLong(body);
            long roundTripTime = e - s;

            CLog.i("IxnodorTime = [%s]", ixnodorTime);

            // Example: the request is sent at local 1000 and the answer read at 1200, a round trip
            // of 200. The server says 5000 and the clock reads 1200, giving diff = 1200 - 5000 -
            // 100 = -3900.
            diff.set(System.currentTimeMillis() - ixnodorTime - roundTripTime / 2);

            synced = true;
        } catch (ConnectTimeoutException ex) {
            CLog.e("Time check ConnectTimeout = ", ex);
        } catch (SocketTimeoutException ex) {
            CLog.e("Time check SocketTimeout = ", ex);
        } catch (Exception e) {
            CLog.e("Time check Exception = ", e);
        } catch (Error e) {
            CLog.e("Time check Error = ", e);
        } finally {
            if (hconn != null) {
                hconn.disconnect();
            }
        }
    }
    
    private static boolean isRequesting = false;
    
    /**
     * Shared by every sync loop and never restored, so only the first loop gets quick retries.
     */
    private static int count = 3;
    
    /**
     * Starts at most one background sync loop, also when called from several threads at once; if
     * the offset is already synced, it does nothing.
     */
    public static synchronized void syncTimeCheck() {
        try {
            if(synced)
                return;
            
            if(!isRequesting) {
                isRequesting = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // After a failure, the decrements 3 to 2 and 2 to 1 retry at once.
                            // Once count reaches 0, every further failure waits 60 seconds, so the
                            // pattern is three back-to-back tries and then one per minute.
                            while(!synced) {
                                requestIxnodorTime();
                                if(!synced) {
                                    if(count > 0) {
                                        count--;
                                        if (count > 0)
                                            continue;
                                    }

                                    Thread.sleep(60000);
                                    continue;
                                }
                                // Reached only after a successful request. Clearing the flag lets
                                // a later syncTimeCheck start a new loop, and the while condition
                                // then ends this one.
                                isRequesting = false;
                            }
                        } catch (Exception ex) {
                            CLog.e("Exception = ", ex);
                        } catch (Error e) {
                            CLog.e("Error = ", e);
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            isRequesting = false;
            CLog.e("Exception = ", ex);
        } catch (Error e) {
            isRequesting = false;
            CLog.e("Error = ", e);
        }
    }

    public static boolean isSynced() {
        return synced;
    }
    
    public static void setSyncedFlag(boolean flag) {
        synced = flag;
    }

    /**
     * Returns the raw device clock with no offset applied; the overload converts a given time.
     */
    public static long getIxnodorTimeMilli() {
        return System.currentTimeMillis();
    }

    public static long getDiff() {
        return diff.get();
    }

    /**
     * Converts a device timestamp to server time by subtracting diff: with diff -3900, 1200
     * becomes 5100. Zero or negative inputs are returned unchanged.
     */
    public static long getIxnodorTimeMilli(long ctime) {
        long rtn = ctime;
        if(rtn > 0) {
            rtn -= diff.get();
        }
        return rtn;
    }
}
