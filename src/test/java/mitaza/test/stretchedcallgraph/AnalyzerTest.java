/*
 * Checks how Analyzer turns GraphElement insertions and replacements in a GraphModel into a tree
 * of ThreadNode and MethodNode objects, and into events on a CallGraphChangeListener. Each test
 * records the expected listener calls on an EasyMock mock, replays it, changes the model, then
 * verifies. EasyMock compares recorded arguments by equals, so the nodes and errors built here
 * only need to equal the ones the analyzer creates. In these tests an element that begins inside
 * another on the same thread is expected as its child.
 */
package mitaza.test.stretchedcallgraph;

import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.stretchedcallgraph.Analyzer;
import mitaza.stretchedcallgraph.CallGraphChangeListener;
import mitaza.stretchedcallgraph.MethodNode;
import mitaza.stretchedcallgraph.ThreadNode;
import mitaza.stretchedcallgraph.impl.CallGraphErrorImpl;
import mitaza.stretchedcallgraph.impl.MethodNodeImpl;

public class AnalyzerTest extends TestCase {

	private GraphModel model;
	private Analyzer analyzer;

	protected void setUp() throws Exception {
		model = new GraphModel();
		analyzer = new Analyzer(model);
	}

	public void testEmptyAnalyzer() {
		// then
		assertEquals("Thread list not empty", 0, analyzer.getThreads().size());
	}

	public void testReplacingElement() {
		// given -> Replacing an open GraphElement with a closed GraphElement with the same id
		final GraphElement openElement = createOpenGraphElement("Message", 100, 1);
		final ThreadNode threadNode = new ThreadNode(0);
		final MethodNode openNode = new MethodNodeImpl(threadNode, openElement);
		// createMock rejects any call that was not recorded, so an extra event such as a second
		// threadAdded fails at the call; verify then catches expected events that never came.
		CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
		analyzer.addChangeListener(listener);
		// These calls only record expectations until replay; the first element on thread 0 should
		// produce both a new thread and a method under it.
		listener.threadAdded(threadNode);
		listener.methodAdded(openNode);
		EasyMock.replay(listener);

		// when -> Adding the open GraphElement
		model.putElement(openElement);

		EasyMock.verify(listener);

		// then -> The thread node should now contain the open method node
		Collection<ThreadNode> nodes = analyzer.getThreads();
		assertEquals("Incorret number of thread nodes", 1, nodes.size());
		ThreadNode foundThreadNode = nodes.iterator().next();
		List<MethodNode> methodNodes = foundThreadNode.getChildren();
		assertEquals("Incorrect number of method nodes", 1, methodNodes.size());
		MethodNode methodNode = methodNodes.get(0);
		assertEquals("Node should not be ended", false, methodNode.isEnded());
		// getting the times should be illegal in nodes that are not ended
		try {
			methodNode.getTotalTime();
			fail("getTotalTime should fail when isEnded is false");
		} catch (IllegalStateException e) {
		}
		try {
			methodNode.getTimeInMethod();
			fail("getTimeInMethod should fail when isEnded is false");
		} catch (IllegalStateException e) {
		}
		assertEquals("Node should have no children", 0, methodNode
				.getChildren().size());
		assertEquals("Node id should match element id", openElement.getId(),
				methodNode.getElementId());
		assertEquals("Incorrect message", "Message", methodNode.getName());

		// given -> When there is the full GraphElement (ending and beginning) with the same Id
		GraphElement closedElement = createGraphElement("Message", 100, 200, 1);
		// The expected node hangs off the thread node already found; the replacement must report
		// only methodUpdated, with no new thread or method event.
		MethodNode updatedNode = new MethodNodeImpl(foundThreadNode, closedElement);
		// reset drops the earlier expectations and returns the mock to record mode for the second
		// round.
		EasyMock.reset(listener);
		listener.methodUpdated(updatedNode);
		EasyMock.replay(listener);

		// when -> Putting the second element into the model
		model.replaceElement(openElement, closedElement);

		EasyMock.verify(listener);

		// then -> The method node should now be ended
		nodes = analyzer.getThreads();
		assertEquals("Incorret number of thread nodes", 1, nodes.size());
		foundThreadNode = nodes.iterator().next();
		methodNodes = foundThreadNode.getChildren();
		assertEquals("Incorrect number of method nodes", 1, methodNodes.size());
		methodNode = methodNodes.get(0);
		assertEquals("Node should be ended", true, methodNode.isEnded());
		// Both times are 200 − 100 = 100; with no children, time in the method equals the total
		// time.
		assertEquals("Incorrect time in method", 100, methodNode.getTimeInMethod());
		assertEquals("Incorrect total time for method", 100,
				methodNode.getTotalTime());
		assertEquals("Node should have no children", 0, methodNode
				.getChildren().size());
		assertEquals("Node id should match element id",
				openElement.getId(), methodNode.getElementId());
		assertEquals("Incorrect message", "Message", methodNode.getName());
	}

