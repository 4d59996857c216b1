package mitaza.presentation.stretchedcallgraph.impl;

import java.util.Collection;

import javax.swing.tree.TreeNode;

/**
 * Root of the tree, with one child for each thread. A null parent marks it as the top node.
 */
public final class SummaryNode extends Node {

	public SummaryNode(Collection<mitaza.stretchedcallgraph.ThreadNode> threads) {
		for (mitaza.stretchedcallgraph.ThreadNode thread : threads) {
			children.add(new ThreadNode(this, thread));
		}
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	public String toString() {
		return "Summary";
	}

	/**
	 * The summary root shows blank time cells.
	 */
	public String getTotalTime() {
		return "";
	}

	public String getTimeInMethod() {
		return "";
	}

	public String getName() {
		return "Summary";
	}

	/**
	 * This fires no model event, so the caller must report a structure change.
	 */
	public void clearChildren() {
		children.clear();
	}
}
