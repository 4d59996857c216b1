/*
 * Provides a window that lists the analyzer's errors in a two-column table. Its listener forwards
 * each error to the table model and empties the table when the analyzer clears its elements;
 * method events are ignored. Closing only hides the window, so it can be shown again with the rows
 * collected so far.
 */
package mitaza.presentation.accumulatedcallgraph.impl;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mitaza.accumulatedcallgraph.Analyzer;
import mitaza.accumulatedcallgraph.CallGraphChangeListener;
import mitaza.accumulatedcallgraph.CallGraphError;

public class ErrorList extends JFrame {
    public ErrorList(Analyzer analyzer) {
        // Hiding rather than disposing keeps the same frame and its listener alive for the owner's
        // show button.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setLayout(new BorderLayout());
        setTitle("Errors for accumulated call graph");

        ErrorListTableModel tableModel = new ErrorListTableModel();
        analyzer.addChangeListener(new MyCallGraphChangeListener(tableModel));
        JTable list = new JTable(tableModel);
        add(new JScrollPane(list), BorderLayout.CENTER);
        // pack sizes the window to the table's preferred size before it is first shown.
        pack();
    }

    private static final  class MyCallGraphChangeListener implements CallGraphChangeListener {
        private final ErrorListTableModel model;

        private MyCallGraphChangeListener(ErrorListTableModel model) {
            this.model = model;
        }

        public void methodAdded(mitaza.accumulatedcallgraph.MethodNode node) {}
        public void methodUpdated(mitaza.accumulatedcallgraph.MethodNode node) {}
        public void methodsSwitched(mitaza.accumulatedcallgraph.MethodNode goingDown, mitaza.accumulatedcallgraph.MethodNode goingUp) {}
        public void errorAdded(CallGraphError error) {
            model.errorAdded(error);
        }
        public void elementsCleared() {
            model.errorsCleared();
        }
    }
}