	public void testTooLongChild() {
		// given
		GraphElement parent = createGraphElement("Message", 100, 200, 1);
		model.putElement(parent);
		// Message2 starts at 150, inside Message's 100–200, so it is nested under Message, yet it
		// ends at 300, after the parent's 200.
		GraphElement child = createGraphElement("Message2", 150, 300, 2);
		CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
		analyzer.addChangeListener(listener);

		ThreadNode threadNode = new ThreadNode(0);
		MethodNode parentNode = new MethodNodeImpl(threadNode, parent);
		MethodNode childNode = new MethodNodeImpl(parentNode, child);
		
		final CallGraphErrorImpl error = new CallGraphErrorImpl(
				"Child ends too late",
				"End of Message2 is after end of Message");
		// The child is still added, and the error is reported alongside it.
		listener.methodAdded(childNode);
		listener.errorAdded(error);
		EasyMock.replay(listener);

		// when
		model.putElement(child);

		EasyMock.verify(listener);
	}
	
	public void testEndingParentWithUnboundedChild() {
		// given
		GraphElement parent = createOpenGraphElement("Message", 100, 1);
		GraphElement openChild = createOpenGraphElement("Message2", 150, 2);
		model.putElement(parent);
		model.putElement(openChild);
		
		// Same id as the open parent, now ending at 200, while the child begun at 150 has no end
		// yet.
		GraphElement closedParent = createGraphElement("Message", 100, 200, 1);
		CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
		analyzer.addChangeListener(listener);
		
		ThreadNode threadNode = new ThreadNode(0);
		final MethodNode parentNode = new MethodNodeImpl(threadNode, closedParent);
		
		final CallGraphErrorImpl error = new CallGraphErrorImpl(
				"Unbounded child",
				"At least one child of Message is unbounded");
		// Closing the parent yields the update plus an error, because an ended parent holds a
		// child without an end; no event for the child itself is expected.
		listener.methodUpdated(parentNode);
		listener.errorAdded(error);
		EasyMock.replay(listener);
		
		// when
		model.replaceElement(parent, closedParent);
		
		// then
		EasyMock.verify(listener);
	}

	public void testNewUnboundedChildInBoundedParent() {
		// given
		final GraphElement parent = createGraphElement("Message", 100, 200, 1);
		model.putElement(parent);
		GraphElement openChild = createOpenGraphElement("Message2", 150, 2);
		CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
		analyzer.addChangeListener(listener);
		
		ThreadNode threadNode = new ThreadNode(0);
		MethodNode parentNode= new MethodNodeImpl(threadNode, parent);
		MethodNode childNode = new MethodNodeImpl(parentNode, openChild);
		final CallGraphErrorImpl error = new CallGraphErrorImpl(
				"Unbounded child",
				"At least one child of Message is unbounded");
		// The reverse order: a child without an end added to an already ended parent raises the
		// same error.
		listener.methodAdded(childNode);
		listener.errorAdded(error);
		EasyMock.replay(listener);
		
		// when
		model.putElement(openChild);
		
		// then
		EasyMock.verify(listener);
	}

	private GraphElement createOpenGraphElement(final String message,
			final long beginning, final long id) {
		// An end of -1 marks the element as not yet ended; see isEnded.
		return createGraphElement(message, beginning, -1, id);
	}

	private GraphElement createGraphElement(final String message,
			final long beginning, final long end, final long id) {
		// Only message, times and id vary; every element reports thread id 0, so all of them fall
		// under the single ThreadNode(0) the tests expect.
		return new GraphElement() {

			public String getCategory() {
				return "Category";
			}

			public String getMessage() {
				return message;
			}

			public String getBeginArguments() {
				return "Beginning arguments";
			}

			public String getEndArguments() {
				return "Ending arguments";
			}

			public String getStackTrace() {
				return "Stack trace";
			}

			public boolean isEnded() {
				// Only exactly -1 means open; any other end value, including 0, counts as ended.
				if (end != -1) {
					return true;
				} else {
					return false;
				}
			}

			public long getBeginning() {
				return beginning;
			}

			public long getEnd() {
				return end;
			}

			public long getThreadId() {
				return 0;
			}

			public long getId() {
				return id;
			}
		};
	}
}
