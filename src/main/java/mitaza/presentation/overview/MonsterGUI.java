/*
 * Builds and runs the main window: a GraphArea that draws the model's elements on a time axis, a
 * row of buttons, a status label and a File menu. The constructor ties the model's focus changes
 * to the graph, while createAndShowGUI must run before update, zooming or the file actions because
 * they all use the graph and frame it creates. update copies the model's elements into the graph
 * and stretches the window from the earliest element to the current time. Open and Save go through
 * GraphImporter and GraphExporter, and the last file opened or saved is reused by Save.
 */
package mitaza.presentation.overview;

import java.awt.BorderLayout;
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
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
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
import mitaza.presentation.colors.ColorGUI;
import mitaza.presentation.graphelement.GraphElementFrame;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LookAndFeelHelper;
import mitaza.presentation.instrumentation.InstrumentGUI;
import mitaza.presentation.overview.impl.DescriptionListener;
import mitaza.presentation.overview.impl.GraphArea;
import mitaza.presentation.overview.impl.HoverListener;

/**
 * Holds the window's widgets and the Colorer shared by the graph and the color dialog; graph,
 * frame and the buttons stay null until createAndShowGUI runs.
 */
public class MonsterGUI {

	private static final Logger logger = Logger.getLogger(MonsterGUI.class);

	private JToggleButton zoomMode;
	private JToggleButton updateMode;
	private GraphArea graph;
	private JLabel info;
	private JFrame frame;
	/**
	 * Target of a plain Save; set both by Open and by Save as, so Save after Open writes back to
	 * the opened file.
	 */
	private File lastSavedFile;
	private JFileChooser fileChooser;
	
	private final GraphModel model;
	private final Colorer colorer;

	public MonsterGUI(GraphModel model) {
		this.model = model;
		// One Colorer instance is passed both to the GraphArea and to every ColorGUI, so color
		// edits reach the graph through its change listener.
		colorer = new Colorer();
		model.addFocusListener(new GraphModelFocusListener() {

			@Override
			public void elementsInFocusChanged() {
				// The model can report a focus change before createAndShowGUI has built the graph,
				// so the null check skips that case.
				if (graph != null) {
					graph.setElementsInFocus(model.getElementsInFocus());
				}
			}
		});
	}

