package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.ServerConfig;
import com.ixnodor.agent.app.data.DataProcessor;
import com.ixnodor.agent.app.data.SendPolicyUtil;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.log.CLogConfig;
import com.ixnodor.agent.app.mobile.anr.ANRError;
import com.ixnodor.agent.app.mobile.anr.ANRWatchDog;
import com.ixnodor.agent.app.mobile.bean.MViewBean;
import com.ixnodor.agent.app.mobile.crash.NativeCrash;
import com.ixnodor.agent.app.mobile.http.HttpCDNUtil;
import com.ixnodor.agent.app.mobile.http.NativeHttpHandler;
import com.ixnodor.agent.app.mobile.http.NativeHttpManager;
import com.ixnodor.agent.app.util.JsonSpread;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on; none of these reads the SQLite queue. */
public class SdkRulesTest extends AppTestBase {

    private static ConfigModel config() {
        return ConfigModel.getInstance();
    }

    @Test
    public void collectSwitches() {
        assertTrue(config().isCollect(0));
        assertTrue(config().isCollect(7));
        assertFalse(config().isCollect(99));
        config().setOpenView(false);
        assertFalse(config().isCollect(6));
        // a row whose switch is off is not stored
        assertFalse(DataProcessor.insert(new MViewBean()));
        config().setOpenView(true);
        assertTrue(config().isCollect(6));
        config().setOpenFps(true);
        assertTrue(config().isCollect(20) && config().isOpenFps());
    }

    @Test
    public void headerAndAssignDomainLists() {
        HashMap<String, String> white = new HashMap<>();
        white.put("api.melsarel.com", "api.melsarel.com");
        config().setHttpDomainMap(white);
        config().setAddHttpHeader(true);
        assertTrue(config().isAddHeader("https://api.melsarel.com/pay?x=1"));
        assertFalse(config().isAddHeader("https://cdn.melsarel.com/a.js"));
        config().setAddHttpHeader(false);
        assertFalse(config().isAddHeader("https://api.melsarel.com/pay"));

        config().setHttpAssignDomainMap(new HashMap<>());
        assertFalse(config().isFilterAssignDomain("https://any.example/"));
        config().setHttpAssignDomainMap(white);
        assertFalse(config().isFilterAssignDomain("http://api.melsarel.com/"));
        assertTrue(config().isFilterAssignDomain("http://other.example/"));
    }

    @Test
    public void jsInjectSettingsMapToCodes() {
        config().setJsCodeType("auto");
        config().setJsInjectMode("link");
        config().setJsInjectPosition("head");
        assertEquals(1, config().getJsCodeType());
        assertEquals(2, config().getJsInjectMode());
        assertEquals("head", config().getJSInjectPositionStr());
        assertFalse(config().isAllowInjectJSResource());
        config().setJsInjectMode("auto");
        assertTrue(config().isAllowInjectJSResource());
    }

    @Test
    public void settingsAnswersOtherThanSuccessAreRejected() {
        ServerConfig parser = new ServerConfig(RuntimeEnvironment.getApplication());
        assertFalse(parser.parse("{\"code\":500,\"data\":{\"socket\":1}}"));
        assertFalse(parser.parse("{\"code\":1000,\"data\":{}}"));
        assertFalse(parser.parse("not json"));
        assertFalse(parser.parse(null));
    }

    @Test
    public void jsonEscape() {
        assertEquals("a\\\\b\\\"c\\nd\\u0001", JsonSpread.escape("a\\b\"c\nd\u0001"));
        assertEquals("", JsonSpread.escape(null));
        assertEquals("{\"k\":\"v\\\"\"}", JsonSpread.map2Json(java.util.Collections.singletonMap("k", "v\"")));
    }

    @Test
    public void sendPolicyFollowsFreeMemory() {
        assertEquals(1, SendPolicyUtil.getSendPolicyType());
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.availMem = 512 * 1024;
        shadowOf(am).setMemoryInfo(low);
        assertEquals(3, SendPolicyUtil.getSendPolicyType());
    }

    @Test
    public void watchdogReportsBlockThenAnrWithCost() throws Exception {
        final List<String> reports = new ArrayList<>();
        ANRWatchDog dog = new ANRWatchDog(300, 600).setIgnoreDebugger(true).setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                reports.add("anr-error:" + (error.getCause().getStackTrace().length > 0));
            }

            @Override
            public void onAppNotResponding(boolean isAnr, int cost, ANRError error) {
                reports.add(isAnr + ":" + (cost >= (isAnr ? 600 : 300)));
            }
        });
        dog.start();
        // the main thread (this one) takes no message meanwhile
        Thread.sleep(1200);
        dog.interrupt();
        assertEquals("[false:true, anr-error:true, true:true]", reports.toString());
    }

    @Test
    public void nativeCrashWithoutItsLibraryDoesNothing() {
        NativeCrash.init(RuntimeEnvironment.getApplication());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ixnodor_native_crash").exists());
    }

    @Test
    public void cdnIsNamedByTheFirstKeywordInTheCname() {
        java.util.concurrent.ConcurrentHashMap<String, String> keywords = new java.util.concurrent.ConcurrentHashMap<>();
        keywords.put("examplecdn.net", "ExampleCDN");
        config().setKeywordCdnNameMaps(keywords);
        assertEquals("", HttpCDNUtil.getCdnName("203.0.113.9", "origin.melsarel.com"));
        assertEquals("ExampleCDN", HttpCDNUtil.getCdnName("203.0.113.7", "shop.examplecdn.net."));
    }

    @Test
    public void nativeHttpWithoutItsLibraryIsNotWaitedFor() {
        NativeHttpHandler.httpInit(RuntimeEnvironment.getApplication());
        assertFalse(NativeHttpManager.isNativeHttpLoaded());
    }

    @Test
    public void loggerWritesToConfiguredFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        CLog.initLogger(new CLogConfig(true, true, dir.getPath()));
        CLog.i("payment %s", "done");
        assertTrue(waitFor(() -> {
            File[] files = dir.listFiles();
            return files != null && files.length == 1
                    && new String(Files.readAllBytes(files[0].toPath())).contains("User Message: payment done");
        }, 5000));
    }
}
