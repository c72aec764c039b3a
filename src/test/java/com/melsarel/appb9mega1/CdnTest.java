package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.http.okhttp3.Okhttp3Processor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.Test;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.record.CNAME;
import org.minidns.record.Record;

/**
 * CDN detection on a request to www.melsarel-shop.example (the test JVM's hosts file points it at this
 * machine), whose name a DNS server on this machine answers with a CNAME into a CDN.
 */
public class CdnTest extends AppTestBase {

    /** A DNS server on 127.0.0.1:53: one CNAME, and an empty answer to anything else. */
    static void startDns(String name, String cname) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53));
        Thread server = new Thread(() -> {
            byte[] buf = new byte[1500];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    DnsMessage query = new DnsMessage(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                    DnsMessage.Builder answer = query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR).setRecursionAvailable(true);
                    if (query.getQuestion().type == Record.TYPE.CNAME && query.getQuestion().name.ace.equals(name)) {
                        answer.addAnswer(new Record<>(name, Record.TYPE.CNAME, Record.CLASS.IN, 60, new CNAME(cname), false));
                    }
                    byte[] out = answer.build().toArray();
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void cnameChainNamesTheCdnOfTheRequest() throws Exception {
        startDns("www.melsarel-shop.example", "shop.examplecdn.net");
        // the collector's CDN list names examplecdn.net
        assertTrue(waitFor(() -> "ExampleCDN".equals(ConfigModel.getInstance().getKeywordCdnNameMaps().get("examplecdn.net")), 10000));
        LocalServer server = new LocalServer();
        String url = server.url("/ok").replace("127.0.0.1", "www.melsarel-shop.example");
        Okhttp3Processor.newCall(new OkHttpClient(), new Request.Builder().url(url).build()).execute().close();

        JSONObject row = OkHttp3Test.request("www.melsarel-shop.example:" + server.server.getAddress().getPort() + "/ok");
        assertEquals(1, row.getInt("cdn_state"));
        assertEquals("ExampleCDN", row.getString("cdn_name"));
        assertTrue(row.getString("cdn_cname").startsWith("shop.examplecdn.net"));
    }
}
