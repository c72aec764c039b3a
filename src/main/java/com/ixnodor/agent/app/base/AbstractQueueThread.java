package com.ixnodor.agent.app.base;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A loop worker whose cycle interval is 0, so in direct mode process runs again as soon as it
 * returns; process is expected to block on the queue while it waits.
 */
public abstract class AbstractQueueThread<T> extends AbstractBaseThread {

    /**
     * The queue is owned by the caller and may be shared with producers.
     */
    protected LinkedBlockingDeque<T> blockingDeque = null;

    /**
     * Base Thread Construction.
     *
     * @param servicename thread name
     * @param queue blocking queue
     */
    public AbstractQueueThread(String servicename, LinkedBlockingDeque<T> queue) {
        super(servicename);
        this.blockingDeque = queue;
    }

    @Override
    public long getCycleInterval() {
        return 0L;
    }
}
