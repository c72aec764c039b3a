package com.melsarel.appb9mega1;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

public class JavaCrashTest extends AppTestBase {

    private static final AtomicReference<Throwable> previousHandlerGot = new AtomicReference<>();

    @BeforeClass
    public static void handlerBeforeTheSdk() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousHandlerGot.set(e));
    }

    @Test
    public void uncaughtExceptionGivesCrashRowAndReachesPreviousHandler() throws Exception {
        CWSDK.setCrashHandleCallback(new CWSDK.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int tag, String message, String crashStack) {
                return Collections.singletonMap("screen", "checkout");
            }
        });
        String session = SessionProcessor.getInstance().getSessionId();
        IllegalStateException boom = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw boom;
        });
        worker.start();
        worker.join();

        assertSame(boom, previousHandlerGot.get());
        assertTrue(rows("crash_infos", "IllegalStateException", 1000).stream().anyMatch(r ->
                r.contains("\"crash_name\":\"java.lang.IllegalStateException\"") && r.contains("\"screen\":\"checkout\"")));
        // the session is finished with the crash
        assertTrue(rows("session_infos", session, 1000).stream().anyMatch(r -> r.contains(session) && !r.contains("\"et\":0")));
    }
}
