/*
 * Accepts TCP connections on a port and passes every decoded log message to the registered
 * listeners. The run loop blocks in accept and gives each client socket its own daemon Slurper
 * thread. That thread gets a Deserializer from the factory, reads until end of input or an error,
 * and then closes the socket. Reader threads deliver messages through notifyListeners, which
 * shares the listener list with addLogListener under the server's lock. The order of use is:
 * construct (this binds the port), add listeners, start, then call stopServer.
 */
package mitaza.loghandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LogServer extends Thread
{
    private static final Logger logger = Logger.getLogger(LogServer.class);

    private final DeserializerFactory deserializerFactory;
    private final ServerSocket server;
    private final List<LogListener> logListeners;

    public LogServer(int port, DeserializerFactory deserializerFactory) throws IOException
    {
        // Marked as a daemon so an idle or blocked accept loop does not keep the JVM alive.
        setDaemon(true);
        // The port is bound here rather than in run, so a port already in use makes the
        // constructor fail with IOException.
        server = new ServerSocket(port);
        logListeners = new ArrayList<LogListener>();
        this.deserializerFactory = deserializerFactory;
    }

    public synchronized void addLogListener(LogListener listener)
    {
        logListeners.add(listener);
    }

    /**
     * Connections already accepted are left alone; their reader threads keep running until their
     * own input ends.
     */
    public void stopServer()
    {
        logger.debug("Stopping server");
        interrupt();
        try
        {
            // Closing the socket makes the accept blocked in run throw SocketException. Run treats
            // that as a normal stop because isClosed is then true.
            server.close();
        }
        catch (IOException e)
        {
            logger.error("Error closing server socket", e);
        }
    }

    public void run()
    {
        try
        {
            while (true)
            {
                Socket client;
                logger.debug("Waiting for a connection");
                try
                {
                    client = server.accept();
                }
                catch (SocketException e)
                {
                    // We can get a SocketException here if the server is closed so first check if
                    // the server is closed. If it is then we can exit this method
                    if (server.isClosed())
                    {
                        // The server socket has been closed so we can exit
                        return;
                    }
                    // Any other socket failure while the server is still open falls through to the
                    // outer catch, which ends the loop.
                    throw e;
                }

                logger.debug("Got a connection from " + client.getInetAddress().getHostName());
                Thread t = new Thread(new Slurper(client));
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException e)
        {
            logger.error("Error accepting connections, stopping.", e);
        }
    }

    /**
     * Synchronized with addLogListener so the list never changes during this loop. As a result,
     * listeners handle one message at a time, even across several connections.
     */
    private synchronized void notifyListeners(LogMessage logMessage)
    {
        for (LogListener listener : logListeners)
        {
            listener.receiveLogMessage(logMessage);
        }
    }

    private class Slurper implements Runnable
    {
        private final Socket client;

        Slurper(Socket client)
        {
            this.client = client;
        }

        public void run()
        {
            logger.debug("Starting to get data");
            try
            {        
                Deserializer deserializer = deserializerFactory.createDeserializer(client.getInputStream());

                while (true)
                {
                    LogMessage logMessage = deserializer.getNextMessage();

                    if (logMessage == null)
                    {
                        // Got eof
                        logger.debug("No more input");
                        break;
                    }

                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Got log message: " + logMessage);
                    }
                    
                    notifyListeners(logMessage);
                }
            }
            catch (DeserializerException e)
            {
                logger.error("Error receiving data", e);
            }
            catch (IOException e)
            {
                logger.error("Error receiving data", e);
            }
            catch (RuntimeException e)
            {
                // For example a time that is no dateTime; the connection is still closed below.
                logger.error("Error receiving data", e);
            }

            // Reached after end of input or after any caught error, so the socket is closed in
            // both cases.
            try
            {
                client.close();
            }
            catch (IOException e)
            {
                logger.error("Error closing connection", e);
            }
        }
    }
}
