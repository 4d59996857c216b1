/*
 * A log4j appender that turns events whose rendered text starts with "BEGIN " or "END " into
 * BeginLogMessage or EndLogMessage objects and passes them to a LogSender. log4j sets remoteHost
 * and port through the setters, then activateOptions connects the sender, and close shuts it down
 * only once.
 */
package mitaza.loghandler;

import java.util.StringTokenizer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import mitaza.loghandler.impl.LogSenderImpl;

public class MonsterAppender extends AppenderSkeleton {
	private final LogSender sender;

	public MonsterAppender() {
		this(new LogSenderImpl());
	}

	public MonsterAppender(LogSender sender) {
		this.sender = sender;
	}

	public void setRemoteHost(final String remoteHost) {
		sender.setRemoteHost(remoteHost);
	}

	public void setPort(final int port) {
		sender.setPort(port);
	}


	public void activateOptions() {
		sender.connect();
	}

	public synchronized void close() {
		// closed is the field from AppenderSkeleton, so a second close does nothing.
		if(this.closed)
			return;
		this.closed = true;
		sender.close();
	}

	public void append(final LoggingEvent event) {
		if (event == null) {
			return;
		}

		String renderedMessage = event.getRenderedMessage();

		final LogMessage logMessage;
		// The prefixes are case-sensitive. For "BEGIN doWork(1, 2)", the rest "doWork(1, 2)" gives
		// the message "doWork" and the arguments "(1, 2)".
		if (renderedMessage.startsWith("BEGIN ")) {
			renderedMessage = renderedMessage.substring(6);
			logMessage = new BeginLogMessage(event.getLoggerName(), getActualMessage(renderedMessage), getArguments(renderedMessage));
		} else if (renderedMessage.startsWith("END ")) {
			renderedMessage = renderedMessage.substring(4);
			logMessage = new EndLogMessage(event.getLoggerName(), getActualMessage(renderedMessage), getArguments(renderedMessage));
		}
		else {
			// Something else, report it and ignore it
			System.out.println("Unknown log message: " + renderedMessage);
			// Text with neither prefix is printed to standard output and is not sent.
			return;
		}
		sender.sendLogMessage(logMessage);
	}

	public void sendLogMessage(LogMessage logMessage)
	{
		sender.sendLogMessage(logMessage);
	}

	public boolean requiresLayout() {
		return false;
	}


	private String getActualMessage(String message)
	{
		StringTokenizer st = new StringTokenizer(message, "( ");
		// Takes the text up to the first '(' or space. If the rest is empty or only those
		// characters, nextToken throws NoSuchElementException.
		return st.nextToken();
	}

	private String  getArguments(String message)
	{
		int firstParenthesis = message.indexOf('(');
		int firstSpace = message.indexOf(' ');
		String argumentList=null;
		if (firstParenthesis == -1 && firstSpace == -1)
			return null;
		// With no parenthesis, everything after the first space is taken: "run x y" gives "x y".
		// With both, the earlier one wins, and a parenthesis is kept while a space is dropped.
		if (firstParenthesis == -1)
			argumentList = message.substring(firstSpace+1);
		else if (firstSpace == -1)
			argumentList = message.substring(firstParenthesis);
		else
			argumentList = message.substring(Math.min(firstSpace+1, firstParenthesis));

		return argumentList;
	}
}
