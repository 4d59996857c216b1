/*
 * Tests for LogAnalyzer that feed it BEGIN and END log messages and then inspect the GraphModel it
 * writes into. Each matched BEGIN/END pair is expected to become exactly one graph element. That
 * element carries the pair's category, message and stack trace, with the BEGIN timestamp as its
 * beginning and the END timestamp as its end. The cases cover a single pair, an END with no BEGIN,
 * interleaved pairs, nested pairs, and identical pairs on different threads. The element checks
 * assume the model returns elements in order of their beginnings.
 */
package mitaza.test.analyzer;

import java.util.Iterator;

import junit.framework.TestCase;

import mitaza.analyzer.LogAnalyzer;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.loghandler.BeginLogMessage;
import mitaza.loghandler.EndLogMessage;
import mitaza.loghandler.LogMessage;

public class LogAnalyzerTest extends TestCase {
	private GraphModel model;
	private LogAnalyzer analyzer;
	private int idCounter;

	/**
	 * JUnit runs this before each test, so every test starts with an empty model, a new analyzer
	 * and message ids counting from 0.
	 */
	protected void setUp() throws Exception {
		model= new GraphModel();
		analyzer= new LogAnalyzer(model);
		idCounter= 0;
	}

	/**
	 * One BEGIN at 100 and its END at 200, both on thread 1, should give one element spanning 100
	 * to 200.
	 */
	public void testSinglePair() throws Exception {
		analyzer.receiveLogMessage(createBeginLogMessage("category", "message", null, "stack trace", 100, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category", "message", null, "stack trace", 200, 1));
		
		assertEquals("Number of elements incorrect", 1, model.getElements().size());
		GraphElement element= model.getElements().iterator().next();
		assertEquals("Category of element is incorrect", "category", element.getCategory());
		assertEquals("Message of element is incorrect", "message", element.getMessage());
		assertEquals("Stack trace of element is incorrect", "stack trace", element.getStackTrace());
		assertEquals("Beginning is incorrect", 100, element.getBeginning());
		assertEquals("End is incorrect", 200, element.getEnd());
	}
	
	public void testEndInBeginnings() throws Exception {
		//an END without a preceding BEGIN should not produce an element
		analyzer.receiveLogMessage(createEndLogMessage("category", "message", null, "stack trace", 50, 1));
		// This runs on the same analyzer and model. testSinglePair's expected count of 1 therefore
		// holds only if the stray END at 50 created no element and left nothing that pairs with
		// the later messages.
		testSinglePair();
	}
	
	/**
	 * Interleaved order B1, B2, E1, E2. Each END must close the open BEGIN with the same category
	 * and message, not just the latest one, giving 100–300 and 200–400.
	 */
	public void testOverlappingPairs() throws Exception {
		analyzer.receiveLogMessage(createBeginLogMessage("category1", "message1", null, "stack trace1", 100, 1));
		analyzer.receiveLogMessage(createBeginLogMessage("category2", "message2", null, "stack trace2", 200, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category1", "message1", null, "stack trace1", 300, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category2", "message2", null, "stack trace2", 400, 1));
		
		assertEquals("Number of elements incorrect", 2, model.getElements().size());
		// The first element returned is taken to be the one that began first (at 100).
		Iterator<GraphElement> it= model.getElements().iterator();
		GraphElement element= it.next();
		assertEquals("Category of element 1 is incorrect", "category1", element.getCategory());
		assertEquals("Message of element 1 is incorrect", "message1", element.getMessage());
		assertEquals("Stack trace of element 1 is incorrect", "stack trace1", element.getStackTrace());
		assertEquals("Beginning of element 1 is incorrect", 100, element.getBeginning());
		assertEquals("End of element 1 is incorrect", 300, element.getEnd());
		element= it.next();
		assertEquals("Category of element 2 is incorrect", "category2", element.getCategory());
		assertEquals("Message of element 2 is incorrect", "message2", element.getMessage());
		assertEquals("Stack trace of element 2 is incorrect", "stack trace2", element.getStackTrace());
		assertEquals("Beginning of element 2 is incorrect", 200, element.getBeginning());
		assertEquals("End of element 2 is incorrect", 400, element.getEnd());
	}
	
	/**
	 * Nested order B1, B2, E2, E1: the inner pair 200–300 lies inside the outer pair 100–400.
	 */
	public void testInnerPair() throws Exception {
		analyzer.receiveLogMessage(createBeginLogMessage("category1", "message1", null, "stack trace1", 100, 1));
		analyzer.receiveLogMessage(createBeginLogMessage("category2", "message2", null, "stack trace2", 200, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category2", "message2", null, "stack trace2", 300, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category1", "message1", null, "stack trace1", 400, 1));
		
		assertEquals("Number of elements incorrect", 2, model.getElements().size());
		// Element 1 ends last (400) yet is expected first, so the order follows beginnings, not
		// ends.
		Iterator<GraphElement> it= model.getElements().iterator();
		GraphElement element= it.next();
		assertEquals("Category of element 1 is incorrect", "category1", element.getCategory());
		assertEquals("Message of element 1 is incorrect", "message1", element.getMessage());
		assertEquals("Stack trace of element 1 is incorrect", "stack trace1", element.getStackTrace());
		assertEquals("Beginning of element 1 is incorrect", 100, element.getBeginning());
		assertEquals("End of element 1 is incorrect", 400, element.getEnd());
		element= it.next();
		assertEquals("Category of element 2 is incorrect", "category2", element.getCategory());
		assertEquals("Message of element 2 is incorrect", "message2", element.getMessage());
		assertEquals("Stack trace of element 2 is incorrect", "stack trace2", element.getStackTrace());
		assertEquals("Beginning of element 2 is incorrect", 200, element.getBeginning());
		assertEquals("End of element 2 is incorrect", 300, element.getEnd());
	}
	
	/**
	 * Same category and message on threads 1 and 2. Pairing must also match the thread id,
	 * otherwise the END at 300 could close thread 2's BEGIN at 200 instead of thread 1's at 100.
	 */
	public void testOverlappingEqualPairsInDifferentThreads() throws Exception {
		analyzer.receiveLogMessage(createBeginLogMessage("category1", "message1", null, "stack trace1", 100, 1));
		analyzer.receiveLogMessage(createBeginLogMessage("category1", "message1", null, "stack trace2", 200, 2));
		analyzer.receiveLogMessage(createEndLogMessage("category1", "message1", null, "stack trace1", 300, 1));
		analyzer.receiveLogMessage(createEndLogMessage("category1", "message1", null, "stack trace2", 400, 2));
		
		assertEquals("Number of elements incorrect", 2, model.getElements().size());
		Iterator<GraphElement> it= model.getElements().iterator();
		GraphElement element= it.next();
		assertEquals("Category of element 1 is incorrect", "category1", element.getCategory());
		assertEquals("Message of element 1 is incorrect", "message1", element.getMessage());
		assertEquals("Stack trace of element 1 is incorrect", "stack trace1", element.getStackTrace());
		assertEquals("Beginning of element 1 is incorrect", 100, element.getBeginning());
		assertEquals("End of element 1 is incorrect", 300, element.getEnd());
		element= it.next();
		assertEquals("Category of element 2 is incorrect", "category1", element.getCategory());
		assertEquals("Message of element 2 is incorrect", "message1", element.getMessage());
		assertEquals("Stack trace of element 2 is incorrect", "stack trace2", element.getStackTrace());
		assertEquals("Beginning of element 2 is incorrect", 200, element.getBeginning());
		assertEquals("End of element 2 is incorrect", 400, element.getEnd());
	}

	/**
	 * Every message, BEGIN or END, takes the next idCounter value. Ids are therefore unique and
	 * rise in send order within a test. Every call here passes null as the argument.
	 */
	private LogMessage createBeginLogMessage(String category, String message, String argument, String stackTrace, long timestamp, long threadID) {
		return new BeginLogMessage(idCounter++, threadID, timestamp, category, message, argument, stackTrace);
	}
	/**
	 * Same as the BEGIN helper but builds an EndLogMessage, drawing on the same id counter.
	 */
	private LogMessage createEndLogMessage(String category, String message, String argument, String stackTrace, long timeStamp, long threadID) {
		return new EndLogMessage(idCounter++, threadID, timeStamp, category, message, argument, stackTrace);
	}

}
