/*
 * Builds and runs the main Swing window for a performance graph model. The window holds a docking
 * desktop with a timeline overview and two call-graph panels, a toolbar, and a
 * File/View/Tools/Help menu bar. The constructor only wires a focus listener, so createAndShowGUI
 * must run before update, getJFrame or any menu action, because it creates the frame, the overview
 * and the toggles they use. update copies the model's elements into the overview, and isFrozen
 * reports the Update toggle. Open and save go through GraphImporter and GraphExporter, sharing
 * lastSavedFile and one lazily built file chooser.
 */
package mitaza.presentation.mainwindow;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.DockingSelectorDialog;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;
import com.vlsolutions.swing.toolbars.VLToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import mitaza.external.GraphExporter;
import mitaza.external.GraphImporter;
import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.graph.GraphModelFocusListener;
import mitaza.graph.coloring.Colorer;
import mitaza.presentation.about.AboutDialog;
import mitaza.presentation.accumulatedcallgraph.AccumulatedCallGraphPanel;
import mitaza.presentation.colors.ColorGUI;
import mitaza.presentation.debuginstrumentation.DebugInstrumentGUI;
import mitaza.presentation.graphelement.GraphElementFrame;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LookAndFeelHelper;
import mitaza.presentation.instrumentation.InstrumentGUI;
import mitaza.presentation.overview.MonsterGUI;
import mitaza.presentation.overview.impl.DescriptionListener;
import mitaza.presentation.overview.impl.GraphArea;
import mitaza.presentation.overview.impl.HoverListener;
import mitaza.presentation.stretchedcallgraph.StretchedCallGraphPanel;

/**
 * This is a view on the graph model.
 *
 */
public class MainWindow {

    /**
     * Log output from this window is recorded under the MonsterGUI category.
     */
    private static final Logger logger = Logger.getLogger(MonsterGUI.class);

    /**
     * The selected state of zoomMode is read by the zoom mode action, and the selected state of
     * updateMode is read by isFrozen.
     */
    private JToggleButton zoomMode;
    private JToggleButton updateMode;

    /**
     * graph, info and frame stay null until createAndShowGUI runs, which is why the focus listener
     * checks graph before using it.
     */
    private GraphArea graph;
    private JLabel info;
    private JFrame frame;

    /**
     * Set by a successful open and by a confirmed save-as, so a plain Save writes straight back to
     * that file without asking.
     */
    private File lastSavedFile;
    /**
     * Created on first use by getFileChooser, so every open and save dialog reuses one chooser and
     * keeps its current directory.
     */
    private JFileChooser fileChooser;
    /**
     * Kept as a field so the Manage docks dialog can list and toggle the views it holds.
     */
    private DockingDesktop desktop;
    private final GraphModel model;
    private final Colorer colorer;

    /**
     * Creates the main window for the given model.
     *
     * @param model the model to show
     */
    public MainWindow(GraphModel model) {
        this.model = model;
        colorer = new Colorer();

        // Focus changes can arrive before the GUI exists, so they are dropped until the overview
        // has been created.
        model.addFocusListener(new GraphModelFocusListener() {
            public void elementsInFocusChanged() {
                if (graph != null) {
                    graph.setElementsInFocus(MainWindow.this.model.getElementsInFocus());
                }
            }
        });
    }

