/*
 * Callback contract through which a log message is handed to a receiver, one message per call.
 */
package mitaza.loghandler;

public interface LogListener
{
	void receiveLogMessage(LogMessage logMessage);
}
