package mitaza.external;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;
import mitaza.schemas.graph.ObjectFactory;

/**
 * Writes every element of a GraphModel as XML using the mitaza.schemas.graph classes.
 * GraphImporter reads this format back.
 */
public class GraphExporter {

    private static final Logger logger = Logger.getLogger(GraphExporter.class);

    private final GraphModel model;

    /**
     * Creates a new <code>GraphExporter</code> for a given model.
     * 
     * @param model
     *            the input model
     */
    public GraphExporter(GraphModel model) {
        this.model = model;
    }

    /**
     * Exports a model to a given file.
     * 
     * @param file
     *            the output file
     * @throws ExternalException
     *             if an error occurred during the export
     */
    public void exportToFile(File file) throws ExternalException {
        try {
            final JAXBContext context = JAXBContext.newInstance("mitaza.schemas.graph");
            final Marshaller marshaller = context.createMarshaller();
            final ObjectFactory factory = new ObjectFactory();
            final Graphelements elementTypes = factory.createGraphelements();

            final List<GraphElementType> elementList = elementTypes.getGraphelements();
            // Elements are written in the order getElements() returns them. Ids and isEnded are
            // not saved; the importer assigns new ids and treats every element as ended. The
            // model's lock keeps other threads from changing the elements while they are read.
            synchronized (model) {
                for (GraphElement element : model.getElements()) {
                    final GraphElementType elementType = factory.createGraphElementType();
                    // The schema classes hold thread id and times as BigInteger. The importer turns
                    // them back into long.
                    elementType.setThread(BigInteger.valueOf(element.getThreadId()));
                    elementType.setStartTime(BigInteger.valueOf(element.getBeginning()));
                    elementType.setEndTime(BigInteger.valueOf(element.getEnd()));
                    elementType.setCategory(element.getCategory());
                    elementType.setMessage(element.getMessage());
                    elementType.setBeginArguments(element.getBeginArguments());
                    elementType.setEndArguments(element.getEndArguments());
                    elementType.setStackTrace(element.getStackTrace());

                    elementList.add(elementType);
                }
            }

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileOutputStream output = new FileOutputStream(file)) {
                marshaller.marshal(elementTypes, output);
            }
        } catch (JAXBException e) {
            final String errorString = "Could not export data to file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        } catch (IOException e) {
            final String errorString = "Could not export data to file " + file;
            logger.error(errorString, e);
            throw new ExternalException(errorString, e);
        }
    }
}
