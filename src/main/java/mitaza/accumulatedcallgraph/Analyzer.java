/*
 * Folds the stretched call graph into an accumulated one, where calls with the same name under the
 * same accumulated parent share one node and siblings are kept ordered by total time, highest
 * first. The analyzer registers with the stretched analyzer, replays the calls it already holds,
 * then turns each stretched event into events for its own listeners. existingNodes links every
 * stretched node to its accumulated node, so a parent must be added before its children and a node
 * before its updates.
 */
package mitaza.accumulatedcallgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mitaza.accumulatedcallgraph.impl.CallGraphErrorImpl;
import mitaza.accumulatedcallgraph.impl.MethodNodeImpl;
import mitaza.stretchedcallgraph.Node;
import mitaza.stretchedcallgraph.ThreadNode;

public class Analyzer implements mitaza.stretchedcallgraph.CallGraphChangeListener {

    private final Set<CallGraphChangeListener> listeners;
    /**
     * Several stretched nodes can map to the same accumulated node, one per call merged into it.
     */
    private final Map<Node, MethodNode> existingNodes = new HashMap<>();
    /**
     * Accumulated nodes whose stretched parent is not a method node, kept in total-time order by
     * bubbleInPlace.
     */
    private final List<MethodNode> children;


    public Analyzer(mitaza.stretchedcallgraph.Analyzer analyzer) {
        listeners = new HashSet<>();
        children = new ArrayList<>();
        analyzer.addChangeListener(this);
        // Takes in the calls that the stretched analyzer already holds, parents before children.
        for (ThreadNode thread : analyzer.getThreads()) {
            addMethods(thread.getChildren());
        }
    }

    /**
     * Depth-first, parent before children, so each child's parent lookup in existingNodes finds
     * it.
     */
    private void addMethods(List<mitaza.stretchedcallgraph.MethodNode> nodes) {
        for (mitaza.stretchedcallgraph.MethodNode node : nodes) {
            methodAdded(node);
            addMethods(node.getChildren());
        }
    }

    public void addChangeListener(CallGraphChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(CallGraphChangeListener listener) {
        listeners.remove(listener);
    }

    public List<MethodNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Threads get no accumulated node, so their calls land in the top-level children list.
     */
    @Override
    public void threadAdded(ThreadNode node) {

    }

    @Override
    public void methodAdded(mitaza.stretchedcallgraph.MethodNode node) {
        boolean creatingNewNode = false;
        // For example, a second call of "run" under the same parent finds the first node, is
        // folded in by addElement, and listeners get methodUpdated instead of methodAdded.
        MethodNode newNode = getSiblingWithSameName(node);
        if (newNode == null) {
            creatingNewNode = true;
            newNode = createNode(node);
        }
        newNode.addElement(node);
        // Recorded so later updates of this call and lookups by its children find the merged node.
        existingNodes.put(node, newNode);
        for (CallGraphChangeListener listener : listeners) {
            if (creatingNewNode) {
                listener.methodAdded(newNode);
            } else {
                listener.methodUpdated(newNode);
            }
        }
        // Runs after the listeners hear of the node, because the switch events name nodes they
        // must already know.
        bubbleInPlace(newNode);
    }

    @Override
    public void methodUpdated(mitaza.stretchedcallgraph.MethodNode node) {
        // Precondition: the node went through methodAdded first.
        MethodNode existingMethod = existingNodes.get(node);
        existingMethod.replaceElement(node);
        for (CallGraphChangeListener listener : listeners) {
            listener.methodUpdated(existingMethod);
        }
        bubbleInPlace(existingMethod);
    }

    @Override
    public void errorAdded(mitaza.stretchedcallgraph.CallGraphError error) {
        // Wrapped once, so every listener gets the same instance.
        CallGraphError wrappedError = new CallGraphErrorImpl(error);
        for (CallGraphChangeListener listener : listeners) {
            listener.errorAdded(wrappedError);
        }
    }

    @Override
    public void elementsCleared() {
        existingNodes.clear();
        children.clear();
        for (CallGraphChangeListener listener : listeners) {
            listener.elementsCleared();
        }
    }

    private MethodNode getSiblingWithSameName(mitaza.stretchedcallgraph.MethodNode node) {
        Node parent = node.getParent();
        List<MethodNode> siblings;
        // Any other parent, such as a thread, means a top-level call.
        if (parent instanceof mitaza.stretchedcallgraph.MethodNode) {
            MethodNode parentMethod = existingNodes.get(parent);
            siblings = parentMethod.getChildren();
        } else {
            siblings = children;
        }
        for (MethodNode child : siblings) {
            if (child.getName().equals(node.getName())) {
                return child;
            }
        }
        return null;
    }

    private MethodNode createNode(mitaza.stretchedcallgraph.MethodNode node) {
        MethodNode newNode;
        Node parent = node.getParent();
        if (parent instanceof mitaza.stretchedcallgraph.MethodNode) {

            MethodNode parentMethod = existingNodes.get(parent);
            newNode = new MethodNodeImpl(parentMethod);
            parentMethod.addChild(newNode);
        } else {
            newNode = new MethodNodeImpl(null);
            children.add(newNode);
        }
        return newNode;
    }


    /**
     * One pass from the end to the front swaps each adjacent pair whose earlier node has less
     * total time, so a node that gained time climbs to its place. For times [5, 3, 8]: i=2 swaps 3
     * and 8 giving [5, 8, 3], then i=1 swaps 5 and 8 giving [8, 5, 3]. Each swap is reported as
     * methodsSwitched(going down, going up).
     */
    private void bubbleInPlace(MethodNode node) {

        MethodNode parent = node.getParent();
        List<MethodNode> siblings;
        if (parent != null) {
            siblings = parent.getChildren();
        } else {
            siblings = children;
        }
        for (int i = siblings.size() - 1; i > 0; i--) {
            MethodNode first = siblings.get(i - 1);
            MethodNode last = siblings.get(i);
            if (first.getTotalTime() < last.getTotalTime()) {
                siblings.set(i - 1, last);
                siblings.set(i, first);
                for (CallGraphChangeListener listener : listeners) {
                    listener.methodsSwitched(first, last);
                }
            }
        }
    }
}
