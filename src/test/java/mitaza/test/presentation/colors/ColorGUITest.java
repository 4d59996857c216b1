package mitaza.test.presentation.colors;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import junit.framework.TestCase;

import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.presentation.colors.ColorGUI;

/**
 * The Colors window (View > Colors) editing a rule through its text fields.
 */
public class ColorGUITest extends TestCase {

    public void testNameFieldLosesFocusBeforeAndAfterItsRuleIsGone() {
        // given -> New selects a new rule, whose name is typed into the first field
        Colorer colorer = new Colorer();
        JFrame frame = new ColorGUI(colorer).getFrame();
        find(frame, JButton.class, "New").doClick();
        ColorRule rule = colorer.getColorRule(0);
        JTextField name = find(frame, JTextField.class, null);
        name.setText("edited");

        // when -> The field loses focus
        focusLost(name);

        // then
        assertEquals("edited", rule.getName());

        // when -> The rules are replaced, as by File > Open or Cancel, and the field loses focus
        colorer.replaceWith(new Colorer());
        focusLost(name);

        // then -> Nothing is written and nothing fails
        assertEquals("edited", rule.getName());
        frame.dispose();
    }

    private static void focusLost(JTextField field) {
        for (FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * The first component of the type, and with the text when it is given.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((JButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
