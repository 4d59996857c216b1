package mitaza.analyzer.impl;

import org.apache.log4j.Logger;

import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

/**
 * The AnalyzedLoggingEvent just takes a LogMessage and offers methods to retrieve its own values.
 *
 */
public class AnalyzedLoggingEvent {
	
	/** Constant to define unknown LoggingEvents.*/
	public static final int TYPE_UNKNOWN = 0;
	
	/** Constant to define BEGIN-LogMessages.*/
	public static final int TYPE_BEGIN = 1;
	
	/** Constant to define END-Logmessages.*/
	public static final int TYPE_END = 2;

	/** Class Logger.*/
	private static final Logger logger = Logger.getLogger(AnalyzedLoggingEvent.class);
	
	/** The LogMessage which constructed this event. */
	private final LogMessage logMessage;
	
	/** The id. */
	private final long id;
	
	/** The type (BEGIN, END, UNKNOWN) */
	private final int type;

	/**
	 * Instantiates a new analyzed logging event.
	 *
	 * @param logMessage the received LogMessage.
	 */
	public AnalyzedLoggingEvent(LogMessage logMessage) {
		this.logMessage = logMessage;
		this.id = logMessage.getID();
		if (logMessage instanceof BeginLogMessage) {
			logger.debug("BEGIN: " + logMessage.getMessage());
			type = TYPE_BEGIN;
		} else if (logMessage instanceof EndLogMessage) {
			logger.debug("END: " + logMessage.getMessage());
			type = TYPE_END;
		} else {
			type = TYPE_UNKNOWN;
		}
	}

	/**
	 * Class convenience method. 
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return logMessage.getTimestamp();
	}

	/**
	 * Class convenience method. 
	 * @return the stackTrace where the LogMessage was issued.
	 */
	public String getStackTrace() {
		return logMessage.getStackTrace();
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AnalyzedLoggingEvent[" + logMessage + "]";
	}

	
	/**
	 * Returns, whether this is a BEGIN or an END LogMessage.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Class convenience method. 
	 * @return the category
	 */
	public String getCategory() {
		return logMessage.getCategory();
	}

	/**
	 * Class convenience method. 
	 * @return the un-instrumented message
	 */
	public String getMessage() {
		return logMessage.getMessage();
	}

	/**
	 * Class convenience method. 
	 * @return the arguments of the LogMessage.
	 */
	public String getArguments() {
		return logMessage.getArguments();
	}
	
	/**
	 * Class convenience method. 
	 * @return the thread id.
	 */
	public long getThreadID() {
		return logMessage.getThreadID();
	}

	/**
	 * Class convenience method. 
	 * @return the id of this LoggingEvent.
	 */
	public long getID() {
		return id;
	}


}
