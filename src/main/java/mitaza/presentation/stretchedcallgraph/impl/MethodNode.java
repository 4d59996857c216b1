/*
 * A GUI tree node that wraps one analyzer method node. At construction it builds wrappers for all
 * of that node's children recursively, and it formats the node's timings as table text.
 */
package mitaza.presentation.stretchedcallgraph.impl;

import javax.swing.tree.TreeNode;

public final class MethodNode extends Node {
	private final Node parent;

	private mitaza.stretchedcallgraph.MethodNode node;

	public MethodNode(Node parent, mitaza.stretchedcallgraph.MethodNode node) {
		this.parent = parent;
		this.node = node;
		for (mitaza.stretchedcallgraph.MethodNode child : node.getChildren()) {
			children.add(new MethodNode(this, child));
		}
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	public String toString() {
		return getName();
	}

	public String getTotalTime() {
		// Shows "(Unbounded)" until the method has ended, and a value such as "12 ms" after that.
		if (node.isEnded()) {
			return node.getTotalTime() + " ms";
		} else {
			return "(Unbounded)";
		}
	}

	public String getTimeInMethod() {
		// The time in the method is shown only once isThisAndSublevelEnded reports true. Until
		// then the cell reads "(Unbounded)".
		if (node.isThisAndSublevelEnded()) {
			return node.getTimeInMethod() + " ms";
		} else {
			return "(Unbounded)";
		}

	}

	public String getName() {
		return node.getName();
	}

	public long getId() {
		return node.getElementId();
	}
	
	/**
	 * Only the wrapped node is swapped, so the children built at construction are kept as they
	 * are.
	 */
	public void changeNode(mitaza.stretchedcallgraph.MethodNode newNode){
		this.node = newNode;
	}
	
	public long getElementId(){
		return this.node.getElementId();
	}
}
