/*
 * Accumulated call graph node that groups stretched method nodes of one name under one parent and
 * derives its figures from them. The call count is the group size, and the times are sums over the
 * members that have ended. Children are kept in a list that callers reorder directly.
 */
package mitaza.accumulatedcallgraph.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mitaza.accumulatedcallgraph.MethodNode;

public class MethodNodeImpl implements MethodNode {

	private List<MethodNode> children;

	private final Set<mitaza.stretchedcallgraph.MethodNode> accumulatedNodes;

	private final MethodNode parent;

	public MethodNodeImpl(MethodNode parent) {
		children = new ArrayList<MethodNode>();
		accumulatedNodes = new HashSet<mitaza.stretchedcallgraph.MethodNode>();

		this.parent = parent;
	}

	public void addElement(mitaza.stretchedcallgraph.MethodNode node) {
		accumulatedNodes.add(node);
	}

	public void replaceElement(mitaza.stretchedcallgraph.MethodNode node) {
		if(!accumulatedNodes.contains(node)) {
			throw new IllegalArgumentException("The node '"+node+"' is not already in this node");
		}

		// HashSet.add keeps an existing equal element, so removing it first makes the set hold the
		// passed instance.
		accumulatedNodes.remove(node);
		accumulatedNodes.add(node);
	}

	public void addChild(MethodNode node) {
		children.add(node);
	}

	public MethodNode getParent() {
		return parent;
	}

	public List<MethodNode> getChildren() {
		return children;
	}

	public Set<Long> getElementIds() {
		Set<Long> ids = new HashSet<Long>();
		for(mitaza.stretchedcallgraph.MethodNode node : accumulatedNodes) {
			ids.add(node.getElementId());
		}
		return ids;
	}

	public long getTotalTime() {
		long totalTime = 0;
		for(mitaza.stretchedcallgraph.MethodNode node : accumulatedNodes) {
			// Calls still running add nothing; for example, members with totals 4 and 6, where the
			// second is unfinished, give 4.
			if(node.isEnded()) {
				totalTime += node.getTotalTime();
			}
		}
		return totalTime;
	}

	public long getTimeInMethod() {
		long timeInMethod = 0;
		for(mitaza.stretchedcallgraph.MethodNode node : accumulatedNodes) {
			if(node.isThisAndSublevelEnded()) {
				timeInMethod += node.getTimeInMethod();
			}
		}
		return timeInMethod;
	}

	/**
	 * Each stretched node is one call, so the set size is the call count.
	 */
	public long getNumberOfCalls() {
		return accumulatedNodes.size();
	}

	public String getName() {
		// Takes the first member's name; with no members this throws, so addElement must be called
		// before use.
		return accumulatedNodes.iterator().next().getName();
	}

	public boolean isEnded() {
		// With no members, this returns true.
		for(mitaza.stretchedcallgraph.MethodNode node : accumulatedNodes) {
			if(!node.isEnded()) {
				return false;
			}
		}

		return true;
	}

	public String toString() {
		return "MethodNodeImpl "+getName()+" (called "+getNumberOfCalls()+" times) "+getTotalTime()+" / "+getTimeInMethod();
	}
}
