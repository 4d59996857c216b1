/*
 * Contract for sending log messages to a configurable remote host and port, with explicit connect
 * and close.
 */
package mitaza.loghandler;

public interface LogSender
{
	void setRemoteHost(String remoteHost);

	void setPort(int port);

	void sendLogMessage(LogMessage logMessage);

	void close();

	void connect();
}
