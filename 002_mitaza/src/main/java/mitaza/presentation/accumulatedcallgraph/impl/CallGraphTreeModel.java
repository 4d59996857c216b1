/*
 * Presents Node trees as a four-column tree table: getValueAt casts each row object to Node and,
 * by column index, returns the name, the call count or one of two preformatted time strings.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * Tree table model for the accumulated call graph.
 * Used in {@link mitaza.presentation.accumulatedcallgraph.AccumulatedCallGraphPanel}.
 *
 */
@SuppressWarnings({"unchecked"})
public final class CallGraphTreeModel extends DefaultTreeTableModel {

  // The two arrays run in parallel, so a column's index selects both its header and its class;
  // column 0 is declared hierarchical, so the tree is drawn there.
  private static final String[] cNames = new String[] {"Name", "Calls", "Total time", "In method"};
  private static final Class[] cTypes = new Class[] {AbstractTreeTableModel.hierarchicalColumnClass, Long.class, String.class, String.class};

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
    if (column == 0) return true;
    return false;
  }

  public Object getValueAt(Object object, int column) {
    Node node = (Node) object;
    switch (column) {
      case 0:
        return node.getName();
      case 1:
        // The long call count is boxed to Long, matching the class declared for column 1.
        return node.getNumberOfCalls();
      case 2:
        return node.getTotalTime();
      case 3:
        return node.getTimeInMethod();
      default:
        return null;
    }
  }
}
