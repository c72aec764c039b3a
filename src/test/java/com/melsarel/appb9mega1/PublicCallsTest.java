package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.SPConfig;
import com.ixnodor.agent.app.data.DataUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PublicCallsTest extends AppTestBase {

    @BeforeClass
    public static void modifiableDomain() {
        // as CWSDK.withAppKey(..).isSupportModifyDomain(true) before start
        CWSDK.getConfigOption().setSupportModifyDomain(true);
    }

    @Test
    public void channelAndDeviceIdGoIntoBasicInfos() throws Exception {
        CWSDK.setChannel("store-7");
        CWSDK.setDeviceId("device-42");
        JSONObject basic = new JSONObject(DataUtil.createBasicBean().toString()).getJSONObject("basic_infos");
        assertEquals("store-7", basic.getString("channel"));
        assertEquals("device-42", basic.getString("uid"));
    }

    @Test
    public void domainAndAppKeyAreStoredForTheNextStartOnlyWhenSupported() {
        assertTrue(CWSDK.setDomainAndAppKey("https://collector2.melsarel.com", "KEY-2"));
        // what the next start reads before its manual settings
        SPConfig.getInstance(RuntimeEnvironment.getApplication()).parseDomainAndAppKey();
        assertEquals("KEY-2", ConfigModel.getInstance().getAppKey());
        assertEquals("https://collector2.melsarel.com", ConfigModel.getInstance().getDataDomain());

        ConfigModel.getInstance().setSupportModifyDomain(false);
        assertFalse(CWSDK.setDomainAndAppKey("https://collector3.melsarel.com", "KEY-3"));
    }
}
