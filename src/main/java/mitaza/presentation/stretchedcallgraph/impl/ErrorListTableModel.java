/*
 * Table model for the error list: one row per CallGraphError, with category and description
 * columns, both reported as String. errorAdded appends a row and fires a row insertion.
 * errorsCleared drops all rows and fires a full data change, so attached views stay current.
 */
package mitaza.presentation.stretchedcallgraph.impl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import mitaza.stretchedcallgraph.CallGraphError;

public class ErrorListTableModel extends AbstractTableModel {
	private final List<CallGraphError> errors = new ArrayList<CallGraphError>();

	@Override
	public int getRowCount() {
		return errors.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CallGraphError error = errors.get(rowIndex);

		switch (columnIndex) {
		case 0:
			return error.getCategory();
		case 1:
			return error.getDescription();
		default:
			throw new IllegalArgumentException("No column with index "
					+ columnIndex);
		}
	}

	public void errorAdded(CallGraphError error) {
		// The size before adding is the new row's index. With four errors, the new one is
		// announced as rows 4..4.
		int index = errors.size();
		errors.add(error);
		fireTableRowsInserted(index, index);
	}

	public void errorsCleared() {
		errors.clear();
		fireTableDataChanged();
	}
}
