package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.JSManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The agent script as pages get it, run by node on a page of its own (src/test/resources/page.js). */
public class InjectedScriptTest {

    @Test
    public void scriptDefinesWhatItCallsAndReportsThroughTheBridge() throws Exception {
        File script = File.createTempFile("agent", ".js");
        Files.write(script.toPath(), JSManager.JSString.getBytes(StandardCharsets.UTF_8));
        Process node = new ProcessBuilder("node", new File(getClass().getResource("/page.js").toURI()).getPath(), script.getPath())
                .redirectErrorStream(true).start();
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, node.waitFor());
        // the page monitor starts a page, its first report arrives, IxnodorAddEvent and the fetch
        // wrapper run, the fetch is reported as ajax and the JS error with the page's trace id
        assertTrue(out, out.contains("\"getPageId1\""));
        assertTrue(out, out.contains("\"ressend:trace-9\""));
        assertTrue(out, out.contains("\"ajaxsend\""));
        assertTrue(out, out.contains("\"errsend:trace-9\""));
        assertTrue(out, out.contains("\"addEvent\":\"function\""));
        // a click's text loses its line breaks, and only those
        assertTrue(out, out.contains("\"send:Returnnow\""));
    }
}
