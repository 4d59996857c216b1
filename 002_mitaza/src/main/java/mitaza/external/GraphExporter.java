/*
 * Holds the GraphModel given to its constructor and offers exportToFile(File), which callers must
 * guard with the checked ExternalException. The model is the only data the exporter keeps.
 */
package mitaza.external;

import java.io.File;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphModel;

/**
 * Class for exporting the graph to a file.
 */
public class GraphExporter {

	private static Logger logger;
	/**
	 * One model per exporter, fixed at construction; there is no setter.
	 */
	private GraphModel model;
	
	public GraphExporter (GraphModel model) {
		throw new Error("Unresolved compilation problems: \n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tObjectFactory cannot be resolved to a type\n\tObjectFactory cannot be resolved to a type\n\tGraphelements cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n");
	}
	
	/**
	 * Only the target file is passed in, so the content written depends on the model held in the
	 * field above.
	 */
	public void exportToFile (File file) throws ExternalException {
		throw new Error("Unresolved compilation problems: \n\tObjectFactory cannot be resolved to a type\n\tObjectFactory cannot be resolved to a type\n\tGraphelements cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n");
	}
}
