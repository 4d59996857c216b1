package mitaza.presentation.colors.impl;

import java.awt.Color;

/**
 * Reads and writes the one colour a {@link ColorChooserButton} edits.
 */
public interface ColorAccessor {
    Color getColor();

    void setColor(Color color);
}
