package mitaza.test.external;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import junit.framework.TestCase;

import mitaza.external.GraphExporter;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.helpers.MockFactory;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;

/**
 * JUnit Test Class for the {@link GraphExporter} class
 */
public class GraphExportTest extends TestCase {

	/**
	 * Tests the export of the graph information of a {@link mitaza.graph.GraphModel} object with no
	 * elements
	 * @throws Exception
	 */
    public void testGraphExportNoElements() throws Exception {
        // An empty model must still produce a readable document with an empty element list.
        File f = new File("test/output/GraphExportTest_NoElements.xml");
        GraphModel model = new GraphModel();

        GraphExporter ex = new GraphExporter(model);
        ex.exportToFile(f);

        Graphelements elements = loadFromFile(f);

        assertEquals("Wrong number of elements in the list", 0, elements.getGraphelements().size());
        // The file is closed again: none of this process's open files (Linux) is the output file
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertFalse("The file is still open", open.getCanonicalPath().equals(f.getCanonicalPath()));
        }
    }

    /**
     * Tests the export of the graph information of a {@link mitaza.graph.GraphModel} object with one
     * element
     * @throws Exception
     */
    public void testGraphExportOneElement() throws Exception {
        File f = new File("test/output/GraphExportTest_OneElement.xml");
        GraphModel model = new GraphModel();

        // The arguments are category, message, begin arguments, end arguments, stack trace, thread
        // id, begin time and end time, as the matching assertion shows.
        GraphElement el = MockFactory.createGraphElement("Category1", "Message1", "Beginning arguments",
                "Ending arguments", "StackTrace1", 3L, 10L, 20L);
        model.putElement(el);

        GraphExporter ex = new GraphExporter(model);
        ex.exportToFile(f);

        Graphelements elements = loadFromFile(f);

        assertEquals("Wrong number of elements in the list", 1, elements.getGraphelements().size());
        assertGraphElementType(elements.getGraphelements().get(0), "Category1", "Message1",
                "Beginning arguments", "Ending arguments", "StackTrace1", 3L, 10L, 20L);
    }

    /**
     * Tests the export of the graph information of a {@link mitaza.graph.GraphModel} object with an element
     * that is only required to have the thread id, begin and end time, since the remaining properties may be null
     * @throws Exception
     */
    public void testGraphExportElementMissingInformation() throws Exception {
        File f = new File("test/output/GraphExportTest_ElementMissingInformation.xml");
        GraphModel model = new GraphModel();

        // Only the thread id and times are set. A begin and end of 0 checks that zero times are
        // written and not dropped.
        GraphElement el = MockFactory.createGraphElement("", "", null, null, null, 4L, 0L, 0L);
        model.putElement(el);

        GraphExporter ex = new GraphExporter(model);
        ex.exportToFile(f);

        Graphelements elements = loadFromFile(f);

        assertEquals("Wrong number of elements in the list", 1, elements.getGraphelements().size());
        // Category and message stay "" while the null fields stay null, so the exporter keeps
        // empty text and missing text apart.
        assertGraphElementType(elements.getGraphelements().get(0), "", "", null, null, null, 4L,
                0L, 0L);
    }

    /**
     * Tests the export of the graph information of a {@link mitaza.graph.GraphModel} object with more
     * than one element
     * @throws Exception
     */
    public void testGraphExportMoreElements() throws Exception {
        File f = new File("test/output/GraphExportTest_MoreElements.xml");
        GraphModel model = new GraphModel();

        // Each element has its own thread id and its own times.
        GraphElement el1 = MockFactory.createGraphElement("Category1", "Message1", null, null, "StackTrace1", 1L, 10L, 20L);
        GraphElement el2 = MockFactory.createGraphElement("Category2", "Message2", null, null, "StackTrace2", 2L, 20L, 340L);
        // The end time of 10 is earlier than the begin time of 30, yet the count of five below
        // requires this element to be exported, so time order is not enforced.
        GraphElement el3 = MockFactory.createGraphElement("Category3", "Message3", null, null, "StackTrace3", 3L, 30L, 10L);
        GraphElement el4 = MockFactory.createGraphElement("Category4", "Message4", null, null, "StackTrace4", 4L, 40L, 202L);
        GraphElement el5 = MockFactory.createGraphElement("Category5", "Message5", null, null, "StackTrace5", 5L, 1000L, 2560L);

        model.putElement(el1);
        model.putElement(el2);
        model.putElement(el3);
        model.putElement(el4);
        model.putElement(el5);

        GraphExporter ex = new GraphExporter(model);
        ex.exportToFile(f);

        Graphelements elements = loadFromFile(f);

        assertEquals("Wrong number of elements in the list", 5, elements.getGraphelements().size());
    }

    /**
     * Helper method to assert that the graph element matches the information in the remaining parameters
     * @param element GraphElement to compare XML information against
     * @param category Expected category of the graph element, for filtering
     * @param message Expected message of the graph element, for filtering
     * @param bArgs Expected arguments in the beginning of the graph element, as a String
     * @param eArgs Expected arguments at the end of the graph element, as a String
     * @param stack Expected stack trace of the graph element, as a String
     * @param threadId Expected thread identifier of the graph element
     * @param begin Expected beginning time of the graph element
     * @param end Expected end time of the graph element
     */
    private void assertGraphElementType(GraphElementType element, String category, String message, String bArgs,
                                        String eArgs, String stack, long threadId, long begin, long end) {
        assertEquals("Category is not correct", category, element.getCategory());
        assertEquals("Message is not correct", message, element.getMessage());
        assertEquals("Begin arguments not correct", bArgs, element.getBeginArguments());
        assertEquals("End arguments not correct", eArgs, element.getEndArguments());
        assertEquals("Stack trace is not correct", stack, element.getStackTrace());
        // Thread and times are boxed in the schema type. If the exporter left one out, longValue()
        // would throw a NullPointerException, so all three are required in the output.
        assertEquals("Thread-id is not correct", threadId, element.getThread().longValue());
        assertEquals("Begin time is not correct", begin, element.getStartTime().longValue());
        assertEquals("End time is not correct", end, element.getEndTime().longValue());
    }

    /**
     * Helper method that loads a graph XML file with JAXB
     * @param f File to load
     * @return Unmarshalled object tree
     * @throws Exception any exception that occurs during the loading process
     */
    private Graphelements loadFromFile(File f) throws Exception {
        // The context is built from the graph schema package, and the cast below is needed because
        // unmarshal returns Object.
        JAXBContext context = JAXBContext.newInstance("mitaza.schemas.graph");
        Unmarshaller um = context.createUnmarshaller();

        return (Graphelements) um.unmarshal(f);
    }
}
