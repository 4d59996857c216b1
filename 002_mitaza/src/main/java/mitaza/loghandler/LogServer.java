/*
 * Accepts TCP connections on one port and, for each client, starts a daemon Slurper thread that
 * reads LogMessages until the stream ends and passes each one to every registered LogListener. The
 * DeserializerFactory chooses the wire format for each connection. Registering and notifying
 * listeners both synchronize on the server, so listeners are called one at a time even when
 * several clients send at once. stopServer closes the socket, and that ends run.
 */
package mitaza.loghandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * LogServer receives LogMessage objects on a socket, read with a Deserializer.
 *
 * It accepts multiple connections. One thread is created for every connection to wait (Slurper)
 *
 */
public class LogServer extends Thread {
	private final static Logger logger = Logger.getLogger(LogServer.class);
	private final DeserializerFactory deserializerFactory;
	private final ServerSocket server;
	private final List<LogListener> logListeners;

	public LogServer(int port, DeserializerFactory deserializerFactory) throws IOException {
		setDaemon(true);
		// The port is bound here, so a port already in use fails the constructor before any thread
		// runs.
		this.server = new ServerSocket(port);
		this.logListeners = new ArrayList<LogListener>();
		this.deserializerFactory = deserializerFactory;
	}

	public synchronized void addLogListener(LogListener listener) {
		logListeners.add(listener);
	}

	public void stopServer() {
		logger.debug("Stopping server");
		interrupt();
		try {
			// Closing the socket makes the accept that is blocked in run throw a SocketException,
			// which run treats as a shutdown.
			server.close();
		} catch (IOException e) {
			logger.error("Error closing server socket", e);
		}
	}

	public void run() {
		try {
			while (true) {
				logger.debug("Waiting for a connection");
				Socket client;
				try {
					client = server.accept();
				} catch (SocketException e) {
					// A SocketException on a closed socket is the normal stop path; any other one
					// is rethrown and logged below, and that also ends the loop.
					if (server.isClosed()) {
						break;
					}
					throw e;
				}
				logger.debug("Got a connection from " + client.getInetAddress().getHostName());

				Thread t = new Thread(new Slurper(client));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			logger.error("Error accepting connections, stopping.", e);
		}

	}

	/**
	 * This shares its lock with addLogListener, so the list cannot change during iteration, and a
	 * slow listener delays every connection.
	 */
	private synchronized void notifyListeners(LogMessage logMessage) {
		for (LogListener listener : logListeners) {
			listener.receiveLogMessage(logMessage);
		}
	}

	private class Slurper implements Runnable {
		private final Socket client;

		Slurper(final Socket client) {
			this.client = client;
		}

		public void run() {
			LogServer.logger.debug("Starting to get data");

			try {
				Deserializer deserializer = deserializerFactory.createDeserializer(client.getInputStream());

				while (true) {
					LogMessage logMessage = deserializer.getNextMessage();
					if (logMessage == null) {
						break;
					}

					if (logger.isDebugEnabled()) {
						logger.debug("Got log message: " + logMessage);
					}

					notifyListeners(logMessage);
				}
				logger.debug("No more input");
			} catch (DeserializerException e) {
				logger.error("Error receiving data", e);
			} catch (IOException e) {
				logger.error("Error receiving data", e);
			} catch (RuntimeException e) {
				// For example a time that is no dateTime; the connection is still closed below.
				logger.error("Error receiving data", e);
			}

			// This runs after a normal end and after each caught exception, so the socket is
			// closed either way.
			try {
				client.close();
			} catch (IOException e) {
				logger.error("Error closing connection", e);
			}
		}
	} // Slurper
}
