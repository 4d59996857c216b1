package mitaza.test.external;

import java.awt.Color;
import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import junit.framework.TestCase;

import mitaza.external.ColorExporter;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.helpers.MockFactory;
import mitaza.schemas.colors.Graphcolors;
import mitaza.schemas.colors.RuleType;

/**
 * JUnit Test Class for the {@link ColorExporter} class
 */
public class ColorExportTest extends TestCase {

	/**
	 * Tests the export of the color information of a {@link mitaza.graph.coloring.Colorer} object with no
	 * rules
	 * @throws Exception
	 */
    public void testColorExportNoRules() throws Exception {
        // The color data is written to test/output and read back with JAXB, so this checks what
        // actually lands in the XML file.
        File f = new File("test/output/ColorExportTest_NoRules.xml");
        Colorer colorer = new Colorer();
        // Each channel of each color has a different value, so a swapped or shifted channel shows
        // up in the expected hex string.
        Color background = new Color(0xFF, 0xAB, 0x10);
        Color defaultBar = new Color(0, 1, 2);
        Color defaultBorder = new Color(7, 8, 9);
        Color highlightBar = new Color(3, 4, 5);
        Color highlightBorder = new Color(4, 5, 6);
        colorer.setBackgroundColor(background);
        colorer.setDefaultBarColor(defaultBar);
        colorer.setDefaultBorderColor(defaultBorder);
        colorer.setHighlightBarColor(highlightBar);
        colorer.setHighlightBorderColor(highlightBorder);

        ColorExporter ex = new ColorExporter(colorer);
        ex.exportToFile(f);

        Graphcolors colors = loadFromFile(f);

        assertEquals("Wrong number of rules", 0, colors.getRules().size());
        // Colors are stored as "#RRGGBB" in uppercase hex with two digits per channel, so (0xFF,
        // 0xAB, 0x10) becomes "#FFAB10".
        assertEquals("Wrong background color", "#FFAB10", colors.getBackground());
        // Small channels are zero padded, so (0, 1, 2) becomes "#000102" and not "#012".
        assertEquals("Wrong default bar color", "#000102", colors.getDefaultBar());
        assertEquals("Wrong default border color", "#070809", colors.getDefaultBorder());
        assertEquals("Wrong highlight bar color", "#030405", colors.getHighlightBar());
        assertEquals("Wrong highlight border color", "#040506", colors.getHighlightBorder());
    }

    /**
     * Tests the export of a {@link mitaza.graph.coloring.Colorer} with one rule
     * @throws Exception
     */
    public void testColorExportOneRule() throws Exception {
        File f = new File("test/output/ColorExportTest_OneRule.xml");
        Colorer colorer = new Colorer();
        // The stack trace contains newlines, and they must survive the XML round trip unchanged.
        ColorRule rule = MockFactory.createColorRule("A test rule", new Color(0xFF, 0x10, 0x1F),
                new Color(0x00, 0x01, 0x02), "A test category", "A test message", "A test stack trace\nwith some\nlines");
        colorer.appendColorRule(rule);

        ColorExporter ex = new ColorExporter(colorer);
        ex.exportToFile(f);

        Graphcolors colors = loadFromFile(f);

        assertEquals("Wrong number of rules in the list", 1, colors.getRules().size());
        assertRuleType(colors.getRules().get(0), "A test rule", "#FF101F", "#000102", "A test category",
                "A test message", "A test stack trace\nwith some\nlines");
    }

