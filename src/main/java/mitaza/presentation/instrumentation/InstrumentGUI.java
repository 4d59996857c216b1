/*
 * Builds a single instrumentation window. The window edits the host and port of an
 * InstrumentationFacade, searches classes into a selection panel, lists instrumented settings, and
 * can remove some or all of them or push an update. One facade is created in the constructor and
 * shared by the selection panel, the instrumented list and every listener, so they all act on the
 * same state. The window is built once when the class loads; show() only makes it visible, and
 * closing merely hides it, so it reopens with its contents kept.
 */
package mitaza.presentation.instrumentation;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.helpers.LayoutManagerHandler.Direction;
import mitaza.presentation.instrumentation.impl.panels.InstrumentationSelection;
import mitaza.presentation.instrumentation.impl.panels.InstrumentedList;

public class InstrumentGUI
{
    /**
     * Created during class initialization, before logger is assigned; the constructor never reads
     * logger itself, only the listeners it installs do, and those run later.
     */
    private static final InstrumentGUI instance = new InstrumentGUI();
    
    private static final Logger logger = Logger.getLogger(InstrumentGUI.class);
    
    private final InstrumentationSelection instrumentationSelection;
    private final InstrumentedList instrumentedList;
    
    private final JFrame frame;
    private final InstrumentationFacade instrumentation;
    private final Dialogs dialogs = Dialogs.getInstance();
    
    public static InstrumentGUI getInstance()
    {
        return instance;
    }
    
    private InstrumentGUI()
    {
        instrumentation = new InstrumentationFacade();
        frame = new JFrame("Performance Monster - Instrumentation");
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        
        instrumentationSelection = new InstrumentationSelection(instrumentation);
        instrumentedList = new InstrumentedList(instrumentation, instrumentationSelection);
        
        // The selection panel and the instrumented list refer to each other: the list takes the
        // selection when it is built, and the selection receives the list afterwards through this
        // setter.
        instrumentationSelection.setInstrumentedList(instrumentedList);
        
        // Fields start from the facade's current host and port; the port number becomes text by
        // concatenation with an empty string.
        final JTextField hostnameField = new JTextField(instrumentation.getHostName());
        final JTextField portField = new JTextField(instrumentation.getPort() + "");
        final JTextField classField = new JTextField();
        
        // Swing calls verify when focus is about to leave the field, so the host is written to the
        // facade on every such focus change, and any text, empty included, is accepted.
        hostnameField.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent input)
            {
                JTextField field = (JTextField)input;
                
                instrumentation.setHostName(field.getText());
                return true;
            }
        });
        
        // Returning false keeps focus in the field until the text parses. For example, 8080 sets
        // port 8080, while 80a or an empty field throws NumberFormatException, is logged at info
        // level and blocks leaving; parseInt accepts a sign, so -1 still reaches setPort.
        portField.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent input)
            {
                JTextField field = (JTextField)input;
                
                try
                {
                    instrumentation.setPort(Integer.parseInt(field.getText()));
                    return true;
                }
                catch(NumberFormatException e)
                {
                    logger.info("Invalid port number '" + field.getText() + "'");
                    return false;
                }
            }
        });
        
        Action searchClassAction = new AbstractAction("Search")
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                instrumentationSelection.doSearch(classField.getText());
            }
        };
        
        JButton searchClassButton = new JButton(searchClassAction);
        
        Action unInstrumentAction = new AbstractAction("Remove")
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // With nothing selected the array is empty, yet removeSettings is still called
                // once, with an empty set.
                int[] selectedIndices = instrumentedList.getSelectedIndices();
                // Settings are all gathered first and handed over in one call, so indices resolve
                // against the list as it stood when the button was clicked.
                Set<Setting> settingsToRemove = new HashSet<Setting>();
                
                for(int i = 0; i < selectedIndices.length; i++)
                {
                    Setting setting = instrumentedList.getElementAt(selectedIndices[i]);
                    settingsToRemove.add(setting);
                }
                
                instrumentation.removeSettings(settingsToRemove);
            }
        };
        
        Action clearInstrumentationAction = new AbstractAction("Remove all")
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Set<Setting> settingsToRemove = new HashSet<Setting>();
                
                // getSize() is read on every pass, but nothing is removed until the single
                // removeSettings call after the loop.
                for(int i = 0; i < instrumentedList.getSize(); i++)
                {
                    Setting setting = instrumentedList.getElementAt(i);
                    settingsToRemove.add(setting);
                }
                
                instrumentation.removeSettings(settingsToRemove);
            }
        };
        
        Action updateAction = new AbstractAction("Update")
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // A failed update is logged with its cause and shown in an error dialog over this
                // frame; the window stays open and nothing is retried.
                try
                {
                    instrumentation.updateInstrumentation();
                }
                catch(InstrumentationException e)
                {
                    String errorString = "Could not update";
                    logger.error(errorString, e);
                    dialogs.showError(frame, errorString, e);
                }
            }
        };
        
        JButton unInstrument = new JButton(unInstrumentAction);
        JButton clearInstrumentation = new JButton(clearInstrumentationAction);
        JButton update = new JButton(updateAction);
        
        LayoutManagerHandler buttonLayouter = new LayoutManagerHandler(Direction.HORIZONTAL);
        buttonLayouter.addComponent(unInstrument, true, 1.0d);
        buttonLayouter.addComponent(clearInstrumentation, true, 1.0d);
        buttonLayouter.addComponent(update, true, 1.0d);
        
        // Rows from top to bottom are host and port, class search, search results, instrumented
        // settings and buttons; only the two list panels get weight 1.0.
        LayoutManagerHandler layouter = new LayoutManagerHandler(Direction.VERTICAL);
        layouter.addComponent(createHostnamePortPanel(hostnameField, portField), false, 0d);
        layouter.addComponent(createSearchPanel(classField, searchClassButton), false, 0d);
        layouter.addComponent(instrumentationSelection.createPanel(), true, 1.0d);
        layouter.addComponent(instrumentedList.createPanel(), true, 1.0d);
        layouter.addComponent(buttonLayouter.getPanel(), false, 0d);
        
        frame.add(layouter.getPanel());
        // pack() sizes the frame to its contents' preferred sizes without showing it.
        frame.pack();
    }
    
    public void show()
    {
        frame.setVisible(true);
    }
    
    private JPanel createSearchPanel(JTextField classField, JButton searchClassButton)
    {
        LayoutManagerHandler layouter = new LayoutManagerHandler(Direction.HORIZONTAL);
        layouter.addComponent(classField, true, 1.0d);
        layouter.addComponent(searchClassButton, false, 0d);
        
        return layouter.getPanel();
    }
    
    private JPanel createHostnamePortPanel(JTextField hostnameField, JTextField portField)
    {
        LayoutManagerHandler layouter = new LayoutManagerHandler(Direction.HORIZONTAL);
        layouter.addComponent(new JLabel("Host:"), false, 0d);
        layouter.addComponent(hostnameField, true, 1.0d);
        layouter.addComponent(new JLabel("Port:"), false, 0d);
        layouter.addComponent(portField, true, 0.3d);
        
        return layouter.getPanel();
    }
}
