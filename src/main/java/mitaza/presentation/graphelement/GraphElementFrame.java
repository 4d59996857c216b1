/*
 * Opens a window that lists one GraphElement's duration, category, message, arguments and stack
 * trace as label/value rows in a two-column grid, and closes on OK or the window's close control.
 * A single GridBagConstraints is reused throughout. prepareNewLine resets it to column 0 of the
 * next row, and prepareNextPart moves it to the value column, so one of them must run before every
 * add.
 */
package mitaza.presentation.graphelement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mitaza.graph.GraphElement;

public class GraphElementFrame extends JFrame {
    public GraphElementFrame(GraphElement element) {
        super("Graph element");

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        GridBagConstraints c = new GridBagConstraints();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;

        int line = 0;
        prepareNewLine(c, line++, false);
        addLabel("Time:", c);
        prepareNextPart(c, 1, 1, false, 1);
        // Duration is end minus beginning: 1500 and 1200 give "300 ms".
        addLabel((element.getEnd() - element.getBeginning()) + " ms", c);

        prepareNewLine(c, line++, false);
        addLabel("Category:", c);
        prepareNextPart(c, 1, 1, false, 1);
        addLabel(element.getCategory(), c);

        prepareNewLine(c, line++, false);
        addLabel("Message:", c);
        prepareNextPart(c, 1, 0, false, 1);
        addLabel(element.getMessage(), c);

        prepareNewLine(c, line++, false);
        addLabel("Begin arguments:", c);
        prepareNextPart(c, 1, 0, false, 1);
        addLabel(element.getBeginArguments(), c);

        prepareNewLine(c, line++, false);
        addLabel("End arguments:", c);
        prepareNextPart(c, 1, 0, false, 1);
        addLabel(element.getEndArguments(), c);

        // Only this row has weighty 1, so it takes all extra height when the window is resized;
        // the text area fills both ways inside a scroll pane.
        prepareNewLine(c, line++, true);
        addLabel("Stack trace:", c);
        prepareNextPart(c, 1, 0, true, 1);
        JTextArea stackTrace = new JTextArea(element.getStackTrace());
        stackTrace.setEditable(false);
        add(new JScrollPane(stackTrace), c);

        prepareNewLine(c, line++, false);
        // Column 0 with width 2 spans both columns, so the OK button stretches across the whole
        // row.
        prepareNextPart(c, 0, 1, false, 2);
        JButton ok = new JButton(new AbstractAction("OK") {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        add(ok, c);

        pack();
        // The constructor itself packs the frame, requests focus for OK and shows the frame, so
        // creating an instance is enough to display it.
        ok.requestFocusInWindow();
        setVisible(true);
    }

    private void prepareNewLine(GridBagConstraints c, int y, boolean resize) {
        c.gridx = 0;
        c.gridy = y;
        c.weightx = 0;
        c.weighty = resize ? 1 : 0;
        c.fill = resize ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
        c.gridwidth = 1;
    }

    private void prepareNextPart(GridBagConstraints c, int x, double weightx, boolean resize, int width) {
        c.gridx = x;
        c.weightx = weightx;
        c.weighty = resize ? 1 : 0;
        c.fill = resize ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.gridwidth = width;
    }

    private void addLabel(String text, GridBagConstraints c) {
        add(new JLabel(text), c);
    }
}
