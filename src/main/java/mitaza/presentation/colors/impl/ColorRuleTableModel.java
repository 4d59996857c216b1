package mitaza.presentation.colors.impl;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

import mitaza.graph.coloring.ColorChangeListener;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;

/**
 * Read-only table of a <tt>Colorer</tt>'s rules. Row i is <tt>colorer.getColorRule(i)</tt>, so the
 * rows follow the rule order.
 */
public class ColorRuleTableModel extends AbstractTableModel implements ColorChangeListener {
    private static final String[] COLUMN_NAMES = {"Name", "Bar", "Border", "Category", "Message", "Stack trace"};

    private final Colorer colorer;

    public ColorRuleTableModel(Colorer colorer) {
        this.colorer = colorer;
        colorer.addChangeListener(this);
    }

    /**
     * Any change to the colorer or one of its rules may change every row.
     */
    public void coloringChanged() {
        fireTableDataChanged();
    }

    public int getRowCount() {
        return colorer.getNumberOfRules();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The colour columns are drawn by the renderer registered for Color.class.
        switch (columnIndex) {
            case 1:
            case 2: return Color.class;
            default: return String.class;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ColorRule rule = colorer.getColorRule(rowIndex);
        switch (columnIndex) {
            case 0: return rule.getName();
            case 1: return rule.getBarColor();
            case 2: return rule.getBorderColor();
            case 3: return rule.getCategory();
            case 4: return rule.getMessage();
            case 5: return rule.getStackTrace();
            default: throw new IllegalArgumentException("No column with index " + columnIndex);
        }
    }
}
