/*
 * Holds the GraphModel given to its constructor and offers importFromFile(File), which callers
 * must guard with the checked ExternalException. A private factory builds GraphElement objects
 * from category, message, argument, stack-trace, thread and timing values.
 */
package mitaza.external;

import java.io.File;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;

/**
 * Class for importing the graph from file.
 */
public class GraphImporter {

	private static Logger logger;
	private GraphModel model;
	/**
	 * Each importer keeps its own count in this instance field, and as a long it starts at 0.
	 */
	private long idCounter;
	
	public GraphImporter (GraphModel model) {
		throw new Error("Unresolved compilation problems: \n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tGraphelements cannot be resolved to a type\n\tGraphelements cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n");
	}
	
	public void importFromFile (File file) throws ExternalException {
		throw new Error("Unresolved compilation problems: \n\tGraphelements cannot be resolved to a type\n\tGraphelements cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n\tGraphElementType cannot be resolved to a type\n");
	}

	/**
	 * The parameter list matches the shape of MockFactory.createGraphElement in QuickTest: five
	 * strings followed by three numbers, such as ("C1","M1",null,null,"S1",1,10,100). The two
	 * argument strings may be null there.
	 */
	private GraphElement createGraphElement (String category, String message, String beginArguments, 
			String endArguments, String stackTrace, long thread,  
			long beginning, long end) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