    /**
     * Builds every component, action and menu, then shows the frame; calling it twice would build
     * a second window and replace the fields.
     */
    public void createAndShowGUI() {
        LookAndFeelHelper.setCorrectLookAndFeel();

        // Create window
        frame = new JFrame("Performance Monster");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Create actions
        Action zoomOutAction = new AbstractAction("Zoom out") {
            // Widens the visible range by half its width on each side, doubling it: 100..400 has
            // diff 300 and becomes -50..550; with an odd diff such as 301, integer division adds
            // 150 on each side, giving width 601.
            public void actionPerformed(ActionEvent evt) {
                long oldBeginning = graph.getBeginning();
                long oldEnd = graph.getEnd();
                long diff = oldEnd - oldBeginning;
                graph.setBeginning(oldBeginning - diff / 2);
                graph.setEnd(oldEnd + diff / 2);
                graph.repaint();
            }
        };

        Action zoomModeAction = new AbstractAction("Zoom mode") {
            public void actionPerformed(ActionEvent evt) {
                // Runs after the toggle has flipped, so isSelected already gives the new state.
                graph.setZoomMode(zoomMode.isSelected());
            }
        };

        Action alignAction = new AbstractAction("Align") {
            public void actionPerformed(ActionEvent evt) {
                graph.align();
            }
        };

        // Does nothing when clicked; only the toggle's selected state matters, and isFrozen reads
        // it.
        Action updateAction = new AbstractAction("Update") {
            public void actionPerformed(ActionEvent evt) {
            }
        };

        Action clearAction = new AbstractAction("Clear") {
            public void actionPerformed(ActionEvent evt) {
                final Set<GraphElement> empty = Collections.emptySet();
                // The model is emptied first, then the overview is given an empty set so it stops
                // drawing the old elements.
                model.clear();
                graph.setGraphElements(empty);
                graph.repaint();
            }
        };

        // Create components
        JButton zoomOut = new JButton(zoomOutAction);
        zoomMode = new JToggleButton(zoomModeAction);
        JButton alignButton = new JButton(alignAction);
        alignButton.setName("AlignButton");
        updateMode = new JToggleButton(updateAction);
        // Starts selected, so isFrozen returns false and updates flow from the start.
        updateMode.setSelected(true);
        JButton clear = new JButton(clearAction);
        info = new JLabel("");

        graph = new GraphArea(colorer);

        // Initial visible range is 0 to 300 until update or a zoom changes it.
        graph.setBeginning(0);
        graph.setEnd(300);

        graph.addDescriptionListener(new DescriptionListener() {
            public void showDescription(GraphElement element) {
                // Each description request opens a new, separate window; earlier ones are not
                // reused.
                new GraphElementFrame(element);
            }
        });
        graph.addHoverListener(new HoverListener() {
            public void mouseHovered(long position, GraphElement element) {
                // The position is shown relative to the visible beginning: with beginning 1000 and
                // hover position 1250 the label reads "Position 250ms: " followed by the element's
                // text.
                info.setText("Position "
                        + (position - graph.getBeginning())
                        + "ms: " + element);
            }
        });

        // Both call-graph panels are handed the model directly rather than going through this
        // window.
        final AccumulatedCallGraphPanel callGraphGUI = new AccumulatedCallGraphPanel(model);
        final StretchedCallGraphPanel stretchedCallGraphGUI = new StretchedCallGraphPanel(model);

        // Each Dockable returns one fixed DockKey, whose name is what the docking UI and the
        // Manage docks dialog show, and always the same component.
        final Dockable dockableGraph = new Dockable() {
            private final DockKey key = new DockKey("Visual overview");

            public DockKey getDockKey() {
                return key;
            }

            public Component getComponent() {
                return graph;
            }
        };

        final Dockable dockableCallGraph = new Dockable() {
            private final DockKey key = new DockKey("Accumulated call graph");

            public DockKey getDockKey() {
                return key;
            }

            public Component getComponent() {
                return callGraphGUI;
            }
        };

        final Dockable dockableStretchedCallGraph = new Dockable() {
            private final DockKey key = new DockKey("Simple call graph");

            public DockKey getDockKey() {
                return key;
            }

            public Component getComponent() {
                return stretchedCallGraphGUI;
            }
        };

        // Set up the docking desktop
        desktop = new DockingDesktop();
        // The overview must be on the desktop before it can be split; the accumulated call graph
        // goes to its left, and the simple call graph goes below the accumulated one.
        desktop.addDockable(dockableGraph);
        desktop.split(dockableGraph, dockableCallGraph, DockingConstants.SPLIT_LEFT);
        desktop.split(dockableCallGraph, dockableStretchedCallGraph, DockingConstants.SPLIT_BOTTOM);

        final ToolBarContainer container = ToolBarContainer.createDefaultContainer(true, false, true, false);
        container.add(desktop, BorderLayout.CENTER);

        final ToolBarPanel toolBarPanel = container.getToolBarPanelAt(BorderLayout.NORTH);
        VLToolBar toolBar = new VLToolBar();
        toolBar.add(zoomOut);
        toolBar.add(zoomMode);
        toolBar.add(alignButton);
        toolBar.add(updateMode);
        toolBar.add(clear);
        toolBar.add(info);
        // The single toolbar sits in the north panel at row 0, position 0.
        toolBarPanel.add(toolBar, new ToolBarConstraints(0, 0));

        // Must come after frame, desktop and colorer exist, because the menu listeners use them
        // and createMenus installs the bar on the frame.
        createMenus();

        // Main window
        frame.add(container);
        // Sizes the frame to its components' preferred sizes before it becomes visible.
        frame.pack();
        frame.setVisible(true);
    }

    public JFrame getJFrame() {
        return frame;
    }

    public void update() {
        // A copy taken under the model's lock, because the overview reads it while the log server
        // thread adds elements.
        Set<GraphElement> updatedElements;
        // Holding the model's monitor while copying keeps other code that locks the model from
        // changing the set during the copy.
        synchronized (model) {
            updatedElements = new LinkedHashSet<GraphElement>(model.getElements());
        }
        graph.setGraphElements(updatedElements);
        // The end is set to the current time both before and after align, so the range ends at the
        // current time again after aligning.
        graph.setEnd(System.currentTimeMillis());
        graph.align();
        graph.setEnd(System.currentTimeMillis());
    }

    /**
     * Reports frozen both before the GUI exists and whenever the Update toggle is off.
     */
    public boolean isFrozen() {
        if (updateMode != null) {
            return !updateMode.isSelected();
        }
        else {
            return true;
        }
    }

