package mitaza.test.accumulatedcallgraph;

import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import mitaza.accumulatedcallgraph.Analyzer;
import mitaza.accumulatedcallgraph.CallGraphChangeListener;
import mitaza.accumulatedcallgraph.CallGraphError;
import mitaza.accumulatedcallgraph.impl.CallGraphErrorImpl;
import mitaza.graph.GraphModel;
import mitaza.stretchedcallgraph.MethodNode;
import mitaza.stretchedcallgraph.ThreadNode;

/**
 * Test class for {@link Analyzer}. Tests functionality
 * of conversion from {@link mitaza.stretchedcallgraph.MethodNode MethodNode}s from
 * {@link mitaza.stretchedcallgraph.Analyzer StretchedCallGraph} to
 * {@link mitaza.accumulatedcallgraph.MethodNode MethodNode}s (accumulated
 * call graph).
 */
public class AnalyzerTest extends TestCase {
    /**
     * Fresh model for every test; it is only used to build the stretched analyzer the accumulated
     * one wraps.
     */
    private GraphModel model;
    /**
     * Analyzer under test, rebuilt in setUp so no merged nodes or listeners leak between tests.
     */
    private Analyzer analyzer;
    
    protected void setUp() throws Exception {
        model = new GraphModel();
        mitaza.stretchedcallgraph.Analyzer stretchedAnalyzer = 
            new mitaza.stretchedcallgraph.Analyzer(model);
        analyzer = new Analyzer(stretchedAnalyzer);
    }
    
	/**
	 * A newly built analyzer must report zero roots before any callback arrives.
	 */
	public void testEmptyAnalyzer() {
	    assertEquals("Child list not empty", 0, analyzer.getChildren().size());
	}

