/*
 * Supplies the TreeNode plumbing shared by summary and method rows over one mutable child list,
 * and leaves the parent, name, call count and time texts to subclasses.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import mitaza.helpers.EnumerationAdapter;

/**
 * Implements {@link TreeNode}.
 * Base class for the summary and method rows of the Accumulated Call Graph.
 * 
 */
public abstract class Node implements TreeNode {

    protected final List<Node> children = new ArrayList<Node>();

    public abstract TreeNode getParent();

    public abstract String getName();

    public abstract long getNumberOfCalls();

    public abstract String getTotalTime();

    public abstract String getTimeInMethod();

    public void switchNodes(Node goingDown, Node goingUp) {
        // Assumes goingUp sits right after goingDown and swaps them: for [a, b, c] with goingDown
        // b and goingUp c, the list becomes [a, c, b].
        int firstIndex = getIndex(goingDown);
        children.set(firstIndex, goingUp);
        children.set(firstIndex + 1, goingDown);
    }

    public List<Node> getChildren() {
        // Returns the live list rather than a copy, so changes made by callers alter the tree.
        return children;
    }

    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getIndex(TreeNode node) {
        // Gives -1 when the node is not a child.
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        if (children.size() == 0) return true;
        return false;
    }

    public Enumeration children() {
        return new EnumerationAdapter(children.iterator());
    }

    public void addChild(Node child) {
        children.add(child);
    }
}
