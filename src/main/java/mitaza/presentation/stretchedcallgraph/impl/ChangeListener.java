/*
 * Turns analyzer call-graph events into changes in the GUI node tree under a SummaryNode, and
 * reports each change to the tree-table model so the JXTreeTable redraws. Two maps link analyzer
 * ids to GUI nodes: methods by element id and threads by thread id, so each incoming event can
 * find its GUI counterpart. New threads and methods are always appended as the last child of their
 * parent, and that index is the one reported as inserted. A method event needs its parent already
 * recorded in a map.
 */
package mitaza.presentation.stretchedcallgraph.impl;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import mitaza.presentation.helpers.TreeNodeTreeTableModel;

import mitaza.stretchedcallgraph.CallGraphChangeListener;
import mitaza.stretchedcallgraph.CallGraphError;

public class ChangeListener implements CallGraphChangeListener {
	private final SummaryNode summaryNode;
	private final Map<Long, MethodNode> methodNodes;
	private final Map<Long, ThreadNode> threadNodes;
	private final TreeNodeTreeTableModel model;
	private final JXTreeTable table;

	public ChangeListener(SummaryNode summaryNode,
			TreeNodeTreeTableModel model, JXTreeTable table) {
		this.summaryNode = summaryNode;
		this.model = model;
		this.table = table;
		// Method nodes are keyed by element id, and thread nodes by the id that ThreadNode.getId
		// returns (the thread id).
		methodNodes = new HashMap<Long, MethodNode>();
		threadNodes = new HashMap<Long, ThreadNode>();
		// The summary node already wraps the threads and methods that the analyzer held when it
		// was built; later events find their parents among them.
		for (Node thread : summaryNode.children) {
			threadNodes.put(((ThreadNode) thread).getId(), (ThreadNode) thread);
			putMethodNodes(thread);
		}
	}

	/**
	 * Walks recursively below a thread and casts every descendant to MethodNode, since threads
	 * hold only method children.
	 */
	private void putMethodNodes(Node parent) {
		for (Node child : parent.children) {
			methodNodes.put(((MethodNode) child).getElementId(), (MethodNode) child);
			putMethodNodes(child);
		}
	}

	@Override
	public void threadAdded(mitaza.stretchedcallgraph.ThreadNode node) {
		ThreadNode guiNode = new ThreadNode(summaryNode, node);

		threadNodes.put(guiNode.getId(), guiNode);
		summaryNode.addChild(guiNode);

		// The new thread was appended, so its index is the child count minus one. With two threads
		// already present, it is index 2.
		int[] indices = new int[] { summaryNode.getChildCount() - 1 };

		model.nodesWereInserted(summaryNode, indices);
		model.nodesChanged(summaryNode, indices);
		
		// Expanding the root's path makes the new thread row visible.
		TreePath pathToRoot = new TreePath(model.getPathToRoot(summaryNode));
		table.expandPath(pathToRoot);
	}

	@Override
	public void methodAdded(mitaza.stretchedcallgraph.MethodNode node) {
		// The parent is looked up in the maps, so it must have been recorded by an earlier event
		// or at construction.
		Node parentNode = getParent(node);
		// The constructor also wraps any children the analyzer node already has, recursively.
		MethodNode guiNode = new MethodNode(parentNode, node);

		methodNodes.put(guiNode.getElementId(), guiNode);
		parentNode.addChild(guiNode);

		// Appending under a parent that had three children gives index 3, which is then reported
		// as inserted and changed.
		int lastIndex = parentNode.getChildCount() - 1;
		int[] indices = new int[] { lastIndex };

		model.nodesWereInserted(parentNode, indices);
		model.nodesChanged(parentNode, indices);
		

		table.expandPath(null);
		
		// Expanding the parent's path makes the new method row visible.
		TreePath pathToRoot = new TreePath(model.getPathToRoot(parentNode));
		table.expandPath(pathToRoot);
	}

	@Override
	public void methodUpdated(mitaza.stretchedcallgraph.MethodNode node) {
		// The GUI node stays in its place and only its wrapped analyzer node is replaced. It is
		// then reported as changed at its current index within its parent.
		MethodNode guiNode = methodNodes.get(node.getElementId());
		guiNode.changeNode(node);
		
		int indices [] = new int[]{guiNode.getParent().getIndex(guiNode)};
		
		model.nodesChanged(guiNode.getParent(), indices);
	}

	@Override
	public void errorAdded(CallGraphError error) {
		// Errors are not shown in the tree
	}

	@Override
	public void elementsCleared() {
		// Empties the method map and the root's children. nodeStructureChanged then makes the
		// table reload everything below the summary node.
		methodNodes.clear();
		summaryNode.clearChildren();
		model.nodeStructureChanged(summaryNode);
	}

	/**
	 * Finds the GUI node for an analyzer node's parent: a method parent by element id, or a thread
	 * parent by thread id. It returns null if that parent was never recorded, and throws for any
	 * other parent type.
	 */
	private Node getParent(mitaza.stretchedcallgraph.MethodNode node) {
		mitaza.stretchedcallgraph.Node parent = node.getParent();

		if (parent instanceof mitaza.stretchedcallgraph.MethodNode) {
			mitaza.stretchedcallgraph.MethodNode methodNode = (mitaza.stretchedcallgraph.MethodNode) parent;
			return methodNodes.get(methodNode.getElementId());
		} else if (parent instanceof mitaza.stretchedcallgraph.ThreadNode) {
			mitaza.stretchedcallgraph.ThreadNode threadNode = (mitaza.stretchedcallgraph.ThreadNode) parent;
			return threadNodes.get(threadNode.getThreadId());
		} else {
			throw new IllegalArgumentException("Parent of node '" + node
					+ "' is of unsupported type: '" + parent + "'");
		}
	}
}
