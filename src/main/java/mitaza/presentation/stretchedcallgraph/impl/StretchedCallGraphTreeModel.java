/*
 * Tree-table model for the call graph with three columns: the hierarchical name column, then total
 * time and time in method. Each cell value comes from the row's Node.
 */
package mitaza.presentation.stretchedcallgraph.impl;

import mitaza.presentation.helpers.TreeNodeTreeTableModel;

public final class StretchedCallGraphTreeModel extends TreeNodeTreeTableModel {
	private final static String[] cNames = { "Name", "Total time", "In method" };
	/**
	 * hierarchicalColumnClass makes JXTreeTable draw the tree in column 0. The String class on the
	 * other two columns lets the panel's right-aligned renderer apply to them.
	 */
	private final static Class[] cTypes = { hierarchicalColumnClass, String.class, String.class };

	public StretchedCallGraphTreeModel(SummaryNode summaryNode) {
		super(summaryNode);
	}

	@Override
	public int getColumnCount() {
		return cNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return cNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	@Override
	public boolean isCellEditable(Object node, int column) { 
		// Only the name column reports itself as editable.
		if(column == 0){
			return true;
		}
		return false;
	}

	@Override
	public Object getValueAt(Object object, int column) {
		Node node = (Node) object;

		switch (column) {
		case 0:
			return node.getName();
		case 1:
			return node.getTotalTime();
		case 2:
			return node.getTimeInMethod();
		default:
			// Any column outside 0 to 2 yields null.
			return null;
		}
	}
}
