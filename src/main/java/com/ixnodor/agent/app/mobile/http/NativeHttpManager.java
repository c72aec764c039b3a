/*
 * Keeps two static flags for the native HTTP library, one set when it is loaded and one when it is
 * initialised. Both start false, and isNativeHttpEnable returns true only when both have been set.
 */
package com.ixnodor.agent.app.mobile.http;

public class NativeHttpManager {
    private static boolean nativeHttpLoaded = false;
    private static boolean nativeHttpInit = false;

    public static boolean isNativeHttpEnable() {
        return nativeHttpLoaded && nativeHttpInit;
    }

    public static boolean isNativeHttpLoaded() {
        return nativeHttpLoaded;
    }

    public static void setNativeHttpLoaded(boolean nativeHttpLoaded) {
        NativeHttpManager.nativeHttpLoaded = nativeHttpLoaded;
    }

    public static boolean isNativeHttpInit() {
        return nativeHttpInit;
    }

    public static void setNativeHttpInit(boolean nativeHttpInit) {
        NativeHttpManager.nativeHttpInit = nativeHttpInit;
    }
}
