package com.melsarel.appb9mega1;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP server on 127.0.0.1 for the HTTP hooks: /ok answers 200 "ok" (and the trace header to a
 * request that carries the request-info header), anything else 500 "failed".
 */
class LocalServer {
    final HttpServer server;
    volatile String lastRequestInfo;

    LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/", ex -> {
            lastRequestInfo = ex.getRequestHeaders().getFirst("IXNODOR_REQUEST_INFO");
            if (lastRequestInfo != null) {
                ex.getResponseHeaders().add("IXNODOR_TRACE", "true");
            }
            boolean ok = ex.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "ok" : "failed").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain");
            ex.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
