package mitaza.loghandler;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Common superclass for BeginLogMessage and EndLogMessage
 *
 * Represents a single log message sent to all LogListeners.
 *
 * Contains information about the name of the method that is being watched,
 * the arguments of that method, the current thread, the current stack trace and the
 * current timestamp. LogMessages are sent to all LogListeners.
 *
 */
public abstract class LogMessage implements Serializable {

	private final String stackTrace;

    private final String category;
    private final String message;
    private final String arguments;

    private final long timestamp;
    private final long threadID;
    private final long id;

	/**
	 * The ids, time and stack trace are taken in the thread that builds the message.
	 */
	protected LogMessage(String category, String message, String arguments) {
		this(IdGenerator.getNextSequenceNumber(), IdGenerator.getThreadId(), System.currentTimeMillis(),
				category, message, arguments, createStackTrace());
	}

	protected LogMessage(long id, long threadID, long timestamp, String category, String message, String arguments, String stackTrace) {
		this.id = id;
		this.threadID = threadID;
		this.timestamp = timestamp;
		this.category = category;
		// Null message, arguments and stack trace become empty strings, but category may stay
		// null.
		this.message = (message == null ? "" : message);
		this.arguments = (arguments == null ? "" : arguments);
		this.stackTrace = (stackTrace == null ? "" : stackTrace);
	}

	/**
	 * @return the category of this message
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the arguments
	 */
	public String getArguments() {
		return arguments;
	}

	/**
	 * @return the stackTrace
	 */
	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the threadID
	 */
	public long getThreadID() {
		return threadID;
	}

	/**
	 * @return the id
	 */
	public long getID() {
		return id;
	}

	private static String createStackTrace() {
		final Throwable t = new Throwable();
		final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);

        String s = stringWriter.toString();

        // This drops the Throwable header and every frame up to the last log4j or
        // mitaza frame, so the trace starts at the caller that logged. If neither
        // occurs, -1 becomes 0 and only the header line is cut. If no newline follows, indexOf
        // gives -1, and -1+1 keeps the whole text.
        int lastUninteresting = Math.max(s.lastIndexOf("at org.apache.log4j."), s.lastIndexOf("at mitaza."));
        // Skip past the last uninteresting frame to the end of its line
        lastUninteresting++;
        s = s.substring(s.indexOf('\n', lastUninteresting)+1);

        return s;
	}

}
