package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.h5.x5webview.CWX5WebView;
import com.ixnodor.agent.app.mobile.h5.x5webview.CWX5WebViewClient;
import com.ixnodor.agent.app.mobile.h5.x5webview.X5WebViewProcessor;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class X5WebViewTest extends AppTestBase {

    /** The app's own client, as woven code makes it extend CWX5WebViewClient. */
    static class AppClient extends CWX5WebViewClient {
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void x5WebViewGetsBridgeAndAgentScript() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        // X5 runs on the system WebView here (no X5 core on the device)
        assertTrue(shadowOf((android.webkit.WebView) new CWX5WebView(screen).getView())
                .getJavascriptInterface(H5Util.H5_JS_INTERFACE) instanceof CalledByWebview17);
        final List<String> loaded = new ArrayList<>();
        WebView page = new WebView(screen) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        AppClient client = new AppClient();
        X5WebViewProcessor.setWebViewClient(page, client);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface(H5Util.H5_JS_INTERFACE) instanceof CalledByWebview17);

        client.onPageStarted(page, "https://shop.melsarel.com/x5", null);
        assertEquals("https://shop.melsarel.com/x5", H5Util.webUrl);
        client.onPageFinished(page, "https://shop.melsarel.com/x5");
        assertTrue(loaded.get(0).contains(ConfigModel.getInstance().getJsString()));
        assertEquals(H5Util.getJSEventMonitor(), loaded.get(loaded.size() - 1));

        LocalServer server = new LocalServer();
        assertNull(new AppClient().shouldInterceptRequest(page, server.url("/app.js")));
        ConfigModel.getInstance().setJsInjectMode("auto");
        String injected = ConfigModel.getInstance().getJsString() + LocalServer.PAGE_SCRIPT;
        assertEquals(injected, body(new AppClient().shouldInterceptRequest(page, server.url("/app.js"))));
        assertEquals(injected, body(new AppClient().shouldInterceptRequest(page, request(server.url("/app.gz.js")))));
        assertEquals(injected, body(new AppClient().shouldInterceptRequest(page, request(server.url("/app.js")), new Bundle())));
    }
}
