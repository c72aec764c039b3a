/*
 * Runs tasks on one shared pool of 20 threads that is created when the class loads; tasks beyond
 * 20 wait in the pool's queue.
 */
package com.ixnodor.agent.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

    private static void initThreadPool(){
        if(null == fixedThreadPool){
            fixedThreadPool = Executors.newFixedThreadPool(20);
        }
    }

    public static void addThreadPoolTask(Runnable r){
        initThreadPool();
        fixedThreadPool.execute(r);
    }
}