    /**
     * Tests the export of a {@link mitaza.graph.coloring.Colorer} object with one rule with just the minimum
     * required information - the name and colors, since all other information may be absent and null
     * @throws Exception
     */
    public void testColorExportRuleMissingInformation() throws Exception {
        File f = new File("test/output/ColorExportTest_RuleMissingInformation.xml");
        Colorer colorer = new Colorer();
        // Every text field is empty, so only the two colors carry real values.
        ColorRule rule = MockFactory.createColorRule("", new Color(0xFF, 0x10, 0x1F), new Color(0x00, 0x01, 0x02), "", "", "");
        colorer.appendColorRule(rule);

        ColorExporter ex = new ColorExporter(colorer);
        ex.exportToFile(f);

        Graphcolors colors = loadFromFile(f);

        assertEquals("Wrong number of rules in the list", 1, colors.getRules().size());
        // The name comes back as "", but the empty category, message and stack trace come back as
        // null, so the exporter treats those empty strings as absent.
        assertRuleType(colors.getRules().get(0), "", "#FF101F", "#000102", null, null, null);
    }

    /**
     * Tests the export of a {@link mitaza.graph.coloring.Colorer} object with more than one rule
     * @throws Exception
     */
    public void testColorExportMoreRules() throws Exception {
        File f = new File("test/output/ColorExportTest_MoreRules.xml");
        Colorer colorer = new Colorer();
        // All five rules share the same colors and differ only in their text, so this test checks
        // only that none are lost or merged.
        ColorRule rule1 = MockFactory.createColorRule("Rule1", Color.RED, Color.BLACK, "Category1", "Message1", "StackTrace1");
        ColorRule rule2 = MockFactory.createColorRule("Rule2", Color.RED, Color.BLACK, "Category2", "Message2", "StackTrace2");
        ColorRule rule3 = MockFactory.createColorRule("Rule3", Color.RED, Color.BLACK, "Category3", "Message3", "StackTrace3");
        ColorRule rule4 = MockFactory.createColorRule("Rule4", Color.RED, Color.BLACK, "Category4", "Message4", "StackTrace4");
        ColorRule rule5 = MockFactory.createColorRule("Rule5", Color.RED, Color.BLACK, "Category5", "Message5", "StackTrace5");

        colorer.appendColorRule(rule1);
        colorer.appendColorRule(rule2);
        colorer.appendColorRule(rule3);
        colorer.appendColorRule(rule4);
        colorer.appendColorRule(rule5);

        ColorExporter ex = new ColorExporter(colorer);
        ex.exportToFile(f);

        Graphcolors colors = loadFromFile(f);

        assertEquals("Wrong number of rules", 5, colors.getRules().size());
    }

    /**
     * Helper method to assert that the rule matches the information in the remaining parameters
     * @param rule Rule to compare the information to make sure it matches the information in the other parameters
     * @param name Expected name of the rule
     * @param bar Expected bar color of the rule, in hex format
     * @param border Expected border color of the rule, in hex format
     * @param category Expected category of the rule, for filtering
     * @param message Expected message of the rule, for filtering
     * @param stack Expected stack trace of the rule, for filtering
     */
    private void assertRuleType(RuleType rule, String name, String bar, String border, String category,
                                String message, String stack) {
        assertEquals("Name is not correct", name, rule.getName());
        // The colors are compared as hex strings because RuleType holds them as text.
        assertEquals("Bar color is not correct", bar, rule.getBar());
        assertEquals("Border color is not correct", border, rule.getBorder());
        assertEquals("Category is not correct", category, rule.getCategory());
        assertEquals("Message is not correct", message, rule.getMessage());
        assertEquals("Stack trace is not correct", stack, rule.getStackTrace());
    }

    /**
     * Helper method that loads a graph colors XML file with JAXB
     * @param f File to load
     * @return Unmarshalled object tree
     * @throws Exception any exception that occurs during the loading process
     */
    private Graphcolors loadFromFile(File f) throws Exception {
        // The context is built from the colors schema package, so only documents of that schema
        // can be read.
        JAXBContext context = JAXBContext.newInstance("mitaza.schemas.colors");
        Unmarshaller um = context.createUnmarshaller();

        // The cast is needed because unmarshal returns Object.
        return (Graphcolors) um.unmarshal(f);
    }
}
