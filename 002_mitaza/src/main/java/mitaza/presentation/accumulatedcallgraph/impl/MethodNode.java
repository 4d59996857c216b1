/*
 * Wraps an analyzer MethodNode as a table row, formats its times as millisecond strings and
 * exposes its element ids for focus selection.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.util.Set;

/**
 * Implements {@link javax.swing.tree.TreeNode}.
 * Displays a method in the Accumulated Call Graph.
 * 
 */
public final class MethodNode extends Node {

    private final Node parent;
    private final mitaza.accumulatedcallgraph.MethodNode node;

    public MethodNode(Node parent, mitaza.accumulatedcallgraph.MethodNode node) {
        this.parent = parent;
        this.node = node;
        // Recursively wraps every child present now, so the whole subtree is copied at
        // construction; this constructor does not see children added to the analyzer node later.
        for (mitaza.accumulatedcallgraph.MethodNode method : node.getChildren()) {
            children.add(new MethodNode(this, method));
        }
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getTotalTime() {
        // A plus sign marks a method that has not yet ended: 120 ms still running reads "120 ms+".
        return node.getTotalTime() + " ms" + (node.isEnded() ? "" : "+");
    }

    @Override
    public String getTimeInMethod() {
        return node.getTimeInMethod() + " ms";
    }

    @Override
    public String getName() {
        return node.getName();
    }

    @Override
    public long getNumberOfCalls() {
        return node.getNumberOfCalls();
    }

    public Set<Long> getElementIds() {
        return node.getElementIds();
    }
}
