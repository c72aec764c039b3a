package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.JSManager;
import com.ixnodor.agent.app.config.SPJSCode;
import com.ixnodor.agent.app.util.IxnodorTimer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Time sync, the CDN provider list and the JS code fetch (jsCodeType "auto"). */
public class WorkersTest extends AppTestBase {

    @BeforeClass
    public static void autoJsCode() {
        // MyApplication's withAppKey keeps the option object, and so this setting
        CWSDK.getConfigOption().setJsCodeType("auto");
    }

    @Test
    public void timeCdnAndJsCodeAreFetched() throws Exception {
        assertTrue(waitFor(IxnodorTimer::isSynced, 10000));
        assertFalse(collector.received("/api/v2/mobile/timestamp").isEmpty());

        assertTrue(waitFor(() -> "ExampleCDN".equals(ConfigModel.getInstance().getKeywordCdnNameMaps().get("ecdn.example")), 10000));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config", 0)
                .getString("com.ixnodor.sdk.mobile.sdk_config_cdn_keywords", "").contains("examplecdn.net,ExampleCDN&"));

        assertTrue(waitFor(() -> ConfigModel.getInstance().getJsString().contains("IxnodorFetchedScript"), 10000));
        String fetched = ConfigModel.getInstance().getJsString();
        assertEquals(fetched, RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixnodor.sdk.mobile.jscode", 0).getString("com.ixnodor.sdk.mobile.jscode_str", null));
        // the next start loads the stored code
        ConfigModel.getInstance().setJsString(JSManager.JSString);
        SPJSCode.getInstance(RuntimeEnvironment.getApplication()).parse(null);
        assertEquals(fetched, ConfigModel.getInstance().getJsString());
    }
}
