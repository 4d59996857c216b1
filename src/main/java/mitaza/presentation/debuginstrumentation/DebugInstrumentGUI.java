/*
 * Builds, once per program run, a hidden window for editing the host and port held by a
 * DebugInstrumentationFacade and for asking that facade to update its instrumentation. The text
 * fields copy their values into the facade through input verifiers when focus leaves them. The
 * Connect button then calls updateInstrumentation and reports any InstrumentationException in an
 * error dialog owned by this window. Rows are stacked with LayoutManagerHandler, and show() only
 * makes the already built frame visible.
 */
package mitaza.presentation.debuginstrumentation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import mitaza.debuginstrumentation.DebugInstrumentationFacade;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LayoutManagerHandler;

public class DebugInstrumentGUI {
    /**
     * Created during class initialization, before logger below is assigned, so the constructor
     * must not use logger directly; the verifiers and actions read it only later, when they run.
     */
    private static final DebugInstrumentGUI instance = new DebugInstrumentGUI();
    private static final Logger logger = Logger.getLogger(DebugInstrumentGUI.class);

    public static DebugInstrumentGUI getInstance() {
        return instance;
    }

    private final JFrame frame;
    private final DebugInstrumentationFacade instrumentation;

    private final Dialogs dialogs = Dialogs.getInstance();

    private DebugInstrumentGUI() {
        instrumentation = new DebugInstrumentationFacade();

        frame = new JFrame("Performance Monster - Instrumentation");
        // Closing only hides the frame, so a later show() brings back the same window with the
        // field contents kept.
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        final JTextField hostnameField = new JTextField(instrumentation.getHostName());
        final JTextField portField = new JTextField("" + instrumentation.getPort());
        final JTextField classField = new JTextField();

        // Swing calls verify when the field is about to lose focus. This one accepts any text and
        // copies it into the facade as a side effect, so the facade sees a new host only after the
        // user leaves the field.
        hostnameField.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
                JTextField field = (JTextField) input;
                instrumentation.setHostName(field.getText());
                return true;
            }
        });

        // Non-numeric text such as "80a" makes parseInt throw. Returning false keeps focus in the
        // field, and the facade keeps the last port it accepted.
        portField.setInputVerifier(new InputVerifier() {

            public boolean verify(JComponent input) {
                JTextField field = (JTextField) input;

                try {
                    instrumentation.setPort(Integer.parseInt(field.getText()));
                    return true;
                } catch (NumberFormatException e) {
                    logger.info("Invalid port number '" + field.getText() + "'");
                    return false;
                }
            }
        });

        Action searchClassAction = new AbstractAction("Search") {
            public void actionPerformed(ActionEvent evt) {
            }
        };

        JButton searchClassButton = new JButton(searchClassAction);

        Action unInstrumentAction = new AbstractAction("Remove") {
            public void actionPerformed(ActionEvent evt) {
            }
        };

        Action clearInstrumentationAction = new AbstractAction("Remove all") {
            public void actionPerformed(ActionEvent evt) {
            }
        };

        // Connect works with whatever host and port the verifiers last copied into the facade.
        Action updateAction = new AbstractAction("Connect") {
            public void actionPerformed(ActionEvent evt) {
                try {
                    instrumentation.updateInstrumentation();
                } catch (InstrumentationException e) {
                    String errorString = "Could not update";
                    logger.error(errorString, e);
                    // Dialogs shows this dialog as modal, so the call returns only after the user
                    // closes it.
                    dialogs.showError(frame, errorString, e);
                }
            }
        };

        JButton unInstrument = new JButton(unInstrumentAction);
        JButton clearInstrumentation = new JButton(clearInstrumentationAction);
        JButton update = new JButton(updateAction);

        LayoutManagerHandler buttonLayouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.HORIZONTAL);
        // All three buttons stretch with equal weight 1, so spare width is split evenly: 90 extra
        // pixels give each button 30.
        buttonLayouter.addComponent(unInstrument, true, 1);
        buttonLayouter.addComponent(clearInstrumentation, true, 1);
        buttonLayouter.addComponent(update, true, 1);

        LayoutManagerHandler layouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.VERTICAL);
        // Rows get weight 0 and no resize, so they keep their preferred height and only widen with
        // the frame.
        layouter.addComponent(createHostnamePortPanel(hostnameField, portField), false, 0);
        layouter.addComponent(createSearchPanel(classField, searchClassButton), false, 0);
        layouter.addComponent(buttonLayouter.getPanel(), false, 0);

        frame.add(layouter.getPanel());

        // pack sizes the frame to the preferred sizes of its contents; the frame stays hidden
        // until show() is called.
        frame.pack();
    }

    public void show() {
        frame.setVisible(true);
    }

    private JPanel createSearchPanel(JTextField classField, JButton searchClassButton) {
        LayoutManagerHandler layouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.HORIZONTAL);

        layouter.addComponent(classField, true, 1);
        layouter.addComponent(searchClassButton, false, 0);

        return layouter.getPanel();
    }

    private JPanel createHostnamePortPanel(JTextField hostnameField, JTextField portField) {
        LayoutManagerHandler layouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.HORIZONTAL);

        layouter.addComponent(new JLabel("Host:"), false, 0);
        layouter.addComponent(hostnameField, true, 1);
        layouter.addComponent(new JLabel("Port:"), false, 0);
        // Weights 1 and 0.3 split spare width between the host and port fields in that ratio,
        // while the labels get none: 130 extra pixels give about 100 to the host field and 30 to
        // the port field.
        layouter.addComponent(portField, true, 0.3);

        return layouter.getPanel();
    }
}
