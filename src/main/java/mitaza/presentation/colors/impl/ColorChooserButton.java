package mitaza.presentation.colors.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

import mitaza.graph.coloring.ColorChangeListener;

/**
 * A button showing a swatch of a colour. A click opens a colour chooser, and the chosen colour is
 * written through the <tt>ColorAccessor</tt>. Registered on a <tt>Colorer</tt>, the swatch follows
 * the accessor's colour.
 */
public class ColorChooserButton extends JButton implements ColorChangeListener {
    private static final int SWATCH_WIDTH = 40;
    private static final int SWATCH_HEIGHT = 14;

    private final String dialogTitle;
    private final ColorAccessor accessor;
    private Color currentColor;

    public ColorChooserButton(String dialogTitle, ColorAccessor accessor) {
        this.dialogTitle = dialogTitle;
        this.accessor = accessor;
        Icon swatch = new SwatchIcon();
        setIcon(swatch);
        // The swatch stays visible while disabled, so the placeholder colour is shown too.
        setDisabledIcon(swatch);
        setCurrentColor(accessor.getColor());

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor();
            }
        });
    }

    /**
     * Sets the colour shown by the swatch. The accessor is not written.
     */
    public void setCurrentColor(Color color) {
        currentColor = color;
        repaint();
    }

    public void coloringChanged() {
        setCurrentColor(accessor.getColor());
    }

    private void chooseColor() {
        Color chosen = JColorChooser.showDialog(this, dialogTitle, currentColor);
        // null means the dialog was cancelled.
        if (chosen != null) {
            accessor.setColor(chosen);
        }
    }

    /**
     * Paints <tt>currentColor</tt> as a framed rectangle.
     */
    private final class SwatchIcon implements Icon {
        public int getIconWidth() {
            return SWATCH_WIDTH;
        }

        public int getIconHeight() {
            return SWATCH_HEIGHT;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(currentColor);
            g.fillRect(x, y, SWATCH_WIDTH, SWATCH_HEIGHT);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
        }
    }
}
