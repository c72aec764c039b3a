package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.socket.SocketProcessor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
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

        // two sockets open at once keep their own records; their streams pass on bytes and closes
        ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Socket first = SocketProcessor.Socket("127.0.0.1", listener.getLocalPort());
        Socket second = SocketProcessor.Socket("127.0.0.1", listener.getLocalPort());
        String firstId = connectedId(first.getLocalPort());
        String secondId = connectedId(second.getLocalPort());

        // one byte, whatever its value
        second.getOutputStream().write(200);
        assertTrue(hasRow(secondId, "\"dn\":1,\"dtn\":1,"));
        first.getOutputStream().close();
        second.getInputStream().close();
        assertTrue(first.isClosed() && second.isClosed());
        assertTrue(hasRow(firstId, "\"ss\":\"4\""));
        listener.close();
    }

    private static String connectedId(int clientPort) throws Exception {
        String mark = "\"cPort\":" + clientPort + ",";
        String row = rows("socket_infos", mark, 10000).stream().filter(r -> r.contains(mark) && r.contains("\"ss\":\"1\"")).findFirst().get();
        return new JSONObject(row).getString("sc_id");
    }

    private static boolean hasRow(String socketId, String part) throws Exception {
        return waitFor(() -> rows("socket_infos", socketId, 0).stream().anyMatch(r -> r.contains(socketId) && r.contains(part)), 10000);
    }
}
