/*
 * Builds one call tree per thread from a GraphModel's elements, nesting each element under the
 * most recently added node it falls inside by time. The constructor registers with the model and
 * then replays the elements already there through elementAdded. Nodes are indexed by thread id and
 * by element id, and elementReplaced uses the second index to find the node to update.
 * Inconsistencies are reported to CallGraphChangeListeners as errors rather than thrown.
 */
package mitaza.stretchedcallgraph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.graph.GraphModelChangeListener;
import mitaza.stretchedcallgraph.impl.CallGraphErrorImpl;

public class Analyzer implements GraphModelChangeListener {

    private final Map<Long,ThreadNode> threads;
    private final Map<Long,MethodNode> elements;
    private final Set<CallGraphChangeListener> listeners;

    public Analyzer(GraphModel model) {
        this.threads = new HashMap<>();
        this.elements = new HashMap<>();
        this.listeners = new HashSet<>();
        model.addChangeListener(this);

        for(GraphElement element : model.getElements()) {
            elementAdded(element);
        }
    }

    public void addChangeListener(CallGraphChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(CallGraphChangeListener listener) {
        listeners.remove(listener);
    }

    public Collection<ThreadNode> getThreads() {
        return Collections.unmodifiableCollection(threads.values());
    }
    
    @Override
    public void elementAdded(GraphElement element) {
        ThreadNode thread = getThreadNode(element);
        placeElement(element,thread,thread.getChildren());
    }
    
    /**
     * Follows the last child down each level. The element becomes a sibling once that child is
     * ended and ended strictly before the element begins; otherwise it goes one level deeper.
     * Example: with last child A spanning 0 to 100, an element beginning at 150 becomes A's
     * sibling. One spanning 50 to 120 lands inside A and then raises the late-ending error, since
     * 100 < 120.
     */
    private void placeElement(GraphElement element,Node parent,List<MethodNode> children) {
        if(children.isEmpty()) {
            putElement(element, parent);
        }
        else {
            MethodNode lastNode = children.get(children.size()-1);
            
            if(lastNode.isEnded() && (lastNode.getEnd() < element.getBeginning())) {
                putElement(element, parent);
            }
            else {
                placeElement(element,lastNode,lastNode.getChildren());
                if(lastNode.getEnd() < element.getEnd()) {
                    addError("Child ends too late",
                        "End of "+element.getMessage()+
                        " is after end of "+lastNode.getName());
                }
            }
        }
    }
    
    private void putElement(GraphElement element,Node parent) {
        // The cast holds because both shown Node implementations return a MethodNode from
        // addChild; a repeated element id overwrites the earlier index entry.
        MethodNode node = (MethodNode) parent.addChild(element);
        elements.put(element.getId(), node);
        
        for(CallGraphChangeListener listener : listeners) {
            listener.methodAdded(node);
        }

        // Never fires under a thread, since the thread's isEnded now sees the open node just
        // added.
        if (!element.isEnded() && parent.isEnded()) {
            addError("Unbounded child",
                    "At least one child of " + parent.getName() + " is unbounded");
        }
    }
    
    private void addError(String category,String description) {
        CallGraphError error = new CallGraphErrorImpl(category,description);
        for(CallGraphChangeListener listener : listeners) {
            listener.errorAdded(error);
        }
    }

    @Override
    public void elementReplaced(GraphElement oldElement, GraphElement newElement) {
        MethodNode node = elements.get(oldElement.getId());
        node.updateInformation(newElement);
        for(CallGraphChangeListener listener : listeners) {
            listener.methodUpdated(node);
        }
        // Children are only validated once this node has an end to compare against.
        if (!node.isEnded()) {
            return;
        }
        for (MethodNode child : node.getChildren()) {
            if (!child.isEnded()) {
                addError("Unbounded child",
                        "At least one child of " + node.getName() + " is unbounded");
                continue;
            }
            if (child.getEnd() > node.getEnd()) {
                addError("Child ends too late",
                        "At least one child of " + node.getName() + " ends too late");
            }
        }
    }
    
    @Override
    public void elementsCleared() {
        threads.clear();
        elements.clear();
        for (CallGraphChangeListener listener : listeners) {
            listener.elementsCleared();
        }
    }
    
    private ThreadNode getThreadNode(GraphElement element) {
        if(!threads.containsKey(element.getThreadId())) {
            ThreadNode node = new ThreadNode(element.getThreadId());
             threads.put(element.getThreadId(),node);
             // Runs before placeElement adds anything, so listeners hear of a thread before its
             // first method.
             for(CallGraphChangeListener listener : listeners) {
                 listener.threadAdded(node);
             }
        }
        return threads.get(element.getThreadId());
    }

}
