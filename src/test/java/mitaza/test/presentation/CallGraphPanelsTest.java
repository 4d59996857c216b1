package mitaza.test.presentation;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.jdesktop.swingx.JXTreeTable;

import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.presentation.accumulatedcallgraph.AccumulatedCallGraphPanel;
import mitaza.presentation.stretchedcallgraph.StretchedCallGraphPanel;

/**
 * Feeds a graph model as the log server thread does and reads what the two call graph panels of
 * the main window show.
 */
public class CallGraphPanelsTest extends TestCase {

    private GraphModel model;
    private AccumulatedCallGraphPanel accumulated;
    private StretchedCallGraphPanel simple;

    protected void setUp() throws Exception {
        model = new GraphModel();
        accumulated = new AccumulatedCallGraphPanel(model);
        simple = new StretchedCallGraphPanel(model);
    }

    public void testTreesFollowModel() throws Exception {
        // given -> Calls arrive open and are ended later, as the log analyzer reports them
        GraphElement run = element(1, "run", 1, 100, -1);
        model.putElement(run);
        end(element(2, "work", 1, 110, -1), 130);
        end(element(3, "work", 2, 100, -1), 150);
        end(element(4, "work", 2, 160, -1), 170);

        // then -> Nested rows; the accumulated panel merges both top-level work calls and puts the
        // longest first
        assertEquals(Arrays.asList(
                "work | 2 | 60 ms | 60 ms",
                "run | 1 | 0 ms+ | 0 ms",
                "  work | 1 | 20 ms | 20 ms"), rows(accumulated));
        assertEquals(Arrays.asList(
                "Thread 1 |  | ",
                "  run | (Unbounded) | (Unbounded)",
                "    work | 20 ms | 20 ms",
                "Thread 2 |  | ",
                "  work | 50 ms | 50 ms",
                "  work | 10 ms | 10 ms"), rows(simple));

        // when -> The parent ends
        model.replaceElement(run, element(1, "run", 1, 100, 200));

        // then -> Now the longest, run moves up
        assertEquals(Arrays.asList(
                "run | 1 | 100 ms | 80 ms",
                "  work | 1 | 20 ms | 20 ms",
                "work | 2 | 60 ms | 60 ms"), rows(accumulated));
        assertEquals("  run | 100 ms | 80 ms", rows(simple).get(1));

        // when -> Cleared, then a new call
        model.clear();
        assertEquals(0, rows(accumulated).size());
        assertEquals(0, rows(simple).size());
        model.putElement(element(5, "again", 1, 300, 310));

        // then
        assertEquals(Arrays.asList("again | 1 | 10 ms | 10 ms"), rows(accumulated));
        assertEquals(Arrays.asList("Thread 1 |  | ", "  again | 10 ms | 10 ms"), rows(simple));
    }

    public void testPanelsBuiltOverFilledModel() throws Exception {
        // given -> Calls that arrived before the panels were built
        GraphElement run = element(1, "run", 1, 100, -1);
        model.putElement(run);
        GraphElement work = element(2, "work", 1, 110, -1);
        model.putElement(work);
        accumulated = new AccumulatedCallGraphPanel(model);
        simple = new StretchedCallGraphPanel(model);

        // when -> Then a call inside the nested one, and both end
        end(element(3, "step", 1, 120, -1), 125);
        model.replaceElement(work, element(2, "work", 1, 110, 130));
        model.replaceElement(run, element(1, "run", 1, 100, 200));

        // then
        assertEquals(Arrays.asList(
                "run | 1 | 100 ms | 80 ms",
                "  work | 1 | 20 ms | 15 ms",
                "    step | 1 | 5 ms | 5 ms"), rows(accumulated));
        assertEquals(Arrays.asList(
                "Thread 1 |  | ",
                "  run | 100 ms | 80 ms",
                "    work | 20 ms | 15 ms",
                "      step | 5 ms | 5 ms"), rows(simple));
    }

    public void testErrorLabelsCountUnboundedChild() throws Exception {
        // given
        JLabel accumulatedLabel = errorLabel(accumulated);
        JLabel simpleLabel = errorLabel(simple);
        model.putElement(element(1, "parent", 1, 100, 200));

        // when -> An open call inside an ended one
        model.putElement(element(2, "child", 1, 150, -1));
        flush();

        // then
        assertEquals("Errors: 1", accumulatedLabel.getText());
        assertEquals("Errors: 1", simpleLabel.getText());
        assertEquals(Arrays.asList(
                "Thread 1 |  | ",
                "  parent | 100 ms | (Unbounded)",
                "    child | (Unbounded) | (Unbounded)"), rows(simple));

        // when
        model.clear();
        flush();

        // then
        assertEquals("No errors", accumulatedLabel.getText());
        assertEquals("No errors", simpleLabel.getText());
    }

    /**
     * Ends an open element as the log analyzer does: the ended copy keeps the id.
     */
    private void end(GraphElement open, long end) {
        model.putElement(open);
        model.replaceElement(open, element(open.getId(), open.getMessage(), open.getThreadId(),
                open.getBeginning(), end));
    }

    /**
     * The visible rows, indented by depth, with the cells separated by " | ".
     */
    private List<String> rows(Container panel) throws Exception {
        flush();
        JXTreeTable table = find(panel, JXTreeTable.class, null);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            StringBuilder text = new StringBuilder();
            int depth = table.getPathForRow(row).getPathCount() - (table.isRootVisible() ? 1 : 2);
            for (int i = 0; i < depth; i++) {
                text.append("  ");
            }
            for (int column = 0; column < table.getColumnCount(); column++) {
                text.append(column == 0 ? "" : " | ").append(table.getValueAt(row, column));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static JLabel errorLabel(Container panel) {
        JLabel label = find(panel, JLabel.class, "No errors");
        assertNotNull("No error label", label);
        return label;
    }

    /**
     * The first component of the type, and with the text when it is given.
     */
    private static <T> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((JLabel) component).getText()))) {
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

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * An end of -1 marks an open call.
     */
    private static GraphElement element(final long id, final String message, final long thread,
            final long beginning, final long end) {
        return new GraphElement() {
            public String getCategory() { return "Category"; }
            public String getMessage() { return message; }
            public String getBeginArguments() { return ""; }
            public String getEndArguments() { return ""; }
            public String getStackTrace() { return ""; }
            public boolean isEnded() { return end != -1; }
            public long getBeginning() { return beginning; }
            public long getEnd() { return end; }
            public long getThreadId() { return thread; }
            public long getId() { return id; }
        };
    }
}
