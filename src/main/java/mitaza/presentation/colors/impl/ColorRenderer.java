package mitaza.presentation.colors.impl;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a <tt>Color</tt> cell as a filled swatch.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {
    private final boolean isBordered;

    /**
     * @param isBordered if <code>true</code>, the swatch is framed in the table's selection or
     *                   background colour, so selected rows stay visible.
     */
    public ColorRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // Without this the label would not paint its background.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setBackground((Color) value);
        if (isBordered) {
            Color frame = isSelected ? table.getSelectionBackground() : table.getBackground();
            setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, frame));
        }
        return this;
    }
}
