/*
 * Holds marker strings for crash text. Four of them end with a colon, while SIGNAL and THREAD_NAME
 * do not.
 */
package com.ixnodor.agent.app.constant;

public class CrashConst {
    public static final String JAVA_STACK = "java stacktrace:";

    public static final String NDK_STACK = "backtrace:";

    public static final String LOGCAT = "logcat:";

    public static final String SIGNAL = "signal";

    public static final String BUILD_ID = "build id:";

    public static final String THREAD_NAME = "jThreadName";
}
