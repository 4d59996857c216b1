/*
 * Provides one shared, stateless instance with two modal prompts. The first is an error dialog
 * showing a message together with the formatted stack trace of a throwable. The second is a
 * two-button question whose answer is mapped to a boolean. The error dialog stacks its parts with
 * LayoutManagerHandler.
 */
package mitaza.presentation.helpers;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class Dialogs {
    private static final Dialogs INSTANCE = new Dialogs();

    private static final String ERROR_OVERVIEW =
        "An error occured while executing an operation. Check the logs for further information.";

    private Dialogs() {
    }

    public static Dialogs getInstance() {
        return INSTANCE;
    }

    public void showError(Frame owner, String text, Throwable cause) {
        // The dialog is modal, so setVisible at the end blocks the caller until Close disposes the
        // dialog.
        final JDialog dialog = new JDialog(owner, true);
        final Action closeAction = new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
            }
        };

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The full trace, including any chained causes, is captured as text in the StringWriter.
        cause.printStackTrace(printWriter);
        // A plain-text JLabel ignores newlines, so wrapping in html with <br> keeps one stack
        // frame per line. The trace's own &, < and > (as in <init>) are escaped first.
        String stackTrace = "<html>" + stringWriter.getBuffer().toString().replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replaceAll("\n", "<br>\n") + "</html>";

        LayoutManagerHandler layouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.VERTICAL);

        layouter.addComponent(new JLabel(ERROR_OVERVIEW), false, 0.0);
        layouter.addComponent(new JLabel(text), false, 0.0);
        // Only the scroll pane resizes and carries weight, so it takes all spare height and width,
        // while the labels and button keep their preferred height.
        layouter.addComponent(new JScrollPane(new JLabel(stackTrace)), true, 1.0);
        layouter.addComponent(new JButton(closeAction), false, 0.0);

        dialog.add(layouter.getPanel());

        dialog.pack();
        dialog.setVisible(true);
    }

    public boolean showYesNo(Frame owner, String text, String title, String yes, String no) {
        Object[] options = {yes, no};
        // The result is the index of the chosen option, so YES_OPTION (0) means the first button,
        // yes. Passing options[1] makes no the initially selected button.
        final int n = JOptionPane.showOptionDialog(
                owner,
                text,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);

        if (n == JOptionPane.YES_OPTION) {
            return true;
        }

        // we catch *every* user option here, instead of JOptionPane.NO_OPTION, which is true for the user
        // closing the dialog without voting.
        return false;
    }
}
