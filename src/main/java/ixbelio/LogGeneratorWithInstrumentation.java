/*
 * Opens a small Swing window with three toggle buttons, each writing a matching pair of log4j
 * messages: a BEGIN line when the button is switched on and an END line when it is switched off.
 * The time a button stays selected is therefore bracketed by two log entries. All messages go out
 * at error level through one class-wide logger, and each action reads its own button field to
 * choose which line to write.
 */
package ixbelio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class LogGeneratorWithInstrumentation {
    private static final Logger logger = Logger.getLogger(LogGeneratorWithInstrumentation.class);

    private JToggleButton type1;
    private JToggleButton type2;
    private JToggleButton type3;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                LogGeneratorWithInstrumentation generator = new LogGeneratorWithInstrumentation();
                generator.createAndShowGUI();
            }
        });
    }

    private void createAndShowGUI() {
        try {
            // If the system look and feel cannot be set, the stack trace is printed and the window
            // still opens with the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JFrame frame = new JFrame("LogGenerator");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Action type1Action = new AbstractAction("Type1") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // A toggle button flips its selected state before firing its action, so true here
                // means the button was just switched on. Reading the field is fine because the
                // actions only fire after the buttons below have been assigned.
                if (type1.isSelected()) {
                    logger.error("BEGIN Type1.error(Hej2 h, Davs d)");
                } else {
                    logger.error("END Type1.error(we got a result)");
                }
            }
        };

        Action type2Action = new AbstractAction("Type2") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                if (type2.isSelected()) {
                    logger.error("BEGIN Type2.warning Hejsa 400, Davs d");
                } else {
                    logger.error("END Type2.warning we got a result");
                }
            }
        };

        Action type3Action = new AbstractAction("Type3") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                if (type3.isSelected()) {
                    logger.error("BEGIN Type34.error");
                } else {
                    logger.error("END Type34.error");
                }
            }
        };

        type1 = new JToggleButton(type1Action);
        type2 = new JToggleButton(type2Action);
        type3 = new JToggleButton(type3Action);

        JPanel controls = new JPanel();
        controls.setLayout(new BoxLayout(controls, BoxLayout.PAGE_AXIS));
        controls.add(type1);
        controls.add(type2);
        controls.add(type3);

        frame.add(controls);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

}
