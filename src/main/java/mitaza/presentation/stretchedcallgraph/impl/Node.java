package mitaza.presentation.stretchedcallgraph.impl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import mitaza.helpers.EnumerationAdapter;

/**
 * Implements {@link TreeNode}.
 * Base class for the summary, thread and method rows of the Stretched Call Graph.
 */
public abstract class Node implements TreeNode {

	protected final List<Node> children = new ArrayList<Node>();

	public abstract TreeNode getParent();

	public abstract String getName();

	public abstract String getTotalTime();

	public abstract String getTimeInMethod();

	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(TreeNode node) {
		// Returns -1 when the node is not a child.
		return children.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public Enumeration children() {
		return new EnumerationAdapter(children.iterator());
	}

	/**
	 * Appends, so the new child is the last one.
	 */
	public void addChild(Node child) {
		children.add(child);
	}
}
