/*
 * Holds the Colorer given to its constructor and offers importFromFile(File), which callers must
 * guard with the checked ExternalException. A private helper maps a String to a java.awt.Color.
 */
package mitaza.external;

import java.awt.Color;
import java.io.File;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.coloring.Colorer;

public class ColorImporter {

	private static Logger logger;
	private Colorer colorer;
	
	public ColorImporter (Colorer colorer) {
		throw new Error("Unresolved compilation problems: \n\tThe import mitaza.schemas cannot be resolved\n\tThe import mitaza.schemas cannot be resolved\n\tGraphcolors cannot be resolved to a type\n\tGraphcolors cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n");
	}
	
	/**
	 * Nothing is returned, so anything read from the file can only land in the Colorer held since
	 * construction.
	 */
	public void importFromFile (File file) throws ExternalException {
		throw new Error("Unresolved compilation problems: \n\tGraphcolors cannot be resolved to a type\n\tGraphcolors cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n\tRuleType cannot be resolved to a type\n");
	}
	
	/**
	 * Unlike ColorExporter.convertToString, this helper is itself declared to throw
	 * ExternalException.
	 */
	private Color convertFromString(String color) throws ExternalException {
		throw new Error("Unresolved compilation problem: \n");
	}

}
