package mitaza.test.external;

import java.awt.Color;
import java.io.File;

import junit.framework.TestCase;

import mitaza.external.ColorImporter;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;

/**
 * JUnit Test Class for the {@link ColorImporter} class
 */
public class ColorImportTest extends TestCase {

	/**
	 * Tests the import of graph color information for a file with no rules, just the background, bar and border colors
	 * @throws Exception
	 */
    public void testColorImportNoRules() throws Exception {
        // The fixture is read from test/ and not from test/output, so the import tests do not
        // depend on the export tests having run first.
        File f = new File("test/ColorImportTest_NoRules.xml");
        Colorer colorer = new Colorer();
        ColorImporter imp = new ColorImporter(colorer);
        imp.importFromFile(f);

        assertEquals("Wrong number of rules", 0, colorer.getNumberOfRules());
        // These values match the ones ColorExportTest writes, so the same mapping is tested in
        // both directions: "#FFAB10" must parse back to (0xFF, 0xAB, 0x10).
        assertEquals("Wrong background color", new Color(0xFF, 0xAB, 0x10), colorer.getBackgroundColor());
        assertEquals("Wrong default bar color", new Color(0, 1, 2), colorer.getDefaultBarColor());
        assertEquals("Wrong default border color", new Color(7, 8, 9), colorer.getDefaultBorderColor());
        assertEquals("Wrong highlight bar color", new Color(3, 4, 5), colorer.getHighlightBarColor());
        assertEquals("Wrong highlight border color", new Color(4, 5, 6), colorer.getHighlightBorderColor());
    }

    /**
     * Tests the import of graph color information from a file with one custom color rule
     * @throws Exception
     */
    public void testColorImportOneRule() throws Exception {
        File f = new File("test/ColorImportTest_OneRule.xml");
        Colorer colorer = new Colorer();
        ColorImporter imp = new ColorImporter(colorer);
        imp.importFromFile(f);

        assertEquals("Wrong number of rules", 1, colorer.getNumberOfRules());
        // Index 0 is the first rule. The multi-line stack trace must keep its newlines when
        // imported.
        assertColorRule(colorer.getColorRule(0), "A test rule", new Color(0xFF, 0x10, 0x1F),
                new Color(0, 1, 2), "A test category", "A test message", "A test stack trace\nwith some\nlines");
    }

    /**
     * Tests the import of graph color information with a rule which only has the minimum required information on it.
     * @throws Exception
     */
    public void testColorImportRuleMissingInformation() throws Exception {
        File f = new File("test/ColorImportTest_RuleMissingInformation.xml");
        Colorer colorer = new Colorer();
        ColorImporter imp = new ColorImporter(colorer);
        imp.importFromFile(f);

        assertEquals("Wrong number of rules", 1, colorer.getNumberOfRules());
        // Unlike the export round trip, the missing category, message and stack trace are expected
        // here as "", not as null.
        assertColorRule(colorer.getColorRule(0), "", new Color(0xFF, 0x10, 0x1F),
                new Color(0, 1, 2), "", "", "");
    }

    /**
     * Tests the import of graph color information for a file with more than one rule
     * @throws Exception
     */
    public void testColorImportMoreRules() throws Exception {
        File f = new File("test/ColorImportTest_MoreRules.xml");
        Colorer colorer = new Colorer();
        ColorImporter imp = new ColorImporter(colorer);
        imp.importFromFile(f);

        // Only the count is checked, not the order or content of the five rules.
        assertEquals("Wrong number of rules", 5, colorer.getNumberOfRules());
    }

    /**
     * Asserts that the first rule matches the information in the remaining parameters
     * @param rule Rule to test
     * @param name Expected name of the rule
     * @param bar Expected bar color of the rule
     * @param border Expected border color of the rule
     * @param category Expected category of the rule
     * @param message Expected message of the rule
     * @param stack Expected stack trace of the rule
     */
    private void assertColorRule(ColorRule rule, String name, Color bar, Color border,
                                 String category, String message, String stack) {
        assertEquals("Name incorrect", name, rule.getName());
        assertEquals("Bar color incorrect", bar, rule.getBarColor());
        assertEquals("Border color incorrect", border, rule.getBorderColor());
        assertEquals("Category incorrect", category, rule.getCategory());
        assertEquals("Message incorrect", message, rule.getMessage());
        assertEquals("Stack trace incorrect", stack, rule.getStackTrace());
    }
}
