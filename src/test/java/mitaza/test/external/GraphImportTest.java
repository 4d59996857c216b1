package mitaza.test.external;

import java.io.File;

import junit.framework.TestCase;

import mitaza.external.GraphImporter;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;

/**
 * JUnit Test Class for the {@link GraphImporter} class
 */
public class GraphImportTest extends TestCase {

	/**
	 * Tests the import of the graph information of a {@link mitaza.graph.GraphModel} object with no
	 * elements
	 * @throws Exception
	 */
    public void testGraphImportNoElements() throws Exception {
        // The fixture is read from test/, so this test is independent of anything the export tests
        // write.
        File f = new File("test/GraphImportTest_NoElements.xml");
        GraphModel model = new GraphModel();

        GraphImporter imp = new GraphImporter(model);
        imp.importFromFile(f);

        assertEquals("Wrong number of elements in loaded model", 0, model.getElements().size());
    }

    /**
     * Tests the import of the graph information of a {@link mitaza.graph.GraphModel} with one element
     * @throws Exception
     */
    public void testGraphImportOneElement() throws Exception {
        File f = new File("test/GraphImportTest_OneElement.xml");
        GraphModel model = new GraphModel();

        GraphImporter imp = new GraphImporter(model);
        imp.importFromFile(f);

        assertEquals("Wrong number of elements in the list", 1, model.getElements().size());
        // getElements() offers no index access. With exactly one element, the first value from the
        // iterator is that element. This fixture uses thread id 15.
        assertGraphElement(model.getElements().iterator().next(), "Message1",
                "Beginning arguments", "Ending arguments", "StackTrace1", 15L, 10L, 20L);
    }

    /**
     * Tests the import of the graph information of a {@link mitaza.graph.GraphModel} with an
     * element that only has the minimum required information which is the thread id, begin and end time
     * @throws Exception
     */
    public void testGraphImportElementMissingInformation() throws Exception {
        File f = new File("test/GraphImportTest_ElementMissingInformation.xml");
        GraphModel model = new GraphModel();

        GraphImporter imp = new GraphImporter(model);
        imp.importFromFile(f);

        assertEquals("Wrong number of elements in the list", 1, model.getElements().size());
        // The message comes back as "" while the arguments and stack trace are null, so the
        // importer keeps empty text and absent text apart.
        assertGraphElement(model.getElements().iterator().next(), "", null, null, null, 1L, 0L, 0L);
    }

    /**
     * Tests the import of the graph information of a {@link mitaza.graph.GraphModel} object with more than
     * one element
     * @throws Exception
     */
    public void testGraphImportMoreElements() throws Exception {
        File f = new File("test/GraphImportTest_MoreElements.xml");
        GraphModel model = new GraphModel();

        GraphImporter imp = new GraphImporter(model);
        imp.importFromFile(f);

        // Only the count is checked, which also shows that no element overwrote another.
        assertEquals("Wrong number of elements in the list", 5, model.getElements().size());
    }

    /**
     * Helper method to assert that the {@link GraphElement} object matches the information in the remaining parameters
     * @param element GraphElement to compare information against
     * @param message Expected message of the graph element, for filtering
     * @param bArgs Expected arguments in the beginning of the graph element, as a String
     * @param eArgs Expected arguments at the end of the graph element, as a String
     * @param stack Expected stack trace of the graph element, as a String
     * @param thread Expected thread identifier of the graph element
     * @param begin Expected beginning time of the graph element
     * @param end Expected end time of the graph element
     */
    private void assertGraphElement(GraphElement element, String message, String bArgs, String eArgs,
                                    String stack, long thread, long begin, long end) {
        // Unlike the export helper, this helper does not compare the category.
        assertEquals("Message incorrect", message, element.getMessage());
        assertEquals("Begin arguments incorrect", bArgs, element.getBeginArguments());
        assertEquals("End arguments incorrect", eArgs, element.getEndArguments());
        assertEquals("Stack trace incorrect", stack, element.getStackTrace());
        assertEquals("Thread id incorrect", thread, element.getThreadId());
        assertEquals("Begin time incorrect", begin, element.getBeginning());
        assertEquals("End time incorrect", end, element.getEnd());
    }
}
