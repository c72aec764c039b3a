package com.ixnodor.agent.app.mobile.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts a tick to the main looper and measures how long it waits. A wait of blockTimeout ms or more
 * is reported once as a block (isAnr false), one of anrTimeout ms or more once as an ANR (isAnr
 * true), each with the main thread's stack and the time waited so far.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);

        void onAppNotResponding(boolean isAnr, int cost, ANRError error);
    }

    private static final long CHECK_INTERVAL = 100;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final int blockTimeout;
    private final int anrTimeout;
    private ANRListener anrListener;
    private boolean ignoreDebugger = false;
    private volatile boolean ticked;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public ANRWatchDog(int blockTimeout, int anrTimeout) {
        this.blockTimeout = blockTimeout;
        this.anrTimeout = anrTimeout;
        setName("|ANR-WatchDog|");
        setDaemon(true);
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        this.anrListener = listener;
        return this;
    }

    /**
     * @param ignoreDebugger true to report blocks even while a debugger is attached
     */
    public ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            ticked = false;
            uiHandler.post(ticker);
            long start = System.currentTimeMillis();
            boolean blockReported = false;
            try {
                Thread.sleep(CHECK_INTERVAL);
                while (!ticked) {
                    int cost = (int) (System.currentTimeMillis() - start);
                    boolean report = anrListener != null && (ignoreDebugger || !Debug.isDebuggerConnected());
                    if (cost >= blockTimeout && !blockReported) {
                        blockReported = true;
                        if (report) {
                            anrListener.onAppNotResponding(false, cost, ANRError.newMainInstance());
                        }
                    }
                    if (cost >= anrTimeout) {
                        if (report) {
                            ANRError error = ANRError.newMainInstance();
                            anrListener.onAppNotResponding(error);
                            anrListener.onAppNotResponding(true, cost, error);
                        }
                        // one report per block: wait for the main thread to take the tick
                        while (!ticked) {
                            Thread.sleep(CHECK_INTERVAL);
                        }
                        break;
                    }
                    Thread.sleep(CHECK_INTERVAL);
                }
                Thread.sleep(blockTimeout / 3);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
