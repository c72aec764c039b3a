package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ixnodor.agent.app.config.ConfigModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    @BeforeClass
    public static void answerSettingsAtOnce() {
        collector.releaseSettings();
    }

    @Test
    public void settingsAnswerIsAppliedAndStored() throws Exception {
        assertTrue(collector.await("/api/v2/mobile/setting", 10000).get(0).body.contains("\"app_key\":\"YOUR_APP_KEY\""));
        assertTrue(waitFor(() -> ConfigModel.getInstance().isSdkExpired(), 5000));
        // switches the collector's settings file turns on, off by default
        assertTrue(ConfigModel.getInstance().isOpenSocket());
        assertTrue(ConfigModel.getInstance().isCollect(20));
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config", 0);
        assertEquals(1, sp.getInt("com.ixnodor.sdk.mobile.sdk_config_socket", 0));
        assertEquals(1, sp.getInt("com.ixnodor.sdk.mobile.sdk_config_license", 0));
        assertEquals(3600000L, sp.getLong("com.ixnodor.sdk.mobile.sdk_config_timeliness", 0));
    }
}
