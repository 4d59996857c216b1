/*
 * Reads a color file in the format ColorExporter writes and loads it into an existing Colorer.
 * importFromFile unmarshals the XML into a Graphcolors tree, then builds a separate new Colorer
 * from its five global colors and from its rules in file order. It calls replaceWith on the held
 * colorer only as its last step, so any read, parse or color-format error thrown before that
 * leaves the held colorer as it was. convertFromString checks and decodes each #RRGGBB value.
 */
package mitaza.external;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.schemas.colors.Graphcolors;
import mitaza.schemas.colors.RuleType;

public class ColorImporter {

    private static final Logger logger = Logger.getLogger(ColorImporter.class);

    /**
     * Imports go into this instance through replaceWith rather than by swapping the reference, so
     * the caller keeps using the same Colorer object.
     */
    private final Colorer colorer;

    /**
     * Creates a new <code>ColorImporter</code> for a given {@link Colorer}.
     * 
     * @param colorer
     *            the color mapper instance
     */
    public ColorImporter(Colorer colorer) {
        this.colorer = colorer;
    }

    /**
     * Imports a color rule configuration from a given file. The original
     * colorer will be replaced with the newly created colorer.
     * 
     * @param file
     *            the input file
     * @throws ExternalException
     *             if an error occurred during the import
     */
    public void importFromFile(File file) throws ExternalException {
        // The file is closed again whether the import succeeds or fails.
        try (FileInputStream input = new FileInputStream(file)) {
            final JAXBContext context = JAXBContext.newInstance("mitaza.schemas.colors");
            final Unmarshaller unmarshaller = context.createUnmarshaller();
            // DTDs and external entities are not resolved while reading
            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            final XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
            final Graphcolors graphColors = (Graphcolors)
                    unmarshaller.unmarshal(reader);
            // Closing the stream reader does not close the underlying file stream; the
            // try-with-resources does that.
            reader.close();

            // Building into a fresh Colorer means a bad value in a later rule cannot leave a
            // half-imported set of colors in the held one.
            final Colorer newColorer = new Colorer();
            newColorer.setBackgroundColor(convertFromString(graphColors.getBackground()));
            newColorer.setDefaultBarColor(convertFromString(graphColors.getDefaultBar()));
            newColorer.setDefaultBorderColor(convertFromString(graphColors.getDefaultBorder()));
            newColorer.setHighlightBarColor(convertFromString(graphColors.getHighlightBar()));
            newColorer.setHighlightBorderColor(convertFromString(graphColors.getHighlightBorder()));

            for (RuleType ruleType : graphColors.getRules()) {
                // Rules are appended in file order, which is the order ColorExporter wrote them
                // from getColorRules.
                final ColorRule rule = new ColorRule(ruleType.getName());
                rule.setBarColor(convertFromString(ruleType.getBar()));
                rule.setBorderColor(convertFromString(ruleType.getBorder()));
                // An absent category, message or stack trace comes back as null and is skipped,
                // keeping what the ColorRule constructor set. The exporter omits empty strings the
                // same way.
                if (ruleType.getCategory() != null) {
                    rule.setCategory(ruleType.getCategory());
                }
                if (ruleType.getMessage() != null) {
                    rule.setMessage(ruleType.getMessage());
                }
                if (ruleType.getStackTrace() != null) {
                    rule.setStackTrace(ruleType.getStackTrace());
                }
                newColorer.appendColorRule(rule);
            }

            // This line is reached only after every color has converted. An ExternalException from
            // convertFromString passes straight out of the method, skipping this call and,
            // unlogged, the catches below.
            colorer.replaceWith(newColorer);
        } catch (JAXBException e) {
            final String errorString = "Could not import data from file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        } catch (XMLStreamException e) {
            final String errorString = "Could not import data from file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        } catch (IOException e) {
            final String errorString = "Could not import data from file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        }
    }

    private Color convertFromString(String color) throws ExternalException {
        // Only the exact #RRGGBB shape the exporter writes is accepted: a leading # and six more
        // characters. Short forms such as #FFF are rejected before parsing.
        if (!color.startsWith("#")) {
            throw new ExternalException("Color value \"" + color + "\" does not begin with #");
        }
        if (color.length() != 7) {
            throw new ExternalException("Color value \"" + color + "\" is not of correct size");
        }

        int rgb;
        try {
            rgb = Integer.parseInt(color.substring(1), 16);
        } catch (NumberFormatException e) {
            throw new ExternalException("Color value \"" + color + "\" could not be parsed " +
                    "as a hexadecimal color value");
        }

        // Each mask keeps one byte before the shift, so every channel lands in 0..255. For
        // example, "#0012AB" parses to 0x0012AB, giving red 0, green 0x12 = 18 and blue 0xAB =
        // 171.
        final int red = (rgb & 0xff0000) >> 16;
        final int green = (rgb & 0xff00) >> 8;
        final int blue = rgb & 0xff;
        // The three-int Color constructor makes a fully opaque color, matching the exporter, which
        // drops alpha.
        return new Color(red, green, blue);
    }
}
