package mitaza.loghandler.impl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import mitaza.loghandler.LogMessage;
import mitaza.loghandler.LogSender;

/**
 * Sends serialized {@link mitaza.loghandler.LogMessage}s to a remote host,
 * reconnecting in the background when the connection is lost.
 */
public class LogSenderImpl implements LogSender {

  private static final int DEFAULT_PORT = 4446;
  private static final int RECONNECTION_DELAY = 3000;
  private static final Logger logger = Logger.getLogger(LogSenderImpl.class);
  private InetAddress address;
  private int port = DEFAULT_PORT;
  private ObjectOutputStream oos;
  private Socket socket;
  private Connector connector;

  public void setRemoteHost(String host) {
    logger.debug("setRemoteHost(" + host + ")");
    this.address = getAddressByName(host);
  }

  public void setPort(int port) {
    logger.debug("setPort(" + port + ")");
    this.port = port;
  }

  /**
   * Synchronized so that concurrent callers do not interleave objects on the one stream.
   */
  public synchronized void sendLogMessage(LogMessage logMessage) {
    if (logger.isDebugEnabled()) {
      logger.debug("sendLogMessage(" + logMessage + ")");
    }
    // While oos is null (not yet connected, or reconnecting) the message is dropped without any
    // error.
    if (oos != null) {
      try {
        oos.writeObject(logMessage);
        oos.flush();
        // Clears the stream's table of already-written objects, so a reused or changed object is
        // sent in full again and the table does not keep growing.
        oos.reset();
      } catch (IOException e) {
        // The broken connection's socket is closed. Clearing the stream stops further writes until
        // the connector thread installs a new one.
        closeSocket();
        oos = null;
        logger.warn("Detected problem with connection", e);
        fireConnector();
      }
    }
  }

  public synchronized void close() {
    logger.debug("close()");
    if (oos != null) {
      try {
        oos.close();
      }
      catch (IOException e) {
        logger.error("Could not close oos.", e);
      }
      oos = null;
    }
    closeSocket();
    if (connector != null) {
      // The flag stops the retry loop and the interrupt ends its sleep. A connection that the
      // thread opens meanwhile is closed again, not installed.
      connector.interrupted = true;
      connector.interrupt();
      connector = null;
    }
  }

  public synchronized void connect() {
    logger.debug("connect()");
    if (address == null) {
      address = getAddressByName("localhost");
    }

    try {
      // Drops any earlier stream and stops a running connector before opening a new socket.
      close();
      install(new Socket(address, port));
    } catch (IOException e) {
      String msg = "Could not connect to remote server at [" + address.getHostName() + "].";
      msg += " Will try again later.";
      fireConnector();
      logger.error(msg, e);
    }
  }

  @Override
  public String toString() {
    return "LogSender[" + address + ":" + port + "]";
  }

  private void fireConnector() {
    // At most one connector runs at a time; the thread clears this field itself once connected, so
    // a later failure can start a new one.
    if (connector == null) {
      logger.debug("Starting a new connector thread.");
      connector = new Connector();
      // Daemon, so a pending retry never keeps the JVM alive.
      connector.setDaemon(true);
      connector.setPriority(Thread.MIN_PRIORITY);
      connector.start();
    }
  }

  /**
   * Writes the stream header on a newly opened socket and makes it the current connection. When
   * the header cannot be written, the socket is closed again.
   */
  private void install(Socket newSocket) throws IOException {
    try {
      oos = new ObjectOutputStream(newSocket.getOutputStream());
      socket = newSocket;
    } catch (IOException e) {
      newSocket.close();
      throw e;
    }
  }

  private void closeSocket() {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        logger.error("Could not close socket.", e);
      }
      socket = null;
    }
  }

  /**
   * Returns null when the host cannot be resolved; connect() then falls back to localhost.
   */
  private InetAddress getAddressByName(String host) {
    try {
      return InetAddress.getByName(host);
    } catch (UnknownHostException e) {
      logger.error("Could not find address of [" + host + "].", e);
      return null;
    }
  }

  /**
   * Retries the connection periodically until it succeeds or is interrupted.
   */
  private class Connector extends Thread {

    volatile boolean interrupted = false;

    @Override
    public void run() {
      while(!interrupted) {
        try {
          // Waits before every attempt, so the first retry comes 3000 ms after the failure.
          sleep(RECONNECTION_DELAY);
          logger.debug("Attempting connection to " + address.getHostName());
          Socket socket = new Socket(address, port);
          // Locks the sender, whose stream and connector fields sendLogMessage and close use.
          synchronized (LogSenderImpl.this) {
            if (interrupted) {
              socket.close();
              return;
            }
            install(socket);
            connector = null;
            logger.debug("Connection established. Exiting connector thread.");
            break;
          }
        } catch (InterruptedException e) {
          logger.debug("Connector interrupted. Leaving loop.");
          return;
        } catch(ConnectException e) {
          logger.debug("Remote host " + address.getHostName() + " refused connection.");
        } catch (IOException e) {
          logger.debug("Could not connect to " + address.getHostName() + ". Exception is " + e);
        }
      }
    }
  }

}
