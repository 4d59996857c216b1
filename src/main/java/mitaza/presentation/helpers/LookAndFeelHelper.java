package mitaza.presentation.helpers;

import javax.swing.UIManager;

/**
 * Sets the Swing look and feel of the windows.
 */
public class LookAndFeelHelper {

    /**
     * Uses the system look and feel; keeps the default one when that cannot be set.
     */
    public static void setCorrectLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // The default look and feel stays.
        }
    }
}
