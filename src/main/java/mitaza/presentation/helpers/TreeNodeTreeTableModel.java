/*
 * Adapts a tree of TreeNode objects to the SwingX tree table. Child lookups cast the Object
 * arguments to TreeNode and delegate to them, so every node given to this model must implement
 * TreeNode or the cast throws. The notify methods build a TreePath from the root down to the given
 * node and fire through the inherited modelSupport.
 */
package mitaza.presentation.helpers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree table model over plain {@link TreeNode}s, with the change notifications of
 * {@link javax.swing.tree.DefaultTreeModel} that the call graph listeners use.
 */
public abstract class TreeNodeTreeTableModel extends AbstractTreeTableModel {
    /** Column class of the column that draws the tree. */
    public static final Class hierarchicalColumnClass = Object.class;

    public TreeNodeTreeTableModel(TreeNode root) {
        super(root);
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * The nodes from the root down to the given node.
     */
    public TreeNode[] getPathToRoot(TreeNode node) {
        List<TreeNode> path = new ArrayList<TreeNode>();
        // Each parent is put in front, so the root ends up first: a method under a thread under
        // the summary gives [summary, thread, method]. The walk stops at the first null parent.
        for (TreeNode n = node; n != null; n = n.getParent()) {
            path.add(0, n);
        }
        return path.toArray(new TreeNode[path.size()]);
    }

    public void nodesWereInserted(TreeNode node, int[] childIndices) {
        // Call after the children were added, because the indices are resolved against the node's
        // current children.
        modelSupport.fireChildrenAdded(new TreePath(getPathToRoot(node)), childIndices, children(node, childIndices));
    }

    public void nodesChanged(TreeNode node, int[] childIndices) {
        modelSupport.fireChildrenChanged(new TreePath(getPathToRoot(node)), childIndices, children(node, childIndices));
    }

    public void nodeStructureChanged(TreeNode node) {
        modelSupport.fireTreeStructureChanged(new TreePath(getPathToRoot(node)));
    }

    /**
     * Resolves each index to the child now at it, so with indices {3} the array holds the fourth
     * child.
     */
    private static Object[] children(TreeNode node, int[] childIndices) {
        Object[] children = new Object[childIndices.length];
        for (int i = 0; i < childIndices.length; i++) {
            children[i] = node.getChildAt(childIndices[i]);
        }
        return children;
    }
}
