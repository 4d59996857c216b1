/*
 * Keeps the GUI tree of Node objects in step with the analyzer's method tree by handling its
 * change events. A map from each analyzer method node to its GUI MethodNode lets later update and
 * switch events find the row to refresh. The map is filled when a method is added and emptied when
 * elements are cleared. Each structural change is reported to the tree table model, and the
 * affected paths are then expanded so the new rows stay visible.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import mitaza.presentation.helpers.TreeNodeTreeTableModel;

import mitaza.accumulatedcallgraph.CallGraphChangeListener;
import mitaza.accumulatedcallgraph.CallGraphError;

public class ChangeListener implements CallGraphChangeListener {
    private final SummaryNode summaryNode;
    private final TreeNodeTreeTableModel model;
    private final JXTreeTable table;
    /**
     * Holds every GUI node built so far, including those built for children inside a MethodNode
     * constructor.
     */
    private final Map<mitaza.accumulatedcallgraph.MethodNode, MethodNode> methodNodes;

    public ChangeListener(SummaryNode summaryNode,
                          TreeNodeTreeTableModel model,
                          JXTreeTable table) {
        this.summaryNode = summaryNode;
        this.model = model;
        this.table = table;
        this.methodNodes = new HashMap<mitaza.accumulatedcallgraph.MethodNode, MethodNode>();
    }

    public void methodAdded(mitaza.accumulatedcallgraph.MethodNode node) {
        // The parent must already be in the map, so a method has to be added after its parent; a
        // method without a parent goes under the summary root.
        Node guiParent = getParent(node);
        // The constructor also builds GUI nodes for any children the analyzer node already has, so
        // those are put in the map as well.
        MethodNode guiNode = new MethodNode(guiParent, node);
        putNodes(node, guiNode);

        guiParent.addChild(guiNode);

        // The new child was appended, so its index is the last one, for example 3 when the parent
        // now has four children.
        int[] indices = {guiParent.getChildCount() - 1};
        model.nodesWereInserted(guiParent, indices);
        model.nodesChanged(guiParent, indices);
        table.expandPath(null);
        TreePath pathToRoot = new TreePath(model.getPathToRoot(guiParent));
        table.expandPath(pathToRoot);
    }

    public void methodUpdated(mitaza.accumulatedcallgraph.MethodNode node) {
        // The node must have been added earlier for the map to hold its GUI node.
        MethodNode guiNode = methodNodes.get(node);
        int[] indices = {guiNode.getParent().getIndex(guiNode)};
        model.nodesChanged(guiNode.getParent(), indices);
    }

    public void methodsSwitched(mitaza.accumulatedcallgraph.MethodNode goingDown, mitaza.accumulatedcallgraph.MethodNode goingUp) {
        MethodNode guiNodeGoingDown = methodNodes.get(goingDown);
        MethodNode guiNodeGoingUp = methodNodes.get(goingUp);

        // Both nodes are taken to share one parent. Their order is swapped there and the parent's
        // whole subtree is reported as changed, which collapses its rows, so each child is
        // expanded again.
        Node guiParent = guiNodeGoingDown.getParent();
        guiParent.switchNodes(guiNodeGoingDown, guiNodeGoingUp);
        model.nodeStructureChanged(guiParent);
        for (Node node : guiParent.getChildren()) {
            TreePath pathToRoot = new TreePath(model.getPathToRoot(node));
            table.expandPath(pathToRoot);
        }
    }

    public void errorAdded(CallGraphError error) {
        // Errors are not handled by this class
    }

    public void elementsCleared() {
        // The map is emptied along with the tree, so no entries for old analyzer nodes remain and
        // later adds start from an empty tree.
        methodNodes.clear();
        summaryNode.clearChildren();
        model.nodeStructureChanged(summaryNode);
    }

    /**
     * The GUI node's children were built in the order of the analyzer node's children.
     */
    private void putNodes(mitaza.accumulatedcallgraph.MethodNode node, MethodNode guiNode) {
        methodNodes.put(node, guiNode);
        for (int i = 0; i < node.getChildren().size(); i++) {
            putNodes(node.getChildren().get(i), (MethodNode) guiNode.getChildren().get(i));
        }
    }

    private Node getParent(mitaza.accumulatedcallgraph.MethodNode node) {
        mitaza.accumulatedcallgraph.MethodNode parent = node.getParent();
        if (parent != null)
            return methodNodes.get(parent);
        else
            return summaryNode;
    }
}
