/*
 * Wraps a GridBagLayout panel so components can be appended in a single row or column. The
 * constructor fixes the direction and the cross-axis setup. addComponent sets fill and the weight
 * along that direction on one shared constraints object and adds a copy of it. getPanel returns
 * the panel for placing in a container.
 */
package mitaza.presentation.helpers;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LayoutManagerHandler {
    public static enum Direction {
        HORIZONTAL,
        VERTICAL
    }

    public static enum Resize {
        HORIZONTAL,
        VERTICAL,
        BOTH
    }

    private final Direction direction;

    private final GridBagLayout gridbag;
    private final GridBagConstraints constraints;
    private final JPanel panel;

    public LayoutManagerHandler(Direction direction) {
        this.direction = direction;
        gridbag = new GridBagLayout();

        constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // A horizontal handler gives every component full vertical weight and keeps default
        // relative placement, so each sits to the right of the previous one. A vertical handler
        // sets gridwidth REMAINDER, so each component ends its row and the next one goes below.
        switch (direction) {
            case HORIZONTAL:
                constraints.weighty = 1;
                constraints.gridheight = GridBagConstraints.REMAINDER;
                break;
            case VERTICAL:
                constraints.weightx = 1;
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                break;
            default:
                throw new IllegalStateException("Unknown direction: " + direction);
        }

        panel = new JPanel(gridbag);
    }

    public void addComponent(Component component, boolean resize, double weight) {
        // Non-resizing components still fill across the direction: in a vertical stack they take
        // the panel's width but keep their preferred height.
        if (resize) {
            constraints.fill = GridBagConstraints.BOTH;
        } else {
            switch (direction) {
                case HORIZONTAL:
                    constraints.fill = GridBagConstraints.VERTICAL;
                    break;
                case VERTICAL:
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    break;
                default:
                    throw new IllegalStateException("Unknown direction: " + direction);
            }
        }

        switch (direction) {
            case HORIZONTAL:
                constraints.weightx = weight;
                break;
            case VERTICAL:
                constraints.weighty = weight;
                break;
            default:
                throw new IllegalStateException("Unknown direction: " + direction);
        }

        // The clone gives this component its own snapshot, since later calls keep changing the
        // shared constraints.
        panel.add(component, (GridBagConstraints) constraints.clone());
    }

    public void addLineSeparator() {
        switch (direction) {
            case HORIZONTAL:
                // Increments the cross-axis grid coordinate in the shared constraints, which
                // affects only components added afterwards.
                constraints.gridy++;
                break;
            case VERTICAL:
                constraints.gridx++;
                break;
            default:
                throw new IllegalStateException("Unknown direction: " + direction);
        }
    }

    public JPanel getPanel() {
        return panel;
    }
}
