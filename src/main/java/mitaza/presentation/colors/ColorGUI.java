/*
 * Builds a Swing window for editing a Colorer. Five buttons edit its background, default and
 * highlight colors. A table, with an editor below it, lists, adds, removes, reorders and edits its
 * color rules. Every edit is written straight into the managed Colorer, and a copy taken at
 * construction is written back when the user cancels or closes the window. The selected rule is
 * held in one shared field that the table's selection listener, the rule buttons and the detail
 * editor all read or write, and handleTableChange re-syncs the editor and the table selection from
 * it. Listeners registered with the Colorer are collected in a set so that OK or Cancel can remove
 * them before the frame is disposed, and a File menu loads or saves the Colorer through the last
 * file used.
 */
package mitaza.presentation.colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import mitaza.external.ColorExporter;
import mitaza.external.ColorImporter;
import mitaza.external.exceptions.ExternalException;
import mitaza.graph.coloring.ColorChangeListener;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.presentation.colors.impl.ColorAccessor;
import mitaza.presentation.colors.impl.ColorChooserButton;
import mitaza.presentation.colors.impl.ColorRenderer;
import mitaza.presentation.colors.impl.ColorRuleTableModel;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.helpers.SpringUtilities;

/**
 * This class represents a frame which is used to change the values of a <tt>Colorer</tt> object.
 * To be able to revoke all changes made in the GUI, a copy of the managed <tt>Colorer</tt> is
 * kept. When the cancel button is hit, the backup <tt>Colorer</tt> is copied into the managed one.
 */
public class ColorGUI {
    private static final Logger logger = Logger.getLogger(ColorGUI.class);
    /**
     * The Colorer being edited; every button, accessor and text field in this window writes into
     * it at once, not into a copy.
     */
    private final Colorer colorer;
    /**
     * Snapshot taken in the constructor before any edit; rollback writes it back, so Cancel
     * returns to the state at construction, undoing rules loaded through Open as well.
     */
    private final Colorer colorerBackup;
    private final JFrame frame;
    /**
     * Created on first use by getFileChooser; null until then.
     */
    private JFileChooser fileChooser;
    /**
     * Every listener this window registers with colorer, plus the table model, is recorded here so
     * unregisterListeners can detach them all on close; being a set, a listener added twice is
     * kept once.
     */
    private final Set<ColorChangeListener> colorChangeListeners;
    /**
     * Counter for default rule names; it only grows, so after rule0 and rule1 are created and
     * rule0 is deleted, the next new rule is named rule2.
     */
    private int colorRuleNumber = 0;
    /**
     * The rule shown in the detail editor, or null when none is selected; null disables the editor
     * fields and makes the detail color accessors fall back to red and black.
     */
    private volatile ColorRule selectedColorRule = null;
    /**
     * File used by Save; null until an Open succeeds or Save as picks a file, and while null Save
     * behaves like Save as.
     */
    private File lastSavedFile;

    /**
     * Detail editor widgets, created in createRuleDetailEditor and filled, cleared, enabled or
     * disabled by handleTableChange.
     */
    private JTextField nameTextField;
    private ColorChooserButton barColorButton;
    private ColorChooserButton borderColorButton;
    private JTextField categoryTextField;
    private JTextField messageTextField;
    private JTextField stackTraceTextField;
    private Component ruleDetailEditor;
    /**
     * Created in createRuleListPanel; handleTableChange moves its selection to the row of
     * selectedColorRule.
     */
    private JTable table;

    /**
     * Creates a new <tt>ColorGUI</tt> which handles the given <tt>Colorer</tt> object.
     * This method initializes a hidden frame and it does not display it.
     *
     * @param colorer the <tt>Colorer</tt> to display and change.
     */
    public ColorGUI(Colorer colorer) {
        this.colorer = colorer;
        // The copy is made before any GUI or listener exists, so it holds the Colorer exactly as
        // it was passed in.
        this.colorerBackup = colorer.copy();
        this.colorChangeListeners = new HashSet<ColorChangeListener>();

        frame = new JFrame("Coloring");
        // The frame is not closed directly; the listener below routes the close to cancel, so
        // closing the window discards edits and unregisters listeners just like the Cancel button.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        LayoutManagerHandler layouter = new LayoutManagerHandler(LayoutManagerHandler.Direction.VERTICAL);
        layouter.addComponent(createDefaultColorPanel(), false, 0);
        layouter.addComponent(new JSeparator(), false, 0);
        layouter.addComponent(createRuleListPanel(), true, 1);
        layouter.addComponent(new JSeparator(), false, 0);
        layouter.addComponent(createOkCancelPanel(), false, 0);
        frame.add(layouter.getPanel());
        createMenus();

        // The menu bar is set before pack, so its height is part of the packed frame size.
        frame.pack();
    }

