package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.h5.webview.CWWebView;
import com.ixnodor.agent.app.mobile.h5.webview.CWWebViewClient;
import com.ixnodor.agent.app.mobile.h5.webview.WebViewProcessor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewTest extends AppTestBase {

    /** The app's own client, as woven code makes it extend CWWebViewClient. */
    static class AppClient extends CWWebViewClient {
    }

    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void webViewGetsBridgeAndAgentScript() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(shadowOf(new CWWebView(screen)).getJavascriptInterface(H5Util.H5_JS_INTERFACE) instanceof CalledByWebview17);

        final List<String> loaded = new ArrayList<>();
        WebView page = new WebView(screen) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        AppClient client = new AppClient();
        WebViewProcessor.setWebViewClient(page, client);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(page).getJavascriptInterface(H5Util.H5_JS_INTERFACE) instanceof CalledByWebview17);

        client.onPageStarted(page, "https://shop.melsarel.com/cart", null);
        assertEquals("https://shop.melsarel.com/cart", H5Util.webUrl);
        client.onPageFinished(page, "https://shop.melsarel.com/cart");
        assertTrue(loaded.get(0).contains(ConfigModel.getInstance().getJsString()));
        assertEquals(H5Util.getJSPageMonitor(), loaded.get(1));
        assertEquals(H5Util.getJSEventMonitor(), loaded.get(2));

        // resource injection: the agent script goes before the page's first script
        LocalServer server = new LocalServer();
        assertNull(new AppClient().shouldInterceptRequest(page, server.url("/app.js")));
        ConfigModel.getInstance().setJsInjectMode("auto");
        AppClient injecting = new AppClient();
        assertEquals(ConfigModel.getInstance().getJsString() + LocalServer.PAGE_SCRIPT,
                body(injecting.shouldInterceptRequest(page, server.url("/app.js"))));
        assertNull(injecting.shouldInterceptRequest(page, server.url("/second.js")));
        assertEquals(ConfigModel.getInstance().getJsString() + LocalServer.PAGE_SCRIPT,
                body(new AppClient().shouldInterceptRequest(page, server.url("/app.gz.js"))));
    }
}
