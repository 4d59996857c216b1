/*
 * GUI tree node that wraps one analyzer method node. It reads every column value from that node on
 * demand, so a refreshed row shows the current figures.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.util.Set;

public final class MethodNode extends Node {
    private final Node parent;
    private final mitaza.accumulatedcallgraph.MethodNode node;

    public MethodNode(Node parent, mitaza.accumulatedcallgraph.MethodNode node) {
        this.parent = parent;
        this.node = node;
        // Builds GUI nodes for the analyzer node's current children recursively, in the same
        // order; ChangeListener relies on this order to pair them up.
        for (mitaza.accumulatedcallgraph.MethodNode child : node.getChildren()) {
            children.add(new MethodNode(this, child));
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
        // A trailing plus marks a method that has not ended yet, for example "40 ms+".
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
