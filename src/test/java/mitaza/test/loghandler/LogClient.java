package mitaza.test.loghandler;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Simple TCP client that sends raw strings to a log server on the local host.
 */
public class LogClient {

    private final Socket socket;

    private final Writer writer;

    /**
     * @param port port of the log server on the local host
     * @throws Exception if the connection cannot be opened
     */
    public LogClient(int port) throws Exception {
        this.socket = new Socket(InetAddress.getLocalHost(), port);
        // Linger is turned off, so the 5 second timeout has no effect and close returns at once.
        this.socket.setSoLinger(false, 5);
        this.writer = new OutputStreamWriter(this.socket.getOutputStream());
    }

    /**
     * @param value string to send
     * @throws Exception if writing fails
     */
    public void sendString(String value) throws Exception {
        this.writer.write(value);
        // Flushing pushes each string onto the socket immediately, so the server can process it
        // while the test waits.
        this.writer.flush();
    }

    /**
     * @throws Exception if closing fails
     */
    public void close() throws Exception {
        // Closing the writer first sends any buffered characters before the socket goes away.
        writer.close();
        socket.close();
    }

}
