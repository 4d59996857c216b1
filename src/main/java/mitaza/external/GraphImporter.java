package mitaza.external;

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
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;

/**
 * Reads elements written by GraphExporter into a GraphModel, replacing what it held.
 */
public class GraphImporter {

    private static final Logger logger = Logger.getLogger(GraphImporter.class);

    /**
     * This counter is never reset. A second import through the same importer continues numbering
     * where the first stopped.
     */
    private long idCounter = 0;

    private final GraphModel model;

    /**
     * Creates a new <code>GraphImporter</code> for a given model.
     * 
     * @param model
     *            the input model
     */
    public GraphImporter(GraphModel model) {
        this.model = model;
    }

    /**
     * Imports an element list from a given file. The existing model contents
     * will be overwritten.
     * 
     * @param file
     *            the input file
     * @throws ExternalException
     *             if an error occurred during the import
     */
    public void importFromFile(File file) throws ExternalException {
        // The file is closed again whether the import succeeds or fails.
        try (FileInputStream input = new FileInputStream(file)) {
            final JAXBContext context = JAXBContext.newInstance("mitaza.schemas.graph");
            final Unmarshaller unmarshaller = context.createUnmarshaller();
            // DTDs and external entities are not resolved while reading
            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            final XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
            final Graphelements graphElements = (Graphelements)
                    unmarshaller.unmarshal(reader);
            reader.close();

            // The model is cleared only after the whole file has parsed, so a read or parse error
            // leaves it unchanged. A missing thread or time attribute throws NullPointerException
            // below, after the clear.
            model.clear();
            for (GraphElementType elementType : graphElements.getGraphelements()) {
                final GraphElement element = createGraphElement(
                        elementType.getCategory(), elementType.getMessage(),
                        elementType.getBeginArguments(), elementType.getEndArguments(),
                        elementType.getStackTrace(), elementType.getThread().longValue(),
                        elementType.getStartTime().longValue(), elementType.getEndTime().longValue());

                model.putElement(element);
            }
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

    private GraphElement createGraphElement(final String category, final String message,
            final String beginArguments, final String endArguments, final String stackTrace,
            final long thread, final long beginning, final long end) {
        // Imported elements never change after creation. isEnded is always true because each
        // element carries both a start and an end time.
        return new GraphElement() {

            // The id is taken when the element is built, so ids follow file order. For example,
            // the first three-element file gets ids 0, 1 and 2.
            private final long id = idCounter++;

            public String getCategory() {
                return category;
            }

            public String getMessage() {
                return message;
            }

            public String getBeginArguments() {
                return beginArguments;
            }

            public String getEndArguments() {
                return endArguments;
            }

            public String getStackTrace() {
                return stackTrace;
            }

            public boolean isEnded() {
                return true;
            }

            public long getBeginning() {
                return beginning;
            }

            public long getEnd() {
                return end;
            }

            public long getThreadId() {
                return thread;
            }

            public long getId() {
                return id;
            }

            // The overview's hover text shows the message, as for received elements.
            @Override
            public String toString() {
                return message;
            }
        };
    }
}
