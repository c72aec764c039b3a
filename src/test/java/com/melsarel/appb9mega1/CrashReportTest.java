package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.mobile.crash.CrashManager;

import org.junit.Test;

/** Crashes the app reports itself: custom exceptions and Flutter crashes. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void customExceptionAndFlutterCrashGiveCrashRows() throws Exception {
        CWSDK.setCustomException("PaymentFailed", new IllegalArgumentException("card"), "com.melsarel.Pay", "charge");
        CrashManager.setFlutterCrashInfo("#0 main (package:app/main.dart:3)", "FlutterError", "main.dart", "main");
        assertTrue(rows("crash_infos", "java.lang.IllegalArgumentException", 10000).stream()
                .anyMatch(r -> r.contains("\"class_name\":\"com.melsarel.Pay\"")));
        assertTrue(rows("crash_infos", "FlutterError", 10000).stream()
                .anyMatch(r -> r.contains("\"crash_type\":3")));
    }
}