    private void createMenus() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(fileMenu);

        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);
        menuBar.add(viewMenu);

        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setMnemonic(KeyEvent.VK_T);
        menuBar.add(toolsMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        menuBar.add(helpMenu);

        // Open, Save and Quit get Ctrl+O, Ctrl+S and Ctrl+Q; Save as has only a mnemonic.
        JMenuItem openItem = new JMenuItem("Open", KeyEvent.VK_O);
        openItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_O,
                InputEvent.CTRL_MASK));
        openItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openAction();
            }
        });
        fileMenu.add(openItem);

        JMenuItem saveItem = new JMenuItem("Save", KeyEvent.VK_S);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_S,
                InputEvent.CTRL_MASK));
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAction();
            }
        });
        fileMenu.add(saveItem);

        JMenuItem saveAsItem = new JMenuItem("Save as...", KeyEvent.VK_A);
        saveAsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAsAction();
            }
        });
        fileMenu.add(saveAsItem);

        fileMenu.addSeparator();

        JMenuItem quitItem = new JMenuItem("Quit");
        quitItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Q,
                InputEvent.CTRL_MASK));
        quitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quitAction();
            }
        });
        fileMenu.add(quitItem);

        JMenuItem manageDocksItem = new JMenuItem("Manage docks", KeyEvent.VK_D);
        manageDocksItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new dialog is built on each click, bound to the desktop and centred on the
                // main frame.
                final DockingSelectorDialog dlg = new DockingSelectorDialog(frame);
                dlg.setDockingDesktop(desktop);
                dlg.setWizardLabelText("Choose which MitaZa views to show and which to hide");
                dlg.pack();
                dlg.setLocationRelativeTo(frame);
                dlg.setVisible(true);
            }
        });
        viewMenu.add(manageDocksItem);

        JMenuItem colorsItem = new JMenuItem("Colors", KeyEvent.VK_C);
        colorsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog gets the same Colorer instance that the overview was built with, so
                // colour changes reach the overview.
                new ColorGUI(colorer).show();
            }
        });
        viewMenu.add(colorsItem);

        JMenuItem instrumentItem = new JMenuItem("Runtime instrumentation...", KeyEvent.VK_R);
        instrumentItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both instrumentation windows come from getInstance, so repeated clicks reach the
                // same object each time.
                InstrumentGUI.getInstance().show();
            }
        });
        toolsMenu.add(instrumentItem);

        JMenuItem debugInstrumentItem = new JMenuItem("Runtime debug instrumentation...", KeyEvent.VK_D);
        debugInstrumentItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DebugInstrumentGUI.getInstance().show();
            }
        });
        toolsMenu.add(debugInstrumentItem);

        JMenuItem aboutItem = new JMenuItem("About MitaZa...", KeyEvent.VK_A);
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutDialog.showAboutDialog();
            }
        });
        helpMenu.add(aboutItem);

        frame.setJMenuBar(menuBar);
    }

    private void openAction() {
        // Cancelling the dialog leaves the model and lastSavedFile untouched.
        if (getFileChooser().showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            File fileToOpen = getFileChooser().getSelectedFile();

            try {
                // Elements are imported into the existing model, not into a new one.
                GraphImporter importer = new GraphImporter(model);
                importer.importFromFile(fileToOpen);
                lastSavedFile = fileToOpen;

                // update copies the model into the overview and moves its end to the current time;
                // align is then called once more.
                update();
                graph.align();

            } catch (ExternalException e) {
                String errorString = "Could not open file " + fileToOpen;
                logger.error(errorString, e);
                Dialogs.getInstance().showError(frame, errorString, e);
            }
        }
    }

    /**
     * With no remembered file, Save behaves like Save as.
     */
    private void saveAction() {
        if (lastSavedFile == null) {
            saveAsAction();
        }
        else {
            saveToFile(lastSavedFile);
        }
    }

    private void saveAsAction() {
        if (getFileChooser().showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            File chosenFile = getFileChooser().getSelectedFile();

            // Declining the overwrite returns before lastSavedFile is changed, so a later plain
            // Save still targets the previous file.
            if (chosenFile.exists()) {
                if (!Dialogs.getInstance().showYesNo(frame,
                        "The chosen file " + chosenFile.getName() + " already exists.\nDo you want to overwrite?",
                        "File already exists",
                        "Yes",
                        "No")) {
                    return;
                }
            }

            // The file is remembered before the export runs, so it stays the Save target whether
            // or not the export succeeds.
            lastSavedFile = chosenFile;
            saveToFile(lastSavedFile);
        }
    }

    private void quitAction() {
        // Ends the JVM directly, just as closing the frame does under EXIT_ON_CLOSE.
        System.exit(0);
    }

    private void saveToFile(File file) {
        try {
            GraphExporter exporter = new GraphExporter(model);
            exporter.exportToFile(file);
        } catch (ExternalException e) {
            String errorString = "Could not save to file " + file;
            logger.error(errorString, e);
            Dialogs.getInstance().showError(frame, errorString, e);
        }
    }

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }
}
