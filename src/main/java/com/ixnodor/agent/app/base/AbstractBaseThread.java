package com.ixnodor.agent.app.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base Thread
 */
public abstract class AbstractBaseThread implements Runnable {
    /**
     * Shared by every subclass: this is the polling step in non-direct mode and the back-off after
     * an exception.
     */
    private static volatile long SLEEP_TIME = 10000L;
    private Thread thread;
    private final AtomicBoolean running = new AtomicBoolean(true);
    private String serviceName = "APM-Thread-Monitor";
    private volatile boolean isSingleRun = false;
    // When true, process each cycle and then sleep the full cycle interval.
    private volatile boolean isDirectSleep = true;

    private volatile long preCheckTime = 0;

    private volatile long postDelayTime = 0;

    /**
     * AbstractBaseThread
     *
     * @param servicename thread name
     */
    public AbstractBaseThread(String servicename) {

        this(servicename, false);
    }

    /**
     * AbstractBaseThread.
     *
     * @param servicename : TheadName
     * @param singleRun   determine if is singleRun.
     */
    public AbstractBaseThread(String servicename, boolean singleRun) {
        serviceName = servicename;
        isSingleRun = singleRun;
    }

    @Override
    public void run() {
        try {
            // The first run waits for postDelayTime, which is 0 by default. An interrupt during
            // this wait is swallowed and the run goes ahead.
            Thread.sleep(postDelayTime);
        } catch (Exception e) {
            //no deal
        }

        if (isSingleRun) {
            taskSingleRun();
        } else {
            taskCycleRun();
        }
    }

    private void taskSingleRun() {
        try {
            retryProcess();
        } catch (Exception e) {
            //no deal
        }
    }

    private void taskCycleRun() {
        // stop() only clears the flag, so the thread leaves after its current sleep ends; it does
        // not interrupt that sleep.
        while (!Thread.currentThread().isInterrupted() && running.get()) {
            try {
                if (isDirectSleep) {
                    preCheckTime = System.currentTimeMillis();
                    retryProcess();
                    // In direct mode the interval is counted from the start of process, so a slow
                    // process shortens the pause that follows.
                    Thread.sleep(getCycleInterval());
                } else {
                    if (System.currentTimeMillis() - preCheckTime >= getCycleInterval()) {
                        preCheckTime = System.currentTimeMillis();
                        retryProcess();
                    }
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (Exception e) {
                // An exception from process or an interrupted sleep leads to a SLEEP_TIME pause,
                // so a failing task does not spin. Because the interrupt is caught here, the
                // interrupted check above does not stop the loop after an interrupt.
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (Exception e2) {
                    //ignore.
                }

            }
        }
    }

    /**
     * Retry Process.
     *
     * @return result of process.
     * @throws Exception Process Exception
     */
    public boolean retryProcess() throws Exception {
        return process();
    }

    /**
     * Set Is Direct Sleep Time.
     *
     * @param directSleep determine if is direct sleep.
     */
    public void setDirectSleep(boolean directSleep) {
        isDirectSleep = directSleep;
    }

    /**
     * postDelayTime
     *
     * @param postDelayTime delay time.
     */
    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }

    /**
     * Base Thread Stop.
     */
    public void stop() {
        running.set(false);
    }

    /**
     * Base Thread Start.
     */
    public void start() {
        synchronized (this) {
            // Only the first call creates a thread; later calls do nothing, even after stop(). The
            // thread is a daemon, so it does not keep the process alive.
            if (thread == null) {
                try {
                    thread = new Thread(this);
                    thread.setName(serviceName);
                    thread.setDaemon(true);
                    running.set(true);
                    thread.start();
                } catch (Exception t) {
                    // ignore
                }
            }
        }
    }

    /**
     * get cycle interval.
     *
     * @return cycle interval.
     */
    public abstract long getCycleInterval();

    /**
     * process.
     *
     * @return result if success.
     * @throws Exception Process Exception
     */
    public abstract boolean process() throws Exception;
}