	public void createAndShowGUI() {
		// The look and feel is set before any component is created so the widgets pick it up.
		LookAndFeelHelper.setCorrectLookAndFeel();
		frame = new JFrame("Performance Monster");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Action zoomOutAction = new AbstractAction("Zoom out") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				long oldBeginning = graph.getBeginning();
				long oldEnd = graph.getEnd();

				// The window is widened by half its width on each side, so it doubles: 0..300
				// becomes -150..450.
				long diff = (oldEnd - oldBeginning);

				graph.setBeginning(oldBeginning - diff / 2);
				graph.setEnd(oldEnd + diff / 2);
				graph.repaint();
			}
		};

		Action zoomModeAction = new AbstractAction("Zoom mode") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The toggle's state is read after the click, so the graph follows the button's
				// selected state.
				graph.setZoomMode(zoomMode.isSelected());
			}
		};

		Action alignAction = new AbstractAction("Align") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				graph.align();
			}
		};

		Action updateAction = new AbstractAction("Update") {

			@Override
			public void actionPerformed(ActionEvent evt) {
			}
		};

		Action clearAction = new AbstractAction("Clear") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The graph gets its own empty set because it keeps the reference and reads from
				// it on later paints.
				Set<GraphElement> empty = Collections.emptySet();
				model.clear();
				graph.setGraphElements(empty);
				graph.repaint();
			}
		};

		Action instrumentAction = new AbstractAction("Instrument") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				InstrumentGUI.getInstance().show();
			}
		};

		Action colorAction = new AbstractAction("Color") {

			@Override
			public void actionPerformed(ActionEvent evt) {
				new ColorGUI(colorer).show();
			}
		};

		JButton zoomOut = new JButton(zoomOutAction);
		zoomMode = new JToggleButton(zoomModeAction);
		JButton alignButton = new JButton(alignAction);
		alignButton.setName("AlignButton");
		updateMode = new JToggleButton(updateAction);
		JButton clear = new JButton(clearAction);
		JButton instrument = new JButton(instrumentAction);
		JButton color = new JButton(colorAction);
		info = new JLabel("");

		// The initial window of 0..300 is only a start value; update or align replace it with the
		// data's time range.
		graph = new GraphArea(colorer);

		graph.setBeginning(0);
		graph.setEnd(300);
		graph.addDescriptionListener(new DescriptionListener() {

			@Override
			public void showDescription(GraphElement element) {
				new GraphElementFrame(element);
			}
		});
		graph.addHoverListener(new HoverListener() {

			@Override
			public void mouseHovered(long position, GraphElement element) {
				// The graph reports an absolute time, so subtracting the window's beginning gives
				// the offset from the left edge, e.g. 1250 with beginning 1000 shows "Position
				// 250ms".
				info.setText("Position " + (position - graph.getBeginning())
						+ "ms: " + element);
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));
		controls.add(zoomOut);
		controls.add(zoomMode);
		controls.add(alignButton);
		controls.add(updateMode);
		controls.add(clear);
		controls.add(instrument);
		controls.add(color);
		controls.add(info);

		panel.add(controls, BorderLayout.SOUTH);
		panel.add(graph, BorderLayout.CENTER);

		frame.add(panel);

		createMenus();

		// pack sizes the frame from the components' preferred sizes, so it runs after the panel
		// and the menu bar are added.
		frame.pack();

		frame.setVisible(true);
	}
	
	public JFrame getJFrame(){
		return frame;
	}

	public void update() {
		// A copy taken under the model's lock, because the overview reads it while the log server
		// thread adds elements.
		Set<GraphElement> updatedElements;
		synchronized (model) {
			updatedElements = new LinkedHashSet<GraphElement>(model.getElements());
		}
		// The graph keeps this copy as its element set, so later additions to the model do not
		// show until the next update.
		graph.setGraphElements(updatedElements);
		// The end is set before align so the graph's cache is cleared; align then sets the bounds
		// to the data's range.
		graph.setEnd(System.currentTimeMillis()); 
		graph.align();
		// The second setEnd replaces the end align found with the current time, so the window runs
		// from the earliest element to now.
		graph.setEnd(System.currentTimeMillis());
	}

	public boolean isFrozen() {
		// Frozen is the opposite of the Update toggle: unselected means frozen.
		return !updateMode.isSelected();
	}

	private void createMenus() {
		JMenuBar menuBar = new JMenuBar();

		// File menu.
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);

		// View menu.
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_V);
		menuBar.add(viewMenu);

		JMenuItem menuItem;

		// File menu item Open.
		menuItem = new JMenuItem("Open", KeyEvent.VK_O);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				openAction();
			}
		});
		fileMenu.add(menuItem);

		// File menu item Save.
		menuItem = new JMenuItem("Save", KeyEvent.VK_S);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveAction();
			}
		});
		fileMenu.add(menuItem);

		// File menu item Save as.
		menuItem = new JMenuItem("Save as...");
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveAsAction();
			}
		});
		fileMenu.add(menuItem);

		fileMenu.addSeparator();

		// File menu item Quit.
		menuItem = new JMenuItem("Quit");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				quitAction();
			}
		});
		fileMenu.add(menuItem);

		frame.setJMenuBar(menuBar);
	}

	private void openAction() {
		// The same chooser is used for open and save, so both dialogs start in the directory last
		// used.
		if (getFileChooser().showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			File fileToOpen = getFileChooser().getSelectedFile();
			try {
				GraphImporter importer = new GraphImporter(model);
				importer.importFromFile(fileToOpen);

				// Remembering the opened file makes a later Save overwrite it without asking.
				lastSavedFile = fileToOpen;

				update();
				// update leaves the window ending at the current time; this align shrinks it back
				// to the loaded data's last end.
				graph.align();
				
			} catch (ExternalException e) {
				String errorString = "Could not open file " + fileToOpen;
				logger.error(errorString, e);
				Dialogs.getInstance().showError(frame, errorString, e);
			}
		}
	}

	private void saveAction() {
		// With no file yet, Save behaves like Save as and asks for a name.
		if (lastSavedFile == null) {
			saveAsAction();
		} else {
			saveToFile(lastSavedFile);
		}
	}

	private void saveAsAction() {
		if (getFileChooser().showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			File chosenFile = getFileChooser().getSelectedFile();

			if (chosenFile.exists()) {
				boolean result = Dialogs.getInstance().showYesNo(
						frame,
						"The chosen file " + chosenFile.getName()
								+ " already exists.\n"
								+ "Do you want to overwrite?",
						"File already exists", "Yes", "No");
				// Answering No stops before the file is remembered or written.
				if (!result) {
					return;
				}
			}
			// The file is remembered before writing, so it stays the Save target even if the
			// export fails.
			lastSavedFile = chosenFile;
			saveToFile(lastSavedFile);
		}
	}

	private void quitAction() {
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
		// Created on first use and then kept, so its directory carries over between dialogs.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
		}
		return fileChooser;
	}
}
