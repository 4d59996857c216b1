package mitaza.instrumentation.impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.bytecode.ClassFile;
import javassist.bytecode.MethodInfo;

import org.apache.log4j.Logger;

import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * Finds the classes on the instrument path and the methods of a class. Each path entry is read
 * once and its ClassDefinitions are kept, so every search hands back the same instances (and
 * with them the same MethodDefinitions, which have identity equality).
 */
public class MethodFinder {
	private static final Logger logger = Logger.getLogger(MethodFinder.class);

	private static final MethodFinder INSTANCE = new MethodFinder();

	/** The classes found per instrument path entry. */
	private final Map<String, Collection<ClassDefinition>> classesByEntry;

	public static MethodFinder getInstance() {
		return INSTANCE;
	}

	/**
	 * Lists the methods in class-file order, constructors ("&lt;init&gt;") and a static
	 * initializer ("&lt;clinit&gt;") included. Overloads appear once each.
	 */
	public static List<MethodDefinition> getMethods(ClassDefinition classDefinition) {
		try {
			ClassFile classFile = new ClassFile(new DataInputStream(
				new ByteArrayInputStream(classDefinition.getBytes())));
			List<MethodDefinition> result = new ArrayList<MethodDefinition>();
			for (MethodInfo methodInfo : classFile.getMethods()) {
				result.add(new MethodDefinitionImpl(methodInfo.getName(), classDefinition));
			}
			return result;
		}
		catch (IOException e) {
			String errorString = "Could not parse class " + classDefinition.getFullName();
			logger.error(errorString);
			throw new IllegalStateException(errorString, e);
		}
	}

	private MethodFinder() {
		classesByEntry = new HashMap<String, Collection<ClassDefinition>>();
	}

	/**
	 * Searches the entries of SystemProperties' instrument path in order: directories are
	 * scanned for class files, anything else is read as a jar. An entry is scanned the first time
	 * it is seen only. "" finds every class, other text the classes whose full name contains it.
	 */
	public Collection<ClassDefinition> doSearch(String searchString) {
		logger.debug("doSearch(" + searchString + ")");
		Collection<ClassDefinition> result = new ArrayList<ClassDefinition>();

		for (String entry : SystemProperties.getInstance().getInstrumentPath().split(File.pathSeparator)) {
			// The default instrument path "" gives a single empty entry
			if (entry.length() == 0) {
				continue;
			}

			Collection<ClassDefinition> classes = classesByEntry.get(entry);
			if (classes == null) {
				if (new File(entry).isDirectory()) {
					classes = DirectoryFileClassDefinition.analyzeDirectory(entry);
				}
				else {
					classes = JarFileClassDefinition.analyzeJarFile(entry);
				}
				classesByEntry.put(entry, classes);
			}

			for (ClassDefinition classDefinition : classes) {
				if (classDefinition.getFullName().contains(searchString)) {
					result.add(classDefinition);
				}
			}
		}

		return result;
	}
}
