package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.h5.CalledByXWalkView;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.h5.xwalkview.CWXWalkResourceClient;
import com.ixnodor.agent.app.mobile.h5.xwalkview.CWXWalkView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xwalk.core.XWalkView;

/** Crosswalk views on the stand-in in stubs/xwalk. */
public class XWalkViewTest extends AppTestBase {

    @Test
    public void xwalkViewGetsBridgeAndAgentScriptOnEveryPage() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        final List<String> loaded = new ArrayList<>();
        CWXWalkView view = new CWXWalkView(screen) {
            @Override
            public void load(String url, String content) {
                loaded.add(url);
            }
        };
        assertTrue(view.getJavascriptInterface(H5Util.H5_JS_INTERFACE) instanceof CalledByXWalkView);

        CWXWalkResourceClient client = new CWXWalkResourceClient(view);
        for (String url : new String[]{"https://shop.melsarel.com/1", "https://shop.melsarel.com/2"}) {
            loaded.clear();
            client.onLoadStarted(view, url);
            assertEquals(url, H5Util.webUrl);
            client.onLoadFinished(view, url);
            assertTrue(url, loaded.get(0).contains(ConfigModel.getInstance().getJsString()));
            assertEquals(H5Util.getJSEventMonitor(), loaded.get(2));
        }

        LocalServer server = new LocalServer();
        ConfigModel.getInstance().setJsInjectMode("auto");
        client.onLoadStarted(view, "https://shop.melsarel.com/3");
        String injected = ConfigModel.getInstance().getJsString() + LocalServer.PAGE_SCRIPT;
        assertEquals(injected, new String(client.shouldInterceptLoadRequest(view, () -> Uri.parse(server.url("/app.gz.js")))
                .getData().readAllBytes(), StandardCharsets.UTF_8));
        client.onLoadStarted(view, "https://shop.melsarel.com/4");
        assertEquals(injected, new String(client.shouldInterceptLoadRequest(view, server.url("/app.js"))
                .getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
