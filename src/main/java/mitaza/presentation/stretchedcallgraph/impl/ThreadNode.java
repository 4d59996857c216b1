/*
 * A GUI tree node for one analyzer thread, placed under the summary node. It wraps the thread's
 * existing method nodes when created, and leaves both time columns blank.
 */
package mitaza.presentation.stretchedcallgraph.impl;

import javax.swing.tree.TreeNode;

public final class ThreadNode extends Node {
	private final mitaza.stretchedcallgraph.ThreadNode threadNode;
	private final Node parent;

	public ThreadNode(Node parent, mitaza.stretchedcallgraph.ThreadNode threadNode) {
		this.threadNode = threadNode;
		this.parent = parent;

		for (mitaza.stretchedcallgraph.MethodNode m : threadNode.getChildren()) {
			children.add(new MethodNode(this, m));
		}
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	public String toString() {
		// The label is built from the thread id, while getName returns the thread's name.
		return "Thread " + threadNode.getThreadId();
	}

	public String getTotalTime() {
		return "";
	}

	public String getTimeInMethod() {
		return "";
	}

	public String getName() {
		return threadNode.getName();
	}

	public long getId() {
		return threadNode.getThreadId();
	}
}