    /**
     * Shows the frame which was created earlier.
     */
    public void show() {
        frame.setVisible(true);
    }

    public JFrame getFrame() {
        return frame;
    }

    private Component createDefaultColorPanel() {
        JLabel backgroundLabel = new JLabel("Background:", SwingConstants.TRAILING);
        JLabel defaultBarLabel = new JLabel("Default bar:", SwingConstants.TRAILING);
        JLabel defaultBorderLabel = new JLabel("Default border:", SwingConstants.TRAILING);
        JLabel highlightBarLabel = new JLabel("Highlight bar:", SwingConstants.TRAILING);
        JLabel highlightBorderLabel = new JLabel("Highlight border:", SwingConstants.TRAILING);
        // Each accessor reads and writes one property of the managed colorer directly, so a chosen
        // color takes effect at once and is undone only by Cancel.
        ColorChooserButton backgroundButton = new ColorChooserButton("Choose background color", new ColorAccessor() {
            public Color getColor() {
                return colorer.getBackgroundColor();
            }

            public void setColor(Color color) {
                colorer.setBackgroundColor(color);
            }
        });
        ColorChooserButton defaultBarButton = new ColorChooserButton("Choose default bar color", new ColorAccessor() {
            public Color getColor() {
                return colorer.getDefaultBarColor();
            }

            public void setColor(Color color) {
                colorer.setDefaultBarColor(color);
            }
        });
        ColorChooserButton defaultBorderButton = new ColorChooserButton("Choose default border color", new ColorAccessor() {
            public Color getColor() {
                return colorer.getDefaultBorderColor();
            }

            public void setColor(Color color) {
                colorer.setDefaultBorderColor(color);
            }
        });
        ColorChooserButton highlightBarButton = new ColorChooserButton("Choose highlight bar color", new ColorAccessor() {
            public Color getColor() {
                return colorer.getHighlightBarColor();
            }

            public void setColor(Color color) {
                colorer.setHighlightBarColor(color);
            }
        });
        ColorChooserButton highlightBorderButton = new ColorChooserButton("Choose highlight border color", new ColorAccessor() {
            public Color getColor() {
                return colorer.getHighlightBorderColor();
            }

            public void setColor(Color color) {
                colorer.setHighlightBorderColor(color);
            }
        });

        // Each button is a ColorChangeListener of colorer and is also recorded in
        // colorChangeListeners so that ok and cancel can remove it again.
        colorer.addChangeListener(backgroundButton);
        colorer.addChangeListener(defaultBarButton);
        colorer.addChangeListener(defaultBorderButton);
        colorer.addChangeListener(highlightBarButton);
        colorer.addChangeListener(highlightBorderButton);

        colorChangeListeners.add(backgroundButton);
        colorChangeListeners.add(defaultBarButton);
        colorChangeListeners.add(defaultBorderButton);
        colorChangeListeners.add(highlightBarButton);
        colorChangeListeners.add(highlightBorderButton);

        backgroundLabel.setLabelFor(backgroundButton);
        defaultBarLabel.setLabelFor(defaultBarButton);
        defaultBorderLabel.setLabelFor(defaultBorderButton);
        highlightBarLabel.setLabelFor(highlightBarButton);
        highlightBorderLabel.setLabelFor(highlightBorderButton);

        // makeCompactGrid lays this out as 3 rows of 4 cells (label, button, label, button); the
        // background row has only one pair, so two empty panels fill its last two cells to make
        // the count 3 x 4 = 12.
        JPanel topColors = new JPanel(new SpringLayout());
        topColors.add(defaultBarLabel);
        topColors.add(defaultBarButton);
        topColors.add(highlightBarLabel);
        topColors.add(highlightBarButton);

        topColors.add(defaultBorderLabel);
        topColors.add(defaultBorderButton);
        topColors.add(highlightBorderLabel);
        topColors.add(highlightBorderButton);

        topColors.add(backgroundLabel);
        topColors.add(backgroundButton);
        topColors.add(new JPanel());
        topColors.add(new JPanel());

        SpringUtilities.makeCompactGrid(topColors, 3, 4, 6, 6, 6, 6);
        return topColors;
    }

