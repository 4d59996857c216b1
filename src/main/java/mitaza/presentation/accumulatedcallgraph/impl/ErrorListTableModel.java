/*
 * Table model holding call graph errors in arrival order, one row per error with its category and
 * description.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import mitaza.accumulatedcallgraph.CallGraphError;

public class ErrorListTableModel extends AbstractTableModel {
    private final List<CallGraphError> errors;

    public ErrorListTableModel() {
        this.errors = new ArrayList<CallGraphError>();
    }

    public int getRowCount() {
        return errors.size();
    }

    public int getColumnCount() {
        // Column 0 is the category and column 1 the description; both are shown as strings.
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        CallGraphError error = errors.get(rowIndex);
        switch (columnIndex) {
            case 0: return error.getCategory();
            case 1: return error.getDescription();
            default: throw new IllegalArgumentException("No column with index " + columnIndex);
        }
    }

    public void errorAdded(CallGraphError error) {
        // The index is taken before adding, so the first error is inserted as row 0 and announced
        // as the range 0 to 0.
        int index = errors.size();
        errors.add(error);
        fireTableRowsInserted(index, index);
    }

    public void errorsCleared() {
        errors.clear();
        // A full data change tells the table that every row is gone.
        fireTableDataChanged();
    }
}
