/*
 * Builds the call-graph panel. The graph model feeds a stretched-call-graph Analyzer, which in
 * turn feeds the accumulated Analyzer, and that analyzer's events drive both a tree table and an
 * error bar. The tree table is rooted at a SummaryNode and shown through CallGraphTreeModel, and a
 * ChangeListener is handed the summary, the model and the table. Selecting a method row pushes
 * that method's element ids into the GraphModel as the focus, while any other selection clears the
 * focus. The bottom bar counts reported errors and opens an ErrorList frame on request.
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

/**
 * The main panel for the resulting call graph.
 */
public class AccumulatedCallGraphPanel extends JPanel {

  private final GraphModel model;

  public AccumulatedCallGraphPanel(GraphModel model) {
    this.model = model;
    Analyzer stretchedAnalyzer = new Analyzer(model);
    // Written out in full because the simple name Analyzer is already taken by the
    // stretched-call-graph import.
    final mitaza.accumulatedcallgraph.Analyzer analyzer = new mitaza.accumulatedcallgraph.Analyzer(stretchedAnalyzer);

    setLayout(new BorderLayout());

    SummaryNode summary = new SummaryNode();
    CallGraphTreeModel treeModel = new CallGraphTreeModel(summary);
    final JXTreeTable table = new JXTreeTable(treeModel);
    analyzer.addChangeListener(new ChangeListener(summary, treeModel, table));

    // Right-aligns every String column, which in CallGraphTreeModel are Total time and In method;
    // Calls is declared Long and keeps the table's default renderer for that type.
    DefaultTableCellRenderer stringRenderer = new DefaultTableCellRenderer();
    stringRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    table.setDefaultRenderer(String.class, stringRenderer);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected; that case and a selected summary row
        // both fall through to clear the focus.
        if (selectedRow != -1) {
          TreePath treePath = table.getPathForRow(selectedRow);
          Node node = (Node) treePath.getLastPathComponent();
          if (node instanceof MethodNode) {
            MethodNode methodNode = (MethodNode) node;
            AccumulatedCallGraphPanel.this.model.setElementsInFocus(methodNode.getElementIds());
            // Returning here skips the reset below, so the focus keeps the method's ids.
            return;
          }
        }
        Set<Long> emptySet = Collections.emptySet();
        AccumulatedCallGraphPanel.this.model.setElementsInFocus(emptySet);
      }
    });
    add(new JScrollPane(table), BorderLayout.CENTER);
    add(createErrorPanel(analyzer), BorderLayout.SOUTH);
  }

  private JPanel createErrorPanel(mitaza.accumulatedcallgraph.Analyzer analyzer) {
    // One frame is created per panel, and each press of the button only shows it again rather than
    // rebuilding it.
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
    // Counts errors since the last clear: three errorAdded calls show "Errors: 3", and
    // elementsCleared resets both the counter and the label; the other events are ignored.
    analyzer.addChangeListener(new CallGraphChangeListener() {

      int errorNumber = 0;

      public void methodAdded(mitaza.accumulatedcallgraph.MethodNode node) {
      }

      public void methodUpdated(mitaza.accumulatedcallgraph.MethodNode node) {
      }

      public void errorAdded(CallGraphError error) {
        errorNumber++;
        numberOfErrors.setText("Errors: " + errorNumber);
      }

      public void elementsCleared() {
        errorNumber = 0;
        numberOfErrors.setText("No errors");
      }

      public void methodsSwitched(mitaza.accumulatedcallgraph.MethodNode goingDown, mitaza.accumulatedcallgraph.MethodNode goingUp) {
      }
    });

    return handler.getPanel();
  }
}
