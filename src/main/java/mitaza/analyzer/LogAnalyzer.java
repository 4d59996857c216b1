package mitaza.analyzer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import mitaza.analyzer.impl.AnalyzedGraphElement;
import mitaza.analyzer.impl.AnalyzedLoggingEvent;
import mitaza.graph.GraphModel;
import mitaza.loghandler.LogListener;
import mitaza.loghandler.LogMessage;

/**
 * The LogAnalyzer combines a BEGIN with a corresponding END Message. It manipulates the GraphModel, whenever a new LogMessage is received.
 *
 */
public class LogAnalyzer implements LogListener {
	/** Class logger. */
	private static final Logger logger = Logger.getLogger(LogAnalyzer.class);
	
	/** The GraphModel. */
	private final GraphModel model;
	
	/** The AnalyzedGraphElement stack mapped on the incoming AnalyzedLoggingEvents.
	 *  The order of the GraphElements corresponds with the begin-time. 
	 */
	private final List<AnalyzedGraphElement> elementStack;
	

	/**
	 * Instantiates a new log analyzer.
	 *
	 * @param model GraphModel which will be manipulated according to the incoming LogMessages.
	 */
	public LogAnalyzer(GraphModel model) {
		this.model = model;
		elementStack = new ArrayList<AnalyzedGraphElement>();
	}

	
	/**
	 * The method which will be called to transmit a LogMessage to this class.
	 *
	 * @param message LogMessage
	 */
	public synchronized void receiveLogMessage(LogMessage message) {
		AnalyzedLoggingEvent ale = new AnalyzedLoggingEvent(message);
		if (ale.getType() != AnalyzedLoggingEvent.TYPE_UNKNOWN) {
			analyzeLogs(ale);
		} else {
			logger.info("Ignoring " + message);
		}
	}

	/**
	 * This method analyzes the received logs and manipulates the model accordingly.
	 *
	 * @param event the AnalyzedLoggingEvent
	 */
	private void analyzeLogs(AnalyzedLoggingEvent event) {
		if (event.getType() == AnalyzedLoggingEvent.TYPE_BEGIN) {
			logger.debug("Begin " + event.getMessage());
			AnalyzedGraphElement element = new AnalyzedGraphElement(event);
			model.putElement(element);
			elementStack.add(element);
		} else if (event.getType() == AnalyzedLoggingEvent.TYPE_END) {
			logger.debug("End " + event.getMessage());
			AnalyzedGraphElement element = findMatchingElement(event);
			if (element != null) {
				AnalyzedGraphElement newElement = new AnalyzedGraphElement(element,event);
				model.replaceElement(element,newElement);
			} else {
				logger.warn("No match for " + event);
			}
		} else {
			logger.info("Ignoring " + event);
		}
	}

	/**
	 * Find the AnalyzedGraphElement that matches this event's starting event.
	 * This is the GraphElement which has the same message (un-instrumented Message) and the same ThreadId.
	 * A matching GraphElement is removed from the Stack and returned
	 * @param event AnalyzedLoggingEvent an the END Message
	 *
	 * @return the corresponding AnalyzedGraphElement (just the labels) null, if no matching could be found.
	 */
	private AnalyzedGraphElement findMatchingElement(AnalyzedLoggingEvent event) {
		for (int i = elementStack.size() - 1; i >= 0; i--) {
			AnalyzedGraphElement element = elementStack.get(i);
			AnalyzedLoggingEvent foundEvent = element.getEvent();			
			if ((foundEvent != null)
				&& (foundEvent.getMessage().equals(event.getMessage()))
				&& (foundEvent.getThreadID() == event.getThreadID())
			) {
				elementStack.remove(i);
				return element;
			}
		}
		return null;
	}

}
