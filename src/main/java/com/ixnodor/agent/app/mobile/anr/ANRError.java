package com.ixnodor.agent.app.mobile.anr;

import android.os.Looper;

/**
 * Reported by ANRWatchDog; its cause carries the main thread's stack at the time of the block.
 */
public class ANRError extends Error {

    private ANRError(Throwable mainThreadStack) {
        super("Application Not Responding", mainThreadStack);
    }

    static ANRError newMainInstance() {
        Thread main = Looper.getMainLooper().getThread();
        Throwable stack = new Throwable(main.getName() + " (state = " + main.getState() + ")");
        stack.setStackTrace(main.getStackTrace());
        return new ANRError(stack);
    }
}
