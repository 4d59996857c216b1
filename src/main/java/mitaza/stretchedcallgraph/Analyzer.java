/*
 * Builds per-thread call trees from graph elements and reports every change to call-graph
 * listeners. Each added element reaches its thread's root through getThreadNode, placeElement
 * walks down the last child at each level to find its parent, and putElement attaches it. The
 * elements map, keyed by element id, lets elementReplaced find the node to update later.
 */
package mitaza.stretchedcallgraph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.graph.GraphModelChangeListener;
import mitaza.stretchedcallgraph.impl.CallGraphErrorImpl;

public class Analyzer implements GraphModelChangeListener {

	/**
	 * Thread id to root node; entries appear when a thread is first seen and are removed only in
	 * elementsCleared.
	 */
	private final Map<Long, ThreadNode> threads;
	/**
	 * Element id to its node, the lookup elementReplaced relies on.
	 */
	private final Map<Long, MethodNode> elements;
	private final Set<CallGraphChangeListener> listeners;

	public Analyzer(GraphModel model) {
		this.threads = new HashMap<Long, ThreadNode>();
		this.elements = new HashMap<Long, MethodNode>();
		this.listeners = new HashSet<CallGraphChangeListener>();
		// During this replay the listener set is still empty. Listeners added later never receive
		// threadAdded or methodAdded for elements that already existed. The model's lock keeps
		// another thread from adding an element between registering and replaying, or during it.
		synchronized (model) {
			model.addChangeListener(this);
			for (GraphElement element : model.getElements()) {
				this.elementAdded(element);
			}
		}
	}

	public void addChangeListener(CallGraphChangeListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeChangeListener(CallGraphChangeListener listener) {
		this.listeners.remove(listener);
	}

	public Collection<ThreadNode> getThreads() {
		return Collections.unmodifiableCollection(this.threads.values());
	}

	@Override
	public void elementAdded(GraphElement element) {
		ThreadNode thread = this.getThreadNode(element);
		// get correct subgraph
		placeElement(element, thread, thread.getChildren());
	}

	/**
	 * If the last child ended before the element begins, the element becomes its sibling;
	 * otherwise it nests inside that child. With a last child ending at 50, an element beginning
	 * at 60 goes beside it and one beginning at 40 goes under it.
	 */
	private void placeElement(GraphElement element, Node parent,
			List<MethodNode> children) {
		if (children.isEmpty()) {
			this.putElement(element, parent);
			return;
		}
		MethodNode lastNode = children.get(children.size() -1);
		if (lastNode.isEnded() && lastNode.getEnd() < element.getBeginning()) {
			this.putElement(element, parent);
			return;
		}
		this.placeElement(element, lastNode, lastNode.getChildren());
		// Runs after the recursion at each level passed through, so one element can raise this
		// error once for each enclosing node that ends before it.
		if (lastNode.getEnd() < element.getEnd()) {
			addError("Child ends too late", "End of " + element.getMessage()
					+ " is after end of " + lastNode.getName());
		}
	}
	
	private void putElement(GraphElement element, Node parent) {
		// The cast relies on addChild returning a MethodNode, as ThreadNode's does.
		MethodNode node = (MethodNode) parent.addChild(element);
		this.elements.put(element.getId(),node);
		for (CallGraphChangeListener listener : this.listeners) {
			listener.methodAdded(node);
		}
		if (!element.isEnded() && parent.isEnded()) {
			addError("Unbounded child", "At least one child of "
					+ parent.getName() + " is unbounded");
		}
	}
	
	private void addError(String category, String description) {
		CallGraphError error = new CallGraphErrorImpl(category, description);
		for (CallGraphChangeListener listener : this.listeners) {
			listener.errorAdded(error);
		}
	}

	@Override
	public void elementReplaced(GraphElement oldElement, GraphElement newElement) {
		MethodNode node = this.elements.get(oldElement.getId());
		node.updateInformation(newElement);
		for (CallGraphChangeListener listener : listeners) {
			listener.methodUpdated(node);
		}
		
		// Children are checked only once the node has an end; each offending child raises its own
		// error.
		if (!node.isEnded()) return;
		for (MethodNode child : node.getChildren()) {	
			if (!child.isEnded()) {
				addError("Unbounded child", "At least one child of "
						+ node.getName() + " is unbounded");
			} else if (child.getEnd() > node.getEnd()) {
				addError("Child ends too late", "At least one child of "
						+ node.getName() + " ends too late");
			}
		}
	}

	@Override
	public void elementsCleared() {
		// Listeners stay registered; only the tree state is dropped.
		this.threads.clear();
		this.elements.clear();
		for (CallGraphChangeListener listener : this.listeners) {
			listener.elementsCleared();
		}
	}

	private ThreadNode getThreadNode(GraphElement element) {
		// Creates the root lazily and fires threadAdded once per new thread id.
		if (!this.threads.containsKey(element.getThreadId())) {
			ThreadNode node = new ThreadNode(element.getThreadId());
			this.threads.put(element.getThreadId(), node);
			for (CallGraphChangeListener listener : this.listeners) {
				listener.threadAdded(node);
			}
		}
		return this.threads.get(element.getThreadId());
	}

}
