/*
 * Turns the colors of a Colorer into a JAXB Graphcolors tree and marshals it to a file.
 * exportToFile copies the five global colors, then adds one RuleType per ColorRule in the order
 * getColorRules returns them. convertToString turns each Color into a #RRGGBB string. JAXB and I/O
 * errors are logged and rethrown as ExternalException, so callers handle a single checked
 * exception type.
 */
package mitaza.external;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.schemas.colors.Graphcolors;
import mitaza.schemas.colors.ObjectFactory;
import mitaza.schemas.colors.RuleType;

/**
 * Writes the background, default, highlight and per-rule colors of a Colorer as XML using the
 * mitaza.schemas.colors classes. ColorImporter reads this format back.
 */
public class ColorExporter {

    private static final Logger logger = Logger.getLogger(ColorExporter.class);

    /**
     * The colorer is only read when exportToFile runs, so changes made to it after construction
     * appear in the next file written.
     */
    private final Colorer colorer;

    /**
     * Creates a new <code>ColorExporter</code> for a given {@link Colorer}.
     * 
     * @param colorer
     *            the colorer instance
     */
    public ColorExporter(Colorer colorer) {
        this.colorer = colorer;
    }

    /**
     * Exports the contained colorer to a given file.
     * 
     * @param file
     *            the output file
     * @throws ExternalException
     *             if an error occurred during the export
     */
    public void exportToFile(File file) throws ExternalException {
        try {
            final JAXBContext context = JAXBContext.newInstance("mitaza.schemas.colors");
            final Marshaller marshaller = context.createMarshaller();
            final ObjectFactory factory = new ObjectFactory();
            final Graphcolors colorTypes = factory.createGraphcolors();
            colorTypes.setBackground(convertToString(colorer.getBackgroundColor()));
            colorTypes.setDefaultBar(convertToString(colorer.getDefaultBarColor()));
            colorTypes.setDefaultBorder(convertToString(colorer.getDefaultBorderColor()));
            colorTypes.setHighlightBar(convertToString(colorer.getHighlightBarColor()));
            colorTypes.setHighlightBorder(convertToString(colorer.getHighlightBorderColor()));

            // getRules returns the tree's own list, so adding to it is how rules reach the
            // marshalled output; no setter is called.
            final List<RuleType> ruleList = colorTypes.getRules();
            for (ColorRule rule : colorer.getColorRules()) {
                final RuleType ruleType = factory.createRuleType();
                ruleType.setName(rule.getName());
                ruleType.setBar(convertToString(rule.getBarColor()));
                ruleType.setBorder(convertToString(rule.getBorderColor()));
                // Empty category, message and stack trace strings are left unset, so they are
                // absent from the XML. ColorImporter only applies these fields when they are
                // present, so such a rule reads back with the values ColorRule has after
                // construction.
                if (!rule.getCategory().equals("")) {
                    ruleType.setCategory(rule.getCategory());
                }
                if (!rule.getMessage().equals("")) {
                    ruleType.setMessage(rule.getMessage());
                }
                if (!rule.getStackTrace().equals("")) {
                    ruleType.setStackTrace(rule.getStackTrace());
                }
                ruleList.add(ruleType);
            }

            // Formatted output puts each element on its own indented line, so the file can be read
            // and edited in a text editor.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The stream is closed even when marshalling fails, before the catch below turns the
            // error into an ExternalException.
            try (FileOutputStream output = new FileOutputStream(file)) {
                marshaller.marshal(colorTypes, output);
            }
        } catch (JAXBException e) {
            final String errorString = "Could not export colors to file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        } catch (IOException e) {
            final String errorString = "Could not export color to file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        }
    }

    private String convertToString(Color color) {
        // getRGB packs alpha into the top byte and the mask drops it, so transparency is not
        // saved. For example, Color(0, 18, 171) gives 0x0012AB, and toHexString yields "12ab",
        // upper-cased to "12AB". Its four characters select "00" from the padding, giving
        // "#0012AB".
        final int rgb = color.getRGB() & 0xffffff;
        final String s = Integer.toHexString(rgb).toUpperCase();
        return "#" + "000000".substring(s.length()) + s;
    }
}
