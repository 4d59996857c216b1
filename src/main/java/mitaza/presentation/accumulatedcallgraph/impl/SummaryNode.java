/*
 * Root of the call graph tree, with no parent and blank time columns. Its children are the
 * top-level method nodes.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import javax.swing.tree.TreeNode;

public final class SummaryNode extends Node {
    @Override
    public TreeNode getParent() {
        return null;
    }

    @Override
    public String toString() {
        return "Summary";
    }

    @Override
    public String getTotalTime() {
        return "";
    }

    @Override
    public String getTimeInMethod() {
        return "";
    }

    @Override
    public String getName() {
        return "Summary";
    }

    @Override
    public long getNumberOfCalls() {
        // The root row always shows 1 in the Calls column.
        return 1;
    }

    /**
     * Removes all top-level nodes at once; the caller must then report the structure change to the
     * tree model.
     */
    public void clearChildren() {
        children.clear();
    }
}
