package com.ixnodor.agent.app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.ixnodor.agent.app.callback.FPSCallback;

/**
 * Counts the frames the main thread's Choreographer draws in windows of one second; getFps is the
 * rate of the last full window, and a callback set by setFpsCallback gets the next one.
 */
public class FpsMonitor {

    private static final long WINDOW_NANOS = 1000000000L;
    private static volatile double fps = 60.0;
    private static volatile FPSCallback fpsCallback;
    private static volatile boolean started = false;
    private static long windowStart = 0;
    private static int frames = 0;

    private static final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (windowStart == 0) {
                windowStart = frameTimeNanos;
            } else {
                frames++;
                long elapsed = frameTimeNanos - windowStart;
                if (elapsed >= WINDOW_NANOS) {
                    fps = frames * 1e9 / elapsed;
                    frames = 0;
                    windowStart = frameTimeNanos;
                    FPSCallback callback = fpsCallback;
                    fpsCallback = null;
                    if (callback != null) {
                        callback.onFPSCallback(fps);
                    }
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    public static synchronized void fpsStart() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        });
    }

    public static double getFps() {
        return fps;
    }

    public static void setFpsCallback(FPSCallback callback) {
        fpsCallback = callback;
    }
}
