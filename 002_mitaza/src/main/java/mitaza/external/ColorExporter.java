/*
 * Holds the Colorer given to its constructor and offers exportToFile(File), which callers must
 * guard with the checked ExternalException. A private helper maps a java.awt.Color to a String.
 */
package mitaza.external;

import java.awt.Color;
import java.io.File;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.coloring.Colorer;

public class ColorExporter {

	private static Logger logger;
	private Colorer colorer;
	
	public ColorExporter (Colorer colorer) {
		throw new Error("Unresolved compilation problems: \n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tObjectFactory cannot be resolved to a type\n\tObjectFactory cannot be resolved to a type\n\tGraphcolors cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n");
	}
	
	/**
	 * The file is the only target passed in, so the data to write comes from the Colorer held
	 * since construction.
	 */
	public void exportToFile (File file) throws ExternalException {
		throw new Error("Unresolved compilation problems: \n\tObjectFactory cannot be resolved to a type\n\tObjectFactory cannot be resolved to a type\n\tGraphcolors cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n");
	}
	
	/**
	 * This is the counterpart of ColorImporter.convertFromString.
	 */
	private String convertToString(Color color) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
