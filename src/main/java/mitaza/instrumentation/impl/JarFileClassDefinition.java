/*
 * Scans a jar file and builds one class definition per entry ending in ".class". Each definition
 * holds the entry's bytes, its names derived from the entry path, and the methods found by
 * MethodFinder. analyzeJarFile drives the scan, and each constructor reads its bytes from the jar
 * stream, which is positioned on the current entry. Equality covers the jar file name, the entry
 * name and the full class name.
 */
package mitaza.instrumentation.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

public class JarFileClassDefinition implements ClassDefinition {
	///////////
	// Statics
	///////////

	private static final Logger logger = Logger.getLogger(JarFileClassDefinition.class);

	///////////
	// Methods
	///////////

	public static Collection<ClassDefinition> analyzeJarFile(String jarFileName) {
		Collection<ClassDefinition> result = new ArrayList<ClassDefinition>();
		FileInputStream fileInputStream = null;
		JarInputStream jarInputStream = null;

		try {
			fileInputStream = new FileInputStream(jarFileName);
			jarInputStream = new JarInputStream(fileInputStream);
			// Each definition must be constructed before the next getNextJarEntry call, because
			// the constructor reads the bytes of the entry the stream is on.
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			while (jarEntry != null) {
				// If this is a class
				if (jarEntry.getName().endsWith(".class")) {
					result.add(new JarFileClassDefinition(jarInputStream, jarFileName, jarEntry.getName()));
				}
				
				jarEntry = jarInputStream.getNextJarEntry();
			}
		}
		catch (IOException e) {
			// An I/O failure during the scan is only logged, and the classes gathered so far are
			// returned. An IllegalStateException from readBytes is not caught here and propagates
			// after the streams are closed.
			logger.warn("Problems analyzing jar file " + jarFileName, e);
		}
		finally {
			// The file stream is closed first, then the jar stream. A failure closing either one
			// throws IllegalStateException instead of returning the result.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				}
				catch (IOException e) {
					String errorString = "Error closing fileInputStream for file " + jarFileName;
					logger.error(errorString, e);
					throw new IllegalStateException(errorString, e);
				}
			}
			
			if (jarInputStream != null) {
				try {
					jarInputStream.close();
				}
				catch (IOException e) {
					String errorString = "Error closing jarInputStream for file " + jarFileName;
					logger.error(errorString, e);
					throw new IllegalStateException(errorString, e);
				}
			}
		}

		return result;
	}
	
	//////////////
	// Attributes
	//////////////

	private final String jarFileName;
	private final String fileName;
	private final String fullClassName;
	private final String shortClassName;
	private final String packageName;
	private final byte[] bytes;
	private final List<MethodDefinition> methods;

	//////////////
	// Operations
	//////////////

	private JarFileClassDefinition(JarInputStream inputStream, String jarFileName, String fileName) {
		super();
		this.jarFileName = jarFileName;
		// The field keeps the entry name with its ".class" suffix; only the parameter is shortened
		// below.
		this.fileName = fileName;

		if (fileName.endsWith(".class")) {
			fileName = fileName.substring(0, fileName.length() - 6);
		}

		// The entry "a/b/C.class" gives "a.b.C", short name "C" and package "a.b". A root entry
		// "C.class" gives "C" with package "".
		this.fullClassName = fileName.replace('/', '.');
		int separator = fullClassName.lastIndexOf('.');
		this.shortClassName = fullClassName.substring(separator + 1);
		this.packageName = (separator < 0 ? "" : fullClassName.substring(0, separator));

		this.bytes = readBytes(inputStream);
		// Runs after every other field is set, so getters called back from MethodFinder see them,
		// while methods itself is still null during that call.
		this.methods = MethodFinder.getMethods(this);
	}

	public String getFullName() {
		return fullClassName;
	}

	public String getShortName() {
		return shortClassName;
	}

	public String getPackageName() {
		return packageName;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public List<MethodDefinition> getMethods() {
		return methods;
	}

	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so definitions built from the same entry in
		// separate scans hash and compare equal as set or map keys.
		return jarFileName.hashCode() ^
		       fileName.hashCode() ^
		       fullClassName.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		// The exact class is required, so no subclass instance is ever equal to one of this class.
		if (!other.getClass().equals(getClass())) return false;

		JarFileClassDefinition jarFileClassDefinition = (JarFileClassDefinition) other;
		return jarFileClassDefinition.jarFileName.equals(jarFileName) &&
		       jarFileClassDefinition.fileName.equals(fileName) &&
		       jarFileClassDefinition.fullClassName.equals(fullClassName);
	}

	///////////////
	// Helpers
	///////////////

	private byte[] readBytes(JarInputStream inputStream) {
		try {
			byte[] result = new byte[0];
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the current entry, not the whole jar. The result grows
			// by exactly the count read each time; a 2500-byte entry, for example, may take three
			// reads of 1024, 1024 and 452.
			int readBytes = inputStream.read(buffer, 0, 1024);
			while (readBytes != -1) {
				// Allocate a new array of the appropriate size
				byte[] newResult = new byte[result.length + readBytes];
				// Copy over the old and new byte arrays
				System.arraycopy(result, 0, newResult, 0, result.length);
				System.arraycopy(buffer, 0, newResult, result.length, readBytes);
				// Set the new array as our result
				result = newResult;
				// Read the next time
				readBytes = inputStream.read(buffer, 0, 1024);
			}

			return result;
		}
		// If we get an IOException
		catch (IOException e) {
			// Error log it
			String errorString = "Could not read file " + fileName + " in jar file " + jarFileName;
			logger.error(errorString);
			// The unchecked exception is not caught by analyzeJarFile's IOException handler, so it
			// aborts the whole scan.
			throw new IllegalStateException(errorString, e);
		}
	}
}
