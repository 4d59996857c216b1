/*
 * Tree node for one method call, wrapping a GraphElement that supplies its name, id and start and
 * end times. addChild grows the tree downward, each child pointing back to this node as parent.
 * Timing queries require the element to be ended, and self time subtracts the children's total
 * times.
 */
package mitaza.stretchedcallgraph.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mitaza.graph.GraphElement;
import mitaza.stretchedcallgraph.MethodNode;
import mitaza.stretchedcallgraph.Node;

public class MethodNodeImpl implements MethodNode {
	/**
	 * Only addChild grows this list, and getChildren exposes it read-only.
	 */
	private List<MethodNode> children = new ArrayList<MethodNode>();
	private final Node parent;
	/**
	 * Not final because updateInformation swaps it; that setter skips the constructor's null
	 * check.
	 */
	private GraphElement element;

	public MethodNodeImpl(final Node parent, final GraphElement element) {
		super();
		if (parent == null)
			throw new IllegalArgumentException("Parent is null");
		if (element == null)
			throw new IllegalArgumentException("Element is null");

		this.parent = parent;
		this.element = element;
	}

	@Override
	public Node addChild(final GraphElement element) {
		// The constructor validates the element, so a null one throws IllegalArgumentException
		// before anything is added.
		final MethodNodeImpl node = new MethodNodeImpl(this, element);
		children.add(node);
		return node;
	}

	@Override
	public void updateInformation(final GraphElement newElement) {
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
		final StringBuilder string = new StringBuilder();
		string.append("Method ");
		string.append(element.getMessage());
		string.append(": ");
		// Printed even while unended, unlike getTotalTime, which refuses.
		string.append(element.getEnd() - element.getBeginning());
		string.append(" (");
		for (final Node node : children) {
			string.append(node.toString());
		}
		string.append(")");
		return string.toString();
	}

	@Override
	public boolean isEnded() {
		return element.isEnded();
	}

	@Override
	public boolean isThisAndSublevelEnded() {
		if (!element.isEnded())
			return false;

		// Only direct children are checked, through their own isEnded, not recursively.
		for (final MethodNode child : children)
			if (!child.isEnded())
				return false;
		return true;
	}

	@Override
	public long getEnd() {
		return element.getEnd();
	}

	@Override
	public long getTotalTime() {
		if (!isEnded())
			throw new IllegalStateException("getTotalTime() makes no sense when isEnded() is false");
		return element.getEnd() - element.getBeginning();
	}

	@Override
	public long getTimeInMethod() {
		if (!isEnded())
			throw new IllegalStateException("getTimeInMethod() makes no sense when isEnded() is false");

		// Example: total 100 with children of 30 and 20 leaves 50 spent in this method.
		long timeInSubMethods = 0;
		for (final Node node : children) {
			// Throws IllegalStateException if any child is not yet ended.
			timeInSubMethods += node.getTotalTime();
		}

		return getTotalTime() - timeInSubMethods;
	}

	@Override
	public String getName() {
		return element.getMessage();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, because nodes sharing one element also share its name.
		return getName().hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof MethodNodeImpl))
			return false;

		// nodes are equal only when they wrap the very same graph element
		return ((MethodNodeImpl) other).element == element;
	}

}
