package mitaza.presentation.helpers;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for panels laid out with a <tt>SpringLayout</tt>.
 */
public class SpringUtilities {
    private SpringUtilities() {
    }

    /**
     * Arranges the children of <code>parent</code> in a grid of <code>rows</code> by
     * <code>cols</code>, filled row by row. Each column is as wide as its widest child and each
     * row as high as its highest child. The parent must use a <tt>SpringLayout</tt> and hold
     * exactly <code>rows * cols</code> children.
     *
     * @param initialX distance of the first column from the parent's left edge
     * @param initialY distance of the first row from the parent's top edge
     * @param xPad     gap after each column
     * @param yPad     gap after each row
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
            int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++) {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows; row++) {
                width = Spring.max(width, getConstraints(parent, layout, row, col, cols).getWidth());
            }
            for (int row = 0; row < rows; row++) {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, row, col, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++) {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols; col++) {
                height = Spring.max(height, getConstraints(parent, layout, row, col, cols).getHeight());
            }
            for (int col = 0; col < cols; col++) {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, row, col, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // The parent's size follows from the last column and row.
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    }

    private static SpringLayout.Constraints getConstraints(Container parent, SpringLayout layout, int row, int col,
            int cols) {
        return layout.getConstraints(parent.getComponent(row * cols + col));
    }
}
