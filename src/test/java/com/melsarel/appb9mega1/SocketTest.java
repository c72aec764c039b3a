package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.socket.SocketProcessor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Sockets as woven code makes them: SocketProcessor in place of new Socket(...). */
public class SocketTest extends AppTestBase {

    @Test
    public void socketLifeGivesSocketRows() throws Exception {
        // as the collector's settings turn it on
        ConfigModel.getInstance().setOpenSocket(true);
        ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try (Socket s = echo.accept()) {
                s.getOutputStream().write(s.getInputStream().read());
            } catch (IOException ignored) {
            }
        });
        server.start();

        Socket socket = SocketProcessor.Socket("127.0.0.1", echo.getLocalPort());
        socket.getOutputStream().write(new byte[]{7});
        byte[] answer = new byte[1];
        assertEquals(1, socket.getInputStream().read(answer));
        assertEquals(7, answer[0]);
        socket.close();
        echo.close();

        try {
            SocketProcessor.Socket("127.0.0.1", echo.getLocalPort());
        } catch (IOException refused) {
        }

        for (String status : new String[]{"0", "1", "2", "3", "4"}) {
            String mark = "\"ss\":\"" + status + "\"";
            assertTrue(status, rows("socket_infos", mark, 10000).stream().anyMatch(r -> r.contains(mark)));
        }
        assertTrue(rows("socket_infos", "\"eco\":10050", 10000).stream().anyMatch(r -> r.contains("\"eco\":10050")));
    }
}