    public void testInsertingSingleElement() {
        MethodNode node = createMethodNode(null, "DummyName", 1, 100, 1);

        // set expectations and create listener mock
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        // Recording phase: this call registers the expectation instead of running it, and
        // eqMethodNode(1) stands in for any accumulated node built from element id 1.
        listener.methodAdded(
                eqMethodNode(1));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // insert method
        analyzer.methodAdded(node);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 1, analyzer.getChildren().size());
        // Fails if methodAdded was never delivered; an unexpected extra call would already have
        // thrown during methodAdded.
        EasyMock.verify(listener);
    }
    
    /**
     * Updating a known method must keep one root and fire methodUpdated rather than methodAdded.
     */
    public void testUpdatingElement() {
        MethodNode node = createMethodNode(null, "DummyName", 1, 100, 0);

        // set expectations and create listener mock
        analyzer.methodAdded(node);
        // reset puts the replayed mock back into record mode so its stubs can be replaced with the
        // updated values.
        EasyMock.reset(node);
        // Total time changes from 0 to 150, so the stubbed isEnded flips from false to true.
        setExpectations(node, null, "DummyName", 1, 100, 150);
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        listener.methodUpdated(
                eqMethodNode(1));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // update method
        analyzer.methodUpdated(node);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 1, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }
    
    public void testInsertingTwoElementsWithDifferentName() {
        // insert first element
        MethodNode node1 = createMethodNode(null, "DummyName", 1, 100, 1);
        analyzer.methodAdded(node1);
        
        // set expectations and create listener mock
        MethodNode node2 = createMethodNode(null, "OtherDummyName", 2, 200, 1);
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        listener.methodAdded(
                eqMethodNode(2));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // insert second element
        analyzer.methodAdded(node2);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 2, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * Two roots with the same name merge into one accumulated node whose element ids are 1 and 2,
     * and an update is reported instead of an add.
     */
    public void testInsertingTwoElementsWithSameNameInRoot() {
        // insert first element
        MethodNode node1 = createMethodNode(null, "DummyName", 1, 100, 1);
        analyzer.methodAdded(node1);
        
        // set expectations and create listener mock
        MethodNode node2 = createMethodNode(null, "DummyName", 2, 200, 1);
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        // The matcher lists both element ids, so it only accepts the merged node.
        listener.methodUpdated(
                eqMethodNode(1, 2));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // insert second element
        analyzer.methodAdded(node2);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 1, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * Merging also applies below the root: two same-named children of one parent collapse into a
     * single child.
     */
    public void testInsertingTwoElementsWithSameNameOnSubnode() {
        // insert parent and first element
        MethodNode parent = createMethodNode(null, "Parent", 1, 100, 100);
        analyzer.methodAdded(parent);
        
        // The parent link comes from the stubbed getParent, which is how the analyzer places this
        // node under the accumulated "Parent" root.
        MethodNode node1 = createMethodNode(parent, "DummyName", 2, 100, 1);
        analyzer.methodAdded(node1);
        
        // set expectations and create listener mock
        MethodNode node2 = createMethodNode(parent, "DummyName", 3, 200, 1);
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        listener.methodUpdated(
                eqMethodNode(2, 3));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // insert second element
        analyzer.methodAdded(node2);

        // check listener and model state
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        assertEquals("Wrong size of analyzer model", 1, roots.size());
        // One child, not two, proves node1 and node2 were merged under the parent.
        assertEquals("Wrong size of child list of single root node", 1, roots.get(0).getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * A new root with a larger total time (100 versus 1) is added and then moved before the older
     * root.
     */
    public void testInsertingBiggerElement() {
        // insert first element
        MethodNode node1 = createMethodNode(null, "DummyName", 1, 100, 1);
        analyzer.methodAdded(node1);
        
        // set expectations and create listener mock
        MethodNode node2 = createMethodNode(null, "OtherDummyName", 2, 200, 100);
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        listener.methodAdded(
                eqMethodNode(2));
        // A plain createMock does not check call order, so this only requires that the switch
        // between nodes 1 and 2 happens at some point.
        listener.methodsSwitched(
                eqMethodNode(1),
                eqMethodNode(2));
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // insert second element
        analyzer.methodAdded(node2);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 2, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    @SuppressWarnings("boxing")
    public void testGetElementIds() {
        setupSomeElements();
        
        // check ids
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        // Index 2 is DummyName because roots are ordered by total time descending, as asserted in
        // setupSomeElements.
        Set<Long> dummyNameIds = roots.get(2).getElementIds();
        assertEquals("Wrong size of DummyName ids", 2, dummyNameIds.size());
        assertTrue("Required id not part of DummyName", dummyNameIds.contains(1l));
        assertTrue("Required id not part of DummyName", dummyNameIds.contains(2l));
        Set<Long> otherDummyNameIds = roots.get(1).getElementIds();
        assertEquals("Wrong size of OtherDummyName ids", 1, otherDummyNameIds.size());
        assertTrue("Required id not part of OtherDummyName", otherDummyNameIds.contains(3l));
    }
    
    public void testGetTotalTime() {
        setupSomeElements();
        
        // check total time
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        // Totals are summed over merged nodes: ThirdDummyName 300+0=300, OtherDummyName 200,
        // DummyName 1+100=101.
        assertEquals("Wrong total time of ThirdDummyName", 300, roots.get(0).getTotalTime());
        assertEquals("Wrong total time of OtherDummyName", 200, roots.get(1).getTotalTime());
        assertEquals("Wrong total time of DummyName", 101, roots.get(2).getTotalTime());
    }

    public void testIsEnded() {
        setupSomeElements();
        
        // check ending information
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        // ThirdDummyName includes node5 with total time 0, stubbed as not ended, so the merged
        // node reports not ended; DummyName's two parts are both ended.
        assertEquals("Wrong ending information for ThirdDummyName", false, roots.get(0).isEnded());
        assertEquals("Wrong ending information for OtherDummyName", true, roots.get(1).isEnded());
        assertEquals("Wrong ending information for DummyName", true, roots.get(2).isEnded());
    }

    public void testGetNumberOfCalls() {
        setupSomeElements();
        
        // check number of calls
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        // The call count equals the number of stretched nodes merged: two each for the DummyName
        // pair and the ThirdDummyName pair.
        assertEquals("Wrong number of calls for ThirdDummyName", 2l, roots.get(0).getNumberOfCalls());
        assertEquals("Wrong number of calls for OtherDummyName", 1l, roots.get(1).getNumberOfCalls());
        assertEquals("Wrong number of calls for DummyName", 2l, roots.get(2).getNumberOfCalls());
    }

    @SuppressWarnings("boxing")
    public void testAddingThread() {
        // Default mock with no recorded calls, so any listener invocation during threadAdded
        // throws.
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        ThreadNode thread = new ThreadNode(1);
        analyzer.addChangeListener(listener);
        
        // do not expect any call
        EasyMock.replay(listener);

        // add thread; check empty call list
        analyzer.threadAdded(thread);
        assertEquals("Child list not empty", 0, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * After removeChangeListener the mock must receive nothing, while the model itself still gains
     * the root.
     */
    public void testRemovingListener() {
        MethodNode node = createMethodNode(null, "DummyName", 1, 100, 1);

        // create listener mock, register and remove it again
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        analyzer.addChangeListener(listener);
        // Removal happens before replay, while the mock is still recording; only add and remove on
        // the analyzer are exercised here.
        analyzer.removeChangeListener(listener);
        EasyMock.replay(listener);

        // insert method
        analyzer.methodAdded(node);

        // check listener and model state
        assertEquals("Wrong size of analyzer model", 1, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * Clearing empties the root list and forwards elementsCleared to listeners.
     */
    public void testClearing() {
        MethodNode node1 = createMethodNode(null, "DummyName", 1, 100, 1);
        analyzer.methodAdded(node1);
        assertEquals("Wrong size of analyzer model", 1, analyzer.getChildren().size());
        
        // set expectations and create listener mock
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        listener.elementsCleared();
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // clear elements
        analyzer.elementsCleared();

        // check listener and model state
        assertEquals("Child list not empty", 0, analyzer.getChildren().size());
        EasyMock.verify(listener);
    }

    /**
     * A stretched-graph error is converted into an accumulated-graph CallGraphError before being
     * passed to listeners.
     */
    public void testError() {
        // set expectations and create listener mock
        CallGraphChangeListener listener = EasyMock.createMock(CallGraphChangeListener.class);
        CallGraphError error = new CallGraphErrorImpl("Category", "Description");
        // Without a matcher EasyMock compares arguments with equals, so this passes only if the
        // forwarded error equals one built from the same category and description.
        listener.errorAdded(error);
        analyzer.addChangeListener(listener);
        EasyMock.replay(listener);

        // add error
        analyzer.errorAdded(new mitaza.stretchedcallgraph.impl.CallGraphErrorImpl("Category", "Description"));

        // check listener state
        EasyMock.verify(listener);
    }

    //
    // helper methods
    //
    private MethodNode createMethodNode(MethodNode parent, String name, long id, long endTime, long totalTime) {
        // A nice mock returns default values for any call that is not stubbed, so analyzer calls
        // beyond the stubbed getters do not fail the test.
        MethodNode node = EasyMock.createNiceMock(MethodNode.class);
        setExpectations(node, parent, name, id, endTime, totalTime);
        return node;
    }

    private void setExpectations(MethodNode node, MethodNode parent, String name, long id, long endTime, long totalTime) {
        // Stubs answer any number of calls, so the analyzer may query each getter repeatedly.
        EasyMock.expect(node.getParent()).andStubReturn(parent);
        EasyMock.expect(node.getName()).andStubReturn(name);
        EasyMock.expect(node.getElementId()).andStubReturn(id);
        EasyMock.expect(node.getEnd()).andStubReturn(endTime);
        EasyMock.expect(node.getTotalTime()).andStubReturn(totalTime);
        // A zero total time is treated as a still-running call; any other value means ended.
        EasyMock.expect(node.isEnded()).andStubReturn(totalTime != 0);
        // Switches the node to replay mode; callers that restub it must reset it first.
        EasyMock.replay(node);
    }

    /**
     * Builds five roots across three names and asserts their order, so later tests can address
     * merged nodes by index.
     */
    @SuppressWarnings("boxing")
    private void setupSomeElements() {
        // insert elements into analyzer model
        MethodNode node1 = createMethodNode(null, "DummyName", 1, 100, 1);
        MethodNode node2 = createMethodNode(null, "DummyName", 2, 200, 100);
        MethodNode node3 = createMethodNode(null, "OtherDummyName", 3, 400, 200);
        MethodNode node4 = createMethodNode(null, "ThirdDummyName", 4, 500, 300);
        // Ends at 200 with total time 0, so it is the one unfinished call and adds nothing to
        // ThirdDummyName's 300.
        MethodNode node5 = createMethodNode(null, "ThirdDummyName", 5, 200, 0);
        analyzer.methodAdded(node1);
        analyzer.methodAdded(node2);
        analyzer.methodAdded(node3);
        analyzer.methodAdded(node4);
        analyzer.methodAdded(node5);
        
        // ensure correct order
        List<mitaza.accumulatedcallgraph.MethodNode> roots = analyzer.getChildren();
        // The expected order is by accumulated total time, 300, 200, 101, not by insertion order.
        assertEquals("Wrong name of first element", "ThirdDummyName", roots.get(0).getName());
        assertEquals("Wrong name of second element", "OtherDummyName", roots.get(1).getName());
        assertEquals("Wrong name of third element", "DummyName", roots.get(2).getName());
    }

    //
    // matcher methods
    //
    private static mitaza.accumulatedcallgraph.MethodNode eqMethodNode(long... ids) {
        // reportMatcher queues the matcher for the surrounding recorded call, and the returned
        // null is only the placeholder argument that call receives.
        EasyMock.reportMatcher(new MethodNodeEquals(ids));
        return null;
    }
}
