/*
 * Receives a frames-per-second reading as a double.
 */
package com.ixnodor.agent.app.callback;

public interface FPSCallback {
    void onFPSCallback(double fps);
}
