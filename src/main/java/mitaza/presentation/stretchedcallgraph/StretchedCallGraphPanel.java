/*
 * Builds a Swing panel that shows the analyzer's call graph as a tree table, with an error summary
 * row below it. The constructor runs an Analyzer over the GraphModel, wraps the threads it already
 * holds in a SummaryNode root, and registers a ChangeListener that keeps that tree in step with
 * later analyzer events. Row selection is passed back to the GraphModel as its set of elements in
 * focus. createErrorPanel adds a second analyzer listener that counts errors, and a button that
 * opens the error list window.
 */
package mitaza.presentation.stretchedcallgraph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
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

import org.jdesktop.swingx.JXTreeTable;
import mitaza.presentation.helpers.TreeNodeTreeTableModel;

import mitaza.graph.GraphModel;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.stretchedcallgraph.impl.ChangeListener;
import mitaza.presentation.stretchedcallgraph.impl.ErrorList;
import mitaza.presentation.stretchedcallgraph.impl.MethodNode;
import mitaza.presentation.stretchedcallgraph.impl.Node;
import mitaza.presentation.stretchedcallgraph.impl.StretchedCallGraphTreeModel;
import mitaza.presentation.stretchedcallgraph.impl.SummaryNode;
import mitaza.stretchedcallgraph.Analyzer;
import mitaza.stretchedcallgraph.CallGraphChangeListener;
import mitaza.stretchedcallgraph.CallGraphError;
import mitaza.stretchedcallgraph.ThreadNode;

public class StretchedCallGraphPanel extends JPanel {
	private final GraphModel model;
	private final TreeNodeTreeTableModel treeTableModel;

	public StretchedCallGraphPanel(GraphModel model) {
		this.model = model;
		setLayout(new BorderLayout());

		// The threads are read before any listener is registered, so they appear in the tree from
		// the start; the ChangeListener then indexes the nodes the SummaryNode already wraps.
		final Analyzer analyzer = new Analyzer(model);
		Collection<ThreadNode> threads = analyzer.getThreads();
		final SummaryNode summaryNode = new SummaryNode(threads);
		treeTableModel = new StretchedCallGraphTreeModel(summaryNode);

		final JXTreeTable table = new JXTreeTable(treeTableModel);
		// The table is built before the listener because the listener expands paths on it when
		// nodes arrive.
		analyzer.addChangeListener(new ChangeListener(summaryNode,
				treeTableModel, table));

		// The time columns are declared as String in StretchedCallGraphTreeModel, so this renderer
		// right-aligns "Total time" and "In method" without affecting the tree column.
		DefaultTableCellRenderer stringRenderer = new DefaultTableCellRenderer();
		stringRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		table.setDefaultRenderer(String.class, stringRenderer);

		table.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// The result is -1 when no row is selected, which is handled as an empty
						// focus.
						int selectedRow = table.getSelectedRow();

						if (selectedRow != -1) {
							// The tree path for the row ends at the GUI node shown in that row.
							Node selectedNode = (Node) table.getPathForRow(selectedRow)
									.getLastPathComponent();

							// Only method rows carry an element id. Selecting a method with
							// element id 42 puts {42} in focus, while a summary or thread row
							// clears the focus.
							if (selectedNode instanceof MethodNode) {
								MethodNode methodNode = (MethodNode) selectedNode;
								Set<Long> elementInFocus = new HashSet<Long>();
								elementInFocus.add(methodNode.getElementId());
								StretchedCallGraphPanel.this.model.setElementsInFocus(elementInFocus);
							} else {
								Set<Long> emptySet = Collections.emptySet();
								StretchedCallGraphPanel.this.model.setElementsInFocus(emptySet);
							}
						} else {
							Set<Long> emptySet = Collections.emptySet();
							StretchedCallGraphPanel.this.model.setElementsInFocus(emptySet);
						}
					}
				});

		add(new JScrollPane(table), BorderLayout.CENTER);
		// The error panel is built from the same analyzer, so its counter sees the same events as
		// the tree.
		add(createErrorPanel(analyzer), BorderLayout.SOUTH);
	}

	/**
	 * Returns a horizontal row holding an error count label and a "Show errors" button. The
	 * ErrorList frame is created once, here. Each click calls setVisible(true) on that same frame,
	 * so closing it and clicking again shows the same window.
	 */
	private JPanel createErrorPanel(Analyzer analyzer) {
		final JFrame errorFrame = new ErrorList(analyzer);
		LayoutManagerHandler handler = new LayoutManagerHandler(
				LayoutManagerHandler.Direction.HORIZONTAL);

		Action showErrorsAction = new AbstractAction("Show errors") {
			public void actionPerformed(ActionEvent e) {
				errorFrame.setVisible(true);
			}
		};

		final JLabel numberOfErrors = new JLabel("No errors");

		handler.addComponent(numberOfErrors, true, 1);
		handler.addComponent(new JButton(showErrorsAction), true, 1);

		// The count lives in this listener's own field and changes only through analyzer events.
		// After three errorAdded calls the label reads "Errors: 3", and elementsCleared sets it
		// back to 0 and "No errors". Thread and method events are ignored.
		analyzer.addChangeListener(new CallGraphChangeListener() {
			int errorNumber = 0;

			@Override
			public void threadAdded(ThreadNode node) {
			}

			@Override
			public void methodAdded(mitaza.stretchedcallgraph.MethodNode node) {
			}

			@Override
			public void methodUpdated(mitaza.stretchedcallgraph.MethodNode node) {
			}

			@Override
			public void errorAdded(CallGraphError error) {
				errorNumber++;
				numberOfErrors.setText("Errors: " + errorNumber);
			}

			@Override
			public void elementsCleared() {
				errorNumber = 0;
				numberOfErrors.setText("No errors");
			}
		});

		return handler.getPanel();
	}
}
