/*
 * Wraps one GraphElement as a node of the call tree, with a fixed parent and a child list that
 * grows through addChild. The element reference is replaceable, so updateInformation changes the
 * name, end and timings while the node's place in the tree and its children stay. Durations come
 * from the element's end minus its beginning and are refused while the element is open.
 */
package mitaza.stretchedcallgraph.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mitaza.graph.GraphElement;
import mitaza.stretchedcallgraph.MethodNode;
import mitaza.stretchedcallgraph.Node;

public class MethodNodeImpl implements MethodNode {
    private List<MethodNode> children;
    private final Node parent;
    private GraphElement element;
    
    public MethodNodeImpl(Node parent, GraphElement element) {
        if(parent == null) {
            throw new IllegalArgumentException("Parent is null");
        }
        if(element == null) {
            throw new IllegalArgumentException("Element is null");
        }
        children = new ArrayList<>();
        this.parent = parent;
        this.element = element;
    }

    @Override
    public Node addChild(GraphElement element) {
        MethodNodeImpl node = new MethodNodeImpl(this,element);
        children.add(node);
        return node;
    }

    /**
     * Analyzer calls this on replacement and keeps the same node object, so references listeners
     * already hold see the new data.
     */
    @Override
    public void updateInformation(GraphElement newElement) {
        this.element = newElement;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public List<MethodNode> getChildren() { 
        return Collections.unmodifiableList(children);
    }

    @Override
    public long getElementId() {
        return element.getId();
    }
    
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("Method ");
        string.append(element.getMessage());
        string.append(": ");
        string.append(element.getEnd()-element.getBeginning());
        string.append(" (");
        for(Node node : children) {
            string.append(node.toString());
        }
        string.append(")");
        return string.toString();
    }

    @Override
    public boolean isEnded() {
        return element.isEnded();
    }

    /**
     * Checks this element and its direct children only; an open grandchild does not make this
     * false.
     */
    @Override
    public boolean isThisAndSublevelEnded() {
        if(!element.isEnded()) {
            return false;
        }
        for(MethodNode child : children) {
            if(!child.isEnded()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public long getEnd() {
        return element.getEnd();
    }
    
    @Override
    public long getTotalTime() {
        if(!isEnded()) {
            throw new IllegalStateException("getTotalTime() makes no sense when isEnded() is false");
        }
        return element.getEnd()-element.getBeginning();
    }

    /**
     * Own time is total time minus the children's totals. Example: a call lasting 100 with
     * children lasting 30 and 20 gives 50. Any open child makes its getTotalTime throw, so this
     * throws too.
     */
    @Override
    public long getTimeInMethod() {
        if(!isEnded()) {
            throw new IllegalStateException("getTimeInMethod() makes no sense when isEnded() is false");
        }
        long timeInSubMethods = 0;
        for(Node node : children) {
            timeInSubMethods += node.getTotalTime();
        }
        return this.getTotalTime()-timeInSubMethods;
    }

    @Override
    public String getName() {
        return element.getMessage();
    }
    
    /**
     * Hashing by name keeps equals consistent: equal nodes share the same element object and so
     * the same message.
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof MethodNodeImpl)) {
            return false;
        }
        else {
            //TODO: Figure out a smarter test
            if(((MethodNodeImpl)other).element == element) {
                return true;
            }
            else {
                return false;
            }
        }
    }
}
