/*
 * Defines the columns of the call graph tree table: four columns whose values are read from the
 * Node in each row, the first being the tree column.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import javax.swing.tree.TreeNode;

import mitaza.presentation.helpers.TreeNodeTreeTableModel;

public final class CallGraphTreeModel extends TreeNodeTreeTableModel {
    private static final String[] cNames = { "Name", "Calls", "Total time", "In method"};
    /**
     * The two time columns are String because the nodes return formatted text with a unit, such as
     * "12 ms".
     */
    private static final Class[] cTypes = {hierarchicalColumnClass, Long.class, String.class, String.class};

    public CallGraphTreeModel(TreeNode root) {
        super(root);
    }

    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName(int column) {
        return cNames[column];
    }

    public Class getColumnClass(int column) {
        return cTypes[column];
    }

    public boolean isCellEditable(Object node, int column) {
        return column == 0;
    }

    /**
     * Column indices follow cNames; any index past 3 yields null.
     */
    public Object getValueAt(Object object, int column) {
        Node node = (Node) object;
        switch (column) {
            case 0:
                return node.getName();
            case 1:
                return node.getNumberOfCalls();
            case 2:
                return node.getTotalTime();
            case 3:
                return node.getTimeInMethod();
        }
        return null;
    }
}
