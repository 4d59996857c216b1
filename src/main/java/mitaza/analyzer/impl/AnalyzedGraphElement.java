package mitaza.analyzer.impl;

import mitaza.graph.GraphElement;

/**
 * The AnalyzedGraphElement represents a method call with a begin time and an end time. 
 * Most of it's labels can be provided directly at construction time, 
 * Unless the begin or the end-LogMessage is missing.
 */
public class AnalyzedGraphElement implements GraphElement {

	/** The begin time. */
	private final long beginTime;
	
	/** The end time.  0 if unknown.*/
	private long endTime;
	
	/** The category of the LogMessage. Often a class name. */
	private final String category;
	
	/** The plain logMessage from the received AnalyzedLoggingEvent. */
	private final String message;
	
	/** The arguments of the begin-Message. */
	private final String beginArguments;
	
	/** The end arguments. Null if the endTime is not known.*/
	private final String endArguments;
	
	/** The stackTrace where this LogMessage was issued. */
	private final String stackTrace;
	
	/** The threadID. */
	private final long threadID;
	
	/** The log message Id. */
	private final long id;

	/** The AnalyzedLoggingEvent that contains the begin-Message. */
	AnalyzedLoggingEvent beginningEvent;
	
	/** The AnalyzedLoggingEvent that contains the end-Message. */
	AnalyzedLoggingEvent endEvent;

	/**
	 * Constructor which initalizes the AnalyzedGraphElement with the given 
	 * {@link AnalyzedLoggingEvent} as BEGIN-Message. 
	 *
	 * @param event AnalyzedLoggingEvent
	 */
	public AnalyzedGraphElement(AnalyzedLoggingEvent event) {
		beginTime = event.getTimestamp();
		endTime = 0;
		category = event.getCategory();
		message= event.getMessage();
		stackTrace = event.getStackTrace();
		threadID = event.getThreadID();
		id = event.getID();
		beginningEvent= event;
		beginArguments = event.getArguments();
		endArguments= null;
	}

	
	/**
	 * Constructor which initalizes the AnalyzedGraphElement with the 
	 * a previous AnalyzedGraphElement (without END-Message)
	 * This can be used to update a AnalyzedGraphElement 
	 * with a new final know AnalyzedLoggingEvent.
	 * 
	 *   
	 * @param other
	 * @param event
	 */
	public AnalyzedGraphElement(AnalyzedGraphElement other, AnalyzedLoggingEvent event) {
		beginTime = other.beginTime;
		category = other.category;
		message= other.message;
		beginArguments = other.beginArguments;
		stackTrace = other.stackTrace;
		threadID = other.threadID;
		id = other.id;
		endTime = event.getTimestamp();
		endArguments = event.getArguments();
	}
	
	
	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getCategory()
	 */
	public String getCategory() {
		return category;
	}

	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getMessage()
	 */
	public String getMessage() {
		return message;
	}
	
	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getBeginArguments()
	 */
	public String getBeginArguments() {
		return beginArguments;
	}
	
	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getEndArguments()
	 */
	public String getEndArguments() {
		return endArguments;
	}
	
	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getStackTrace()
	 */
	public String getStackTrace() {
		return stackTrace;
	}


	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#isEnded()
	 */
	public boolean isEnded() {
		if (endTime != 0) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getBeginning()
	 */
	public long getBeginning() {
		return beginTime;
	}

	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getEnd()
	 */
	public long getEnd() {
		if (endTime == 0) {
			return System.currentTimeMillis();
		} else {
			return endTime;
		}
	}

	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getThreadId()
	 */
	public long getThreadId() {
		return threadID;
	}


	/* (non-Javadoc)
	 * @see mitaza.graph.GraphElement#getId()
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * @return the AnalyzedLoggingEvent that contains the begin-Message.
	 */
	public AnalyzedLoggingEvent getEvent() {
		return beginningEvent;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return message;
	}


}
