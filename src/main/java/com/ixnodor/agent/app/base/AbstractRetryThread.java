/*
 * Wraps each run of the subclass's process() in preProcess and postProcess hooks and repeats it
 * when it fails, sleeping between attempts. The successReturn flag picks the mode: keep retrying
 * until process returns true or the thread is interrupted, or stop after a bounded number of
 * tries. In both modes retryProcess returns false.
 */
package com.ixnodor.agent.app.base;

import com.ixnodor.agent.app.log.CLog;

/**
 * Abstract Retry Thread
 */
public abstract class AbstractRetryThread extends AbstractBaseThread {

    /**
     * Attempts per call in count mode; zero or a negative value is treated as one.
     */
    private volatile int retryCount = 1;
    /**
     * Pause in milliseconds after a failed attempt, 5000 by default.
     */
    private volatile long retrySleepTime = 5 * 1000;
    /**
     * When true, retryProcess loops until process succeeds rather than stopping after retryCount
     * tries.
     */
    private volatile boolean successReturn = false;

    public AbstractRetryThread(String servicename) {
        super(servicename);
    }

    public AbstractRetryThread(String servicename, boolean singleRun) {
        super(servicename, singleRun);
    }

    @Override
    public boolean retryProcess() {
        if (successReturn) {
            boolean retryResult = false;
            // The result of preProcess is ignored in this mode, while count mode returns early
            // when it is false.
            preProcess();
            // An interrupt from the owner ends the retries.
            while (!retryResult && !Thread.currentThread().isInterrupted()) {
                try {
                    retryResult = process();
                } catch (Exception ex) {
                    retryResult = false;
                    CLog.e("retry success Exception = ", ex);
                }
                if (!retryResult) {
                    try {
                        Thread.sleep(getRetrySleepTime());
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the loop condition sees it and the
                        // retries end.
                        Thread.currentThread().interrupt();
                    } catch (Exception ignore) {
                        // do nothing.
                    }
                }
            }
            postProcess();
        } else {
            try {
                boolean result;
                if (!preProcess()) {
                    return false;
                }
                int tryCount = getRetryCount();
                // Example: a count of 3 with every attempt failing gives three process calls, each
                // followed by a sleep, then postProcess.
                tryCount = tryCount <= 0 ? 1 : tryCount;

                for (int currCount = 0; currCount < tryCount; currCount++) {
                    result = process();
                    if (result) {
                        postProcess();
                        return false;
                    }
                    // With a single try, no sleep follows the failed attempt.
                    if (tryCount > 1) {
                        try {
                            Thread.sleep(getRetrySleepTime());
                        } catch (Exception ignore) {
                            // do nothing.
                        }
                    }
                }
                postProcess();
            } catch (Exception ex) {
                // An exception from preProcess or process ends the attempts here, without calling
                // postProcess.
                CLog.e("retry count Exception = ", ex);
            }
        }
        // Every path returns false, whatever process reported.
        return false;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean preProcess() {
        return true;
    }

    public boolean postProcess() {
        return true;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetrySleepTime() {
        return retrySleepTime;
    }

    public void setRetrySleepTime(long retrySleepTime) {
        this.retrySleepTime = retrySleepTime;
    }

    public void setSuccessReturn(boolean successReturn) {
        this.successReturn = successReturn;
    }

}
