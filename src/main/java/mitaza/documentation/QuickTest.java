/*
 * JFCUnit tests that build a MonsterGUI over a GraphModel, show it, and save a screen capture of
 * the main frame as a PNG under doc/screengrabs through WindowGrabber. setUp installs a
 * JFCTestHelper and tearDown cleans up what it tracked. Each test disposes its own frame as its
 * final step.
 */
package mitaza.documentation;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import junit.extensions.jfcunit.JFCTestCase;
import junit.extensions.jfcunit.JFCTestHelper;
import junit.extensions.jfcunit.TestHelper;
import junit.extensions.jfcunit.eventdata.MouseEventData;
import junit.extensions.jfcunit.finder.NamedComponentFinder;

import mitaza.graph.GraphModel;
import mitaza.helpers.MockFactory;
import mitaza.presentation.overview.MonsterGUI;

public class QuickTest extends JFCTestCase {

	public QuickTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// The helper set here is the one getHelper() returns when testSimpleMainWindow clicks the
		// Align button.
		setHelper(new JFCTestHelper());
	}

	protected void tearDown() throws Exception {
		// Cleanup runs before the superclass tearDown, so windows left over from a test are
		// released first.
		TestHelper.cleanUp(this);
		super.tearDown();
	}

	public void testEmptyMainWindow() throws Exception {
		GraphModel model = new GraphModel();
		MonsterGUI gui = new MonsterGUI(model);
		gui.createAndShowGUI();
		
		JFrame mainWindow = gui.getJFrame();
		// Waits until the window is painted, otherwise the grab shows a blank frame.
		flushAWT();
		// WindowGrabber captures the screen rectangle at the frame's bounds, so any window
		// covering the frame appears in the image as well.
		WindowGrabber.grabFrame(mainWindow, "doc/screengrabs/EmptyMainWindow.png");

		//get rid of the frame - needs to be the last statement
		TestHelper.disposeWindow(mainWindow, this);
	}
	
	public void testSimpleMainWindow() throws Exception {
		GraphModel model = new GraphModel();
		// All ten elements share C1 and thread 1. M1 spans 10 to 100 alone, while M2 through M20
		// run back to back over the same 10 to 100 range in steps of 10.
		model.putElement(MockFactory.createGraphElement("C1","M1",null,null,"S1",1,10,100));
		model.putElement(MockFactory.createGraphElement("C1","M2",null,null,"S2",1,10,20));
		model.putElement(MockFactory.createGraphElement("C1","M3",null,null,"S3",1,20,30));
		model.putElement(MockFactory.createGraphElement("C1","M4",null,null,"S4",1,30,40));
		model.putElement(MockFactory.createGraphElement("C1","M5",null,null,"S5",1,40,50));
		model.putElement(MockFactory.createGraphElement("C1","M6",null,null,"S6",1,50,60));
		model.putElement(MockFactory.createGraphElement("C1","M7",null,null,"S7",1,60,70));
		model.putElement(MockFactory.createGraphElement("C1","M8",null,null,"S8",1,70,80));
		model.putElement(MockFactory.createGraphElement("C1","M9",null,null,"S9",1,80,90));
		model.putElement(MockFactory.createGraphElement("C1","M20",null,null,"S10",1,90,100));
		MonsterGUI gui = new MonsterGUI(model);
		gui.createAndShowGUI();
		JFrame mainWindow = gui.getJFrame();
		gui.update();
		
		NamedComponentFinder finder = new NamedComponentFinder(JComponent.class, "AlignButton");
		// The finder returns the first JComponent named AlignButton, or null if there is none. The
		// cast fails if that component is not a JButton.
		JButton alignButton = (JButton) finder.find(mainWindow, 0);
		assertNotNull("Could not find the Align button", alignButton); 
		// A mouse press and release are simulated on the button, as a user's click would be,
		// before the grab below.
		getHelper().enterClickAndLeave(new MouseEventData(this, alignButton));
		
		// The capture is taken after the click, so it shows the window as it stands once Align has
		// run.
		WindowGrabber.grabFrame(mainWindow, "doc/screengrabs/SimpleMainWindow.png");

		//get rid of the frame - needs to be the last statement
		TestHelper.disposeWindow(mainWindow, this);
	}
}
