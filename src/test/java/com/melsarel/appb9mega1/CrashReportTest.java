package com.melsarel.appb9mega1;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.db.EventsDatasource;
import com.ixnodor.agent.app.db.IxnodorSharedPreferences;
import com.ixnodor.agent.app.mobile.crash.CrashManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Crashes the app reports itself: custom exceptions and Flutter crashes. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void customExceptionFlutterAndStagedCrashGiveCrashRows() throws Exception {
        CWSDK.setCustomException("PaymentFailed", new IllegalArgumentException("card"), "com.melsarel.Pay", "charge");
        CrashManager.setFlutterCrashInfo("#0 main (package:app/main.dart:3)", "FlutterError", "main.dart", "main");
        assertTrue(rows("crash_infos", "java.lang.IllegalArgumentException", 10000).stream()
                .anyMatch(r -> r.contains("\"class_name\":\"com.melsarel.Pay\"")));
        assertTrue(rows("crash_infos", "FlutterError", 10000).stream()
                .anyMatch(r -> r.contains("\"crash_type\":3")));

        // a crash staged in preferences moves to the queue, under its type, with the next event
        EventsDatasource events = new EventsDatasource(RuntimeEnvironment.getApplication());
        events.open();
        events.insert2("{\"timestamp\":1,\"crash_name\":\"StagedCrash\"}", "crash_infos", 1);
        events.insert2("{}", "event_infos", 2);
        assertNull(IxnodorSharedPreferences.getInstance().getString("Ixnodor_Crash_ANR_Key_Array"));
        assertTrue(rows("crash_infos", "StagedCrash", 10000).stream().anyMatch(r -> r.contains("StagedCrash")));
    }
}
