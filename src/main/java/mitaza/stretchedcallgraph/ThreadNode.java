/*
 * Root of one thread's call tree, holding its top-level calls in arrival order. Its timing and end
 * state are derived from those children rather than stored.
 */
package mitaza.stretchedcallgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mitaza.graph.GraphElement;
import mitaza.stretchedcallgraph.impl.MethodNodeImpl;

public class ThreadNode implements Node {

	private final long threadId;
	private final List<MethodNode> children;

	public ThreadNode(long threadId) {
		this.threadId = threadId;
		this.children = new ArrayList<MethodNode>();
	}

	@Override
	public Node addChild(GraphElement element) {
		// Children are always appended, so the last entry is the one the analyzer descends into.
		MethodNode node = new MethodNodeImpl(this, element);
		this.children.add(node);
		return node;
	}

	@Override
	public Node getParent() {
		throw new UnsupportedOperationException(
				"getParent() not applicable to ThreadNode");
	}

	/**
	 * @return the children
	 */
	public List<MethodNode> getChildren() {
		// Read-only view, so children can only be added through addChild.
		return Collections.unmodifiableList(this.children);
	}

	@Override
	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append("Thread ");
		string.append(this.threadId);
		string.append("(");
		for (Node node : this.children) {
			string.append(node.toString());
		}
		string.append(")");
		return string.toString();
	}

	@Override
	public String getName() {
		return "Thread " + this.getThreadId();
	}

	@Override
	public long getTotalTime() {
		// Sums the top-level calls; for example, children totalling 30 and 12 give 42.
		long totalTime = 0;
		for (Node node : this.children) {
			totalTime += node.getTotalTime();
		}
		return totalTime;
	}

	@Override
	public long getTimeInMethod() {
		return this.getTotalTime();
	}

	/**
	 * @return the threadId
	 */
	public long getThreadId() {
		return this.threadId;
	}

	@Override
	public boolean isEnded() {
		// True when every child has ended, which includes a thread with no children.
		return areChildrenEnded();
	}

	public boolean areChildrenEnded() {
		for (Node node : this.children) {
			if (!node.isEnded()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Narrows the id to int, so distinct ids can share a hash; equals still compares the full
		// id.
		return (int) this.getThreadId();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ThreadNode)) {
			return false;
		} else {
			return ((ThreadNode) other).getThreadId() == this.getThreadId();
		}
	}

}
