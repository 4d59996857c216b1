package mitaza.test.loghandler;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import junit.framework.TestCase;

import mitaza.loghandler.impl.LogSenderImpl;

/**
 * Tests for {@link LogSenderImpl}.
 */
public class LogSenderImplTest extends TestCase {

    public void testCloseStopsReconnecting() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        LogSenderImpl sender = new LogSenderImpl();
        sender.setRemoteHost("localhost");
        sender.setPort(port);
        // Nothing listens yet, so the sender retries in the background until it is closed
        sender.connect();
        sender.close();

        ServerSocket server = new ServerSocket(port);
        // Longer than the 3 s between retries
        server.setSoTimeout(4500);
        try {
            server.accept();
            fail("A closed sender must not connect");
        } catch (SocketTimeoutException expected) {
        } finally {
            server.close();
        }
    }
}