    /**
     * Unregisters all <tt>ColorChooserButton</tt> objects and the rule table's listeners from the
     * managed <tt>Colorer</tt>'s listener list.
     */
    private void unregisterListeners() {
        // The table model is in the set too, so it is passed to removeChangeListener along with
        // the buttons and the table listener.
        for (ColorChangeListener listener : colorChangeListeners) {
            colorer.removeChangeListener(listener);
        }
    }

    /**
     * Closes the frame and disposes it.
     */
    private void close() {
        frame.setVisible(false);
        frame.dispose();
    }

    /**
     * Open and Save get Ctrl+O and Ctrl+S accelerators; Save as has none.
     */
    private void createMenus() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(fileMenu);

        JMenuItem openItem = new JMenuItem("Open", KeyEvent.VK_O);
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        openItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        });
        fileMenu.add(openItem);

        JMenuItem saveItem = new JMenuItem("Save", KeyEvent.VK_S);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        fileMenu.add(saveItem);

        JMenuItem saveAsItem = new JMenuItem("Save as...");
        saveAsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        });
        fileMenu.add(saveAsItem);

        frame.setJMenuBar(menuBar);
    }

    /**
     * Writes the current state of colorer, not the backup. On failure the error is logged and
     * shown in a dialog, and lastSavedFile is left as it was, so a later Save retries the same
     * file.
     */
    private void saveToFile(File file) {
        try {
            ColorExporter exporter = new ColorExporter(colorer);
            exporter.exportToFile(file);
        } catch (ExternalException e) {
            final String errorString = "Could not save to file " + file;
            logger.error(errorString, e);
            Dialogs.getInstance().showError(frame, errorString, e);
        }
    }

    /**
     * Re-syncs the detail editor and the table selection with selectedColorRule. A selection that
     * colorer no longer contains, for example after a delete, an Open or a rollback, is dropped
     * first. With no selection every field is cleared and disabled and the color buttons show red
     * and black; otherwise the fields show the rule and its table row is selected.
     */
    private void handleTableChange() {
        if (!colorer.contains(selectedColorRule)) {
            selectedColorRule = null;
        }
        if (selectedColorRule == null) {
            nameTextField.setText("");
            barColorButton.setCurrentColor(Color.RED);
            borderColorButton.setCurrentColor(Color.BLACK);
            categoryTextField.setText("");
            messageTextField.setText("");
            stackTraceTextField.setText("");
            nameTextField.setEnabled(false);
            barColorButton.setEnabled(false);
            borderColorButton.setEnabled(false);
            categoryTextField.setEnabled(false);
            messageTextField.setEnabled(false);
            stackTraceTextField.setEnabled(false);

            // Clearing the selection fires the table's selection listener, which sees row -1,
            // leaves selectedColorRule null and calls this method again; that second pass finds
            // the selection already empty.
            table.clearSelection();
        } else {
            nameTextField.setText(selectedColorRule.getName());
            barColorButton.setCurrentColor(selectedColorRule.getBarColor());
            borderColorButton.setCurrentColor(selectedColorRule.getBorderColor());
            categoryTextField.setText(selectedColorRule.getCategory());
            messageTextField.setText(selectedColorRule.getMessage());
            stackTraceTextField.setText(selectedColorRule.getStackTrace());
            nameTextField.setEnabled(true);
            barColorButton.setEnabled(true);
            borderColorButton.setEnabled(true);
            categoryTextField.setEnabled(true);
            messageTextField.setEnabled(true);
            stackTraceTextField.setEnabled(true);

            // The row is looked up by index each time, so after Move up takes a rule from index 2
            // to 1 the selection follows it to row 1. Selecting the row fires the selection
            // listener, which reads the same rule back from that row before calling this method
            // again.
            int position = colorer.getColorRules().indexOf(selectedColorRule);
            table.getSelectionModel().setSelectionInterval(position, position);
        }
    }

    private Component createRuleListPanel() {
        // The model reads its rows from colorer; it goes into colorChangeListeners so that
        // unregisterListeners passes it to removeChangeListener on close.
        ColorRuleTableModel tableModel = new ColorRuleTableModel(colorer);
        colorChangeListeners.add(tableModel);
        table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);
        // Only one row can be selected, matching the single selectedColorRule field.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cells of type Color are drawn by ColorRenderer instead of the default renderer.
        table.setDefaultRenderer(Color.class, new ColorRenderer(true));

        final JPanel panel = new JPanel(new SpringLayout());
        // The editor must exist before handleTableChange runs at the end of this method, because
        // that method writes to its text fields and buttons.
        ruleDetailEditor = createRuleDetailEditor();
        panel.add(scrollPane);
        panel.add(createNewDeleteMoveupMovedownPanel());
        panel.add(ruleDetailEditor);

        SpringUtilities.makeCompactGrid(panel, 3, 1, 6, 6, 6, 6);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = table.getSelectedRow();
                // Row -1 means the selection was cleared; selectedColorRule is then kept, and
                // handleTableChange decides whether it still belongs to colorer.
                if (selectedRow != -1) {
                    selectedColorRule = colorer.getColorRule(selectedRow);
                }
                handleTableChange();
            }
        });
        // This listener keeps the table and editor in step with any change to the colorer. It is
        // put into colorChangeListeners, so unregisterListeners removes it when the window closes.
        ColorChangeListener tableChangeListener = new ColorChangeListener() {
            public void coloringChanged() {
                handleTableChange();
            }
        };
        colorer.addChangeListener(tableChangeListener);
        colorChangeListeners.add(tableChangeListener);

        // First sync: no rule is selected yet, so the editor starts empty and disabled.
        handleTableChange();
        return panel;
    }

    /**
     * Creates a panel which contains the "New", "Delete", "Move up" and "Move down" buttons.
     *
     * @return a panel containing the buttons responsible for the manipulation of color rules.
     */
    private Component createNewDeleteMoveupMovedownPanel() {
        JButton newButton = new JButton("New");
        JButton deleteButton = new JButton("Delete");
        JButton moveUpButton = new JButton("Move up");
        JButton moveDownButton = new JButton("Move down");

        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Post-increment: the first click names the rule rule0 and leaves the counter at
                // 1. The new rule becomes the selection before it is appended, so a refresh that
                // follows the append finds it in colorer and selects its row.
                ColorRule newRule = new ColorRule("rule" + colorRuleNumber++);
                selectedColorRule = newRule;
                colorer.appendColorRule(newRule);
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selection is cleared before the removal, so a refresh caused by the removal
                // finds no selected rule and empties the editor instead of pointing at the removed
                // rule.
                ColorRule oldSelectedColorRule = selectedColorRule;
                selectedColorRule = null;
                colorer.removeColorRule(oldSelectedColorRule);
            }
        });
        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // selectedColorRule is not changed here; handleTableChange finds the rule's new
                // index and selects that row.
                colorer.moveUp(selectedColorRule);
            }
        });
        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorer.moveDown(selectedColorRule);
            }
        });

        JPanel panel = new JPanel(new SpringLayout());
        panel.add(newButton);
        panel.add(deleteButton);
        panel.add(moveUpButton);
        panel.add(moveDownButton);

        SpringUtilities.makeCompactGrid(panel, 1, 4, 6, 6, 6, 6);
        return panel;
    }

    private Component createRuleDetailEditor() {
        JPanel panel = new JPanel(new SpringLayout());

        nameTextField = new JTextField();
        // With no rule selected the accessors return red and black, the same placeholder colors
        // handleTableChange shows, and setColor changes nothing.
        barColorButton = new ColorChooserButton("Choose bar color", new ColorAccessor() {
            public Color getColor() {
                if (selectedColorRule != null) {
                    return selectedColorRule.getBarColor();
                } else {
                    return Color.RED;
                }
            }

            public void setColor(Color color) {
                if (selectedColorRule != null) {
                    selectedColorRule.setBarColor(color);
                }
            }
        });
        borderColorButton = new ColorChooserButton("Choose border color", new ColorAccessor() {
            public Color getColor() {
                if (selectedColorRule != null) {
                    return selectedColorRule.getBorderColor();
                } else {
                    return Color.BLACK;
                }
            }

            public void setColor(Color color) {
                if (selectedColorRule != null) {
                    selectedColorRule.setBorderColor(color);
                }
            }
        });
        // Registered with colorer like the default color buttons and recorded for removal on
        // close.
        colorer.addChangeListener(barColorButton);
        colorer.addChangeListener(borderColorButton);
        colorChangeListeners.add(barColorButton);
        colorChangeListeners.add(borderColorButton);
        categoryTextField = new JTextField();
        messageTextField = new JTextField();
        stackTraceTextField = new JTextField();

        // Text edits reach the rule only when the field loses focus. The field is enabled only
        // while a rule is selected, but it may still lose focus after the selection is gone.
        nameTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (selectedColorRule != null) {
                    selectedColorRule.setName(nameTextField.getText());
                }
            }
        });
        categoryTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (selectedColorRule != null) {
                    selectedColorRule.setCategory(categoryTextField.getText());
                }
            }
        });
        messageTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (selectedColorRule != null) {
                    selectedColorRule.setMessage(messageTextField.getText());
                }
            }
        });
        stackTraceTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (selectedColorRule != null) {
                    selectedColorRule.setStackTrace(stackTraceTextField.getText());
                }
            }
        });

        panel.add(new JLabel("Name:"));
        panel.add(nameTextField);
        panel.add(new JLabel("Bar:"));
        panel.add(barColorButton);
        panel.add(new JLabel("Border:"));
        panel.add(borderColorButton);
        panel.add(new JLabel("Category:"));
        panel.add(categoryTextField);
        panel.add(new JLabel("Message:"));
        panel.add(messageTextField);
        panel.add(new JLabel("Stack trace:"));
        panel.add(stackTraceTextField);
        // Six rows by two columns: one label and one field for each rule property, 12 components
        // in all.
        SpringUtilities.makeCompactGrid(panel, 6, 2, 6, 6, 6, 6);
        return panel;
    }


    /**
     * Creates and returns a panel, which contains the "OK" and "Cancel" Buttons.
     *
     * @return the corresponding panel.
     */
    private Component createOkCancelPanel() {
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }

    /**
     * One chooser is reused by Open, Save and Save as, so it keeps the directory last browsed.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    /**
     * Copies the values of the backup <tt>Colorer</tt> object into the managed one.
     */
    private void rollback() {
        colorer.replaceWith(colorerBackup);
    }

    private void open() {
        // The import writes straight into the managed colorer, so Cancel still reverts it to the
        // backup. lastSavedFile is set only after a successful import, making the opened file the
        // target of later Save calls.
        if (getFileChooser().showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            final File fileToOpen = getFileChooser().getSelectedFile();
            try {
                ColorImporter importer = new ColorImporter(colorer);
                importer.importFromFile(fileToOpen);
                lastSavedFile = fileToOpen;
            } catch (ExternalException e) {
                final String errorString = "Could not open file " + fileToOpen;
                logger.error(errorString, e);
                Dialogs.getInstance().showError(frame, errorString, e);
            }
        }
    }

    private void save() {
        if (lastSavedFile == null) {
            saveAs();
        } else {
            saveToFile(lastSavedFile);
        }
    }

    private void saveAs() {
        if (getFileChooser().showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            File chosenFile = getFileChooser().getSelectedFile();
            // If the user answers No, nothing is saved and lastSavedFile keeps its old value.
            if (chosenFile.exists()) {
                if (!Dialogs.getInstance().showYesNo(frame,
                        "The chosen file " + chosenFile.getName() + " already exists.\nDo you want to overwrite?",
                        "File already exists",
                        "Yes",
                        "No")) {
                    return;
                }
            }
            // Set before writing, so even if the write fails a later Save targets this file.
            lastSavedFile = chosenFile;
            saveToFile(lastSavedFile);
        }
    }

    /**
     * Restores the backup into the managed <tt>Colorer</tt> and closes the frame. All
     * listeners which are registered with the managed <tt>Colorer</tt> are removed.
     */
    private void cancel() {
        // The rollback runs while the window's listeners are still registered with colorer, before
        // ok removes them.
        rollback();

        ok();
    }

    /**
     * Unregisters all <tt>ColorChooserButton</tt>s and the rule table's listeners from the managed
     * <tt>Colorer</tt>'s listener list and closes the frame.
     */
    private void ok() {
        // Listeners are detached first, then the frame is hidden and disposed; ok leaves colorer
        // as it is, so edits made in the window are kept.
        unregisterListeners();
        close();
    }
}
