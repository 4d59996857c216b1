/*
 * Builds the panel that shows the accumulated call graph as a tree table, with an error bar below
 * it. An analyzer over the graph model feeds the accumulated analyzer, whose change events go to
 * two listeners: a ChangeListener that keeps the tree's GUI nodes in step, and one that counts
 * errors for the label. Selecting a method row puts that method's element ids into the graph
 * model's focus. Any other selection, including none, clears the focus.
 */
package mitaza.presentation.accumulatedcallgraph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

import mitaza.accumulatedcallgraph.CallGraphChangeListener;
import mitaza.accumulatedcallgraph.CallGraphError;
import mitaza.graph.GraphModel;
import mitaza.presentation.accumulatedcallgraph.impl.CallGraphTreeModel;
import mitaza.presentation.accumulatedcallgraph.impl.ChangeListener;
import mitaza.presentation.accumulatedcallgraph.impl.ErrorList;
import mitaza.presentation.accumulatedcallgraph.impl.MethodNode;
import mitaza.presentation.accumulatedcallgraph.impl.Node;
import mitaza.presentation.accumulatedcallgraph.impl.SummaryNode;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.stretchedcallgraph.Analyzer;

public class AccumulatedCallGraphPanel extends JPanel {
    private final GraphModel model;

    public AccumulatedCallGraphPanel(GraphModel model) {
        this.model = model;
        // The accumulated analyzer takes its input from this analyzer built over the same graph
        // model.
        Analyzer stretchedAnalyzer = new Analyzer(model);
        final mitaza.accumulatedcallgraph.Analyzer analyzer =
                new mitaza.accumulatedcallgraph.Analyzer(stretchedAnalyzer);

        setLayout(new BorderLayout());
        // The summary node is the tree's root, and top-level methods become its children.
        SummaryNode summary = new SummaryNode();
        final CallGraphTreeModel treeModel = new CallGraphTreeModel(summary);
        final JXTreeTable table = new JXTreeTable(treeModel);

        // Tree updates come through this listener. The methods that the analyzer holds already
        // are handed to it first.
        ChangeListener changeListener = new ChangeListener(summary, treeModel, table);
        // Each call builds the whole subtree of a top-level method, so nested methods need no
        // replay of their own.
        for (mitaza.accumulatedcallgraph.MethodNode node : analyzer.getChildren()) {
            changeListener.methodAdded(node);
        }
        analyzer.addChangeListener(changeListener);

        // Only the two time columns have class String, so they are right aligned; the Calls column
        // is Long and keeps its default renderer.
        DefaultTableCellRenderer stringRenderer = new DefaultTableCellRenderer();
        stringRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.setDefaultRenderer(String.class, stringRenderer);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // -1 means no row is selected, as happens when the selection is cleared.
                int selectedRow = table.getSelectedRow();
                if (selectedRow != -1) {
                    TreePath treePath = table.getPathForRow(selectedRow);
                    Node node = (Node) treePath.getLastPathComponent();
                    // The summary row has no element ids, so selecting it falls through and clears
                    // the focus like an empty selection.
                    if (node instanceof MethodNode) {
                        MethodNode methodNode = (MethodNode) node;
                        model.setElementsInFocus(methodNode.getElementIds());
                        return;
                    }
                }
                // Assigning to a typed variable makes the empty set's element type Long, as
                // setElementsInFocus expects.
                Set<Long> emptySet = Collections.emptySet();
                model.setElementsInFocus(emptySet);
            }
        });

        add(new JScrollPane(table), BorderLayout.CENTER);
        add(createErrorPanel(analyzer), BorderLayout.SOUTH);
    }

    /**
     * Builds the bottom bar: a label with the running error count and a button that shows the
     * error window. The window is created once here and registers its own listener on the
     * analyzer, so it collects errors even while hidden.
     */
    private JPanel createErrorPanel(mitaza.accumulatedcallgraph.Analyzer analyzer) {
        final JFrame errorFrame = new ErrorList(analyzer);
        LayoutManagerHandler handler = new LayoutManagerHandler(LayoutManagerHandler.Direction.HORIZONTAL);
        Action showErrorsAction = new AbstractAction("Show errors") {
            public void actionPerformed(ActionEvent e) {
                errorFrame.setVisible(true);
            }
        };

        final JLabel numberOfErrors = new JLabel("No errors");
        handler.addComponent(numberOfErrors, true, 1.0);
        handler.addComponent(new JButton(showErrorsAction), true, 1.0);
        analyzer.addChangeListener(new CallGraphChangeListener() {
            // Counts errors since the last clear, and is reset together with the label when the
            // analyzer clears its elements.
            int errorNumber = 0;
            public void methodAdded(mitaza.accumulatedcallgraph.MethodNode node) {}
            public void methodUpdated(mitaza.accumulatedcallgraph.MethodNode node) {}
            public void errorAdded(CallGraphError error) {
                errorNumber++;
                numberOfErrors.setText("Errors: " + errorNumber);
            }
            public void elementsCleared() {
                errorNumber = 0;
                numberOfErrors.setText("No errors");
            }
            public void methodsSwitched(mitaza.accumulatedcallgraph.MethodNode goingDown,
                                        mitaza.accumulatedcallgraph.MethodNode goingUp) {}
        });

        return handler.getPanel();
    }
}
