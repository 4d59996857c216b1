/*
 * Checks that a ColorRuleTableModel over a Colorer keeps its rows in step with the colorer and its
 * rules. A listener on the table records every TableModelEvent. After each change to the colorer,
 * or to a rule inside it, assertTold checks that at least one event came and then empties the
 * list. The test then reads cells to check that the rows show the new state. Changes go through
 * the colorer or the rule, never through the table.
 */
package mitaza.test.presentation.colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import junit.framework.TestCase;

import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.helpers.MockFactory;
import mitaza.presentation.colors.impl.ColorRuleTableModel;

public class ColorRuleTableModelTest extends TestCase {

    public void testRowsFollowColorer() {
        // given
        Colorer colorer = new Colorer();
        // The row assertion below shows the column order, which is the factory's argument order:
        // name, two colours, category, message and trace.
        ColorRule first = MockFactory.createColorRule("First", Color.BLUE, Color.GREEN, "Cat", "Msg", "Trace");
        colorer.appendColorRule(first);
        ColorRuleTableModel table = new ColorRuleTableModel(colorer);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        table.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });

        // then -> One row with the rule's values, the colours as colours
        assertEquals(Arrays.asList("First", Color.BLUE, Color.GREEN, "Cat", "Msg", "Trace"), row(table, 0));
        // A JTable picks a cell renderer by column class, so columns 1 and 2 must report Color for
        // the swatches to be drawn as colours.
        assertEquals(Color.class, table.getColumnClass(1));
        assertEquals(Color.class, table.getColumnClass(2));

        // when -> Added, moved, edited and removed through the colorer; each change is told to
        // the table's listeners
        ColorRule second = MockFactory.createColorRule("Second", Color.RED, Color.BLACK, "", "", "");
        colorer.appendColorRule(second);
        assertTold(events);
        assertEquals(2, table.getRowCount());
        assertEquals("Second", table.getValueAt(1, 0));

        // With two rules, moving the second up swaps rows 0 and 1.
        colorer.moveUp(second);
        assertTold(events);
        assertEquals("Second", table.getValueAt(0, 0));
        assertEquals("First", table.getValueAt(1, 0));

        // Changing the rule object itself, not the colorer, must still reach the table's
        // listeners. Column 1 holds the bar colour.
        first.setBarColor(Color.YELLOW);
        assertTold(events);
        assertEquals(Color.YELLOW, table.getValueAt(1, 1));

        colorer.removeColorRule(second);
        assertTold(events);
        assertEquals(1, table.getRowCount());
        assertEquals("First", table.getValueAt(0, 0));
    }

    /**
     * Clearing the list means the next check counts only the events from the next step.
     */
    private static void assertTold(List<TableModelEvent> events) {
        assertFalse("Listener not told", events.isEmpty());
        events.clear();
    }

    private static List<Object> row(ColorRuleTableModel table, int row) {
        List<Object> values = new ArrayList<Object>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }
}
