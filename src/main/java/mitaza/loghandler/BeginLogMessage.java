/*
 * Marks the begin kind of log message. It is built either locally from category, message and
 * arguments, or from fields already received.
 */
package mitaza.loghandler;

/**
 * A LogMessage that is sent to all LogListeners
 * when a block of code is entered
 *
 */
public final class BeginLogMessage extends LogMessage {

	public BeginLogMessage(String category, String message, String arguments) {
		super(category, message, arguments);
	}

	public BeginLogMessage(long id,
			long threadID, long timestamp, String category, String message, String arguments, String stackTrace) {
		super(id, threadID, timestamp, category, message, arguments, stackTrace);
	}


    /**
     * The stack trace is left out of this text.
     */
    public String toString() {
        return "BeginLogMessage[id:" + getID() +
                ",threadID:" + getThreadID() +
                ",timestamp:" + getTimestamp() +
                ",category:" + getCategory() +
                ",message:" + getMessage() +
                ",arguments:" + getArguments() + "]";
    }
}
