package mitaza.instrumentation.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * A class file found under a directory tree. Two instances are equal when base directory,
 * subdirectory and file name all match.
 */
public class DirectoryFileClassDefinition implements ClassDefinition {
	///////////
	// Statics
	///////////

	private static final Logger logger = Logger.getLogger(ClassDefinition.class);

	///////////
	// Methods
	///////////

	public static Collection<ClassDefinition> analyzeDirectory(String directoryName) {
		Collection<ClassDefinition> result = new ArrayList<ClassDefinition>();

		File directory = new File(directoryName);
		// Starts at the base with an empty subdirectory. A missing or unreadable directory gives
		// an empty collection, because list() returns null.
		recurse(directory, "", result);

		return result;
	}

	private static void recurse(File base, String subdir, Collection<ClassDefinition> classes) {
		String directoryName = base.getAbsolutePath() + "/" + subdir;

		File directory = new File(directoryName);
		String[] children = directory.list();

		// If there is no file array, there is nothing to do
		if (children == null) {
			return;
		}

		// For every child file
		int i;
		String fileName, fileNameWithPath;
		for (i = 0; i < children.length; i++) {
			// Get the child file name
			fileName = children[i];

			// Create a new File object
			fileNameWithPath = directoryName + "/" + fileName;
			File child = new File(fileNameWithPath);

			// Check the type of the child
			if (child.isFile()) {
				// If the filename matches
				if (fileName.endsWith(".class")) {
					// Add the class
					classes.add(new DirectoryFileClassDefinition(
						base.getAbsolutePath(), subdir, fileName));
				}
			}
			else if (child.isDirectory()) {
				// Construct the new subdir string
				String newSubDir = subdir + (subdir.length() > 0 ? "/" : "") + fileName;
				recurse(base, newSubDir, classes);
			}
			else {
				// Entries that are neither file nor directory are skipped with a warning.
				logger.warn("Could not determine type of file " + fileNameWithPath);
			}
		}
	}
	
	//////////////
	// Attributes
	//////////////

    private final String baseDirectory;
	private final String subDirectory;
    private final String fileName;
    private final String fullClassName;
    private final String shortClassName;
    private final String packageName;
    private final byte[] bytes;
    private final List<MethodDefinition> methods;

	//////////////
	// Operations
	//////////////

	private DirectoryFileClassDefinition(String baseDirectory, String subDirectory, String fileName) {
		super();
		this.baseDirectory = baseDirectory;
		this.subDirectory = subDirectory;
		this.fileName = fileName;

		// Drops the 6 characters of ".class". Subdirectory "a/b" with "C.class" gives "a.b.C". A
		// file directly under the base gives "C", with short name "C" and package "".
		this.fullClassName = ((subDirectory.length() > 0 ? subDirectory + "/" : "")
			+ fileName.substring(0, fileName.length() - 6)).replace('/', '.');
		int separator = fullClassName.lastIndexOf('.');
		this.shortClassName = fullClassName.substring(separator + 1);
		this.packageName = (separator < 0 ? "" : fullClassName.substring(0, separator));

		// The file is read and its methods found here. A read failure throws
		// IllegalStateException, which ends the whole directory scan.
		this.bytes = readBytes(baseDirectory, subDirectory, fileName);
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

	@Override public String toString() {
		return getFullName();
	}

	/**
	 * Hashes the file name only. This agrees with equals, because equal instances share a file
	 * name.
	 */
	@Override public int hashCode() {
		return fileName.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!other.getClass().equals(getClass())) return false;

		DirectoryFileClassDefinition directoryFileClassDefinition = (DirectoryFileClassDefinition) other;
		return directoryFileClassDefinition.baseDirectory.equals(baseDirectory) &&
		       directoryFileClassDefinition.subDirectory.equals(subDirectory) &&
		       directoryFileClassDefinition.fileName.equals(fileName);
	}
	
	///////////////
	// Helpers
	///////////////

	private byte[] readBytes(String baseDirectory, String subDirectory, String fileName) {
		try (FileInputStream fileInputStream = new FileInputStream(baseDirectory + "/" + subDirectory + "/" + fileName)) {

			byte[] result = new byte[0];
			byte[] buffer = new byte[1024];
			int readBytes = fileInputStream.read(buffer, 0, 1024);
			// Reads in 1024-byte chunks and grows the array each time. A 2500-byte file takes
			// reads of 1024, 1024 and 452.
			while (readBytes != -1) {
				// Allocate a new array of the appropriate size
				byte[] newResult = new byte[result.length + readBytes];
				// Copy over the old and new byte arrays
				System.arraycopy(result, 0, newResult, 0, result.length);
				System.arraycopy(buffer, 0, newResult, result.length, readBytes);
				// Set the new array as our result
				result = newResult;
				// Read the next time
				readBytes = fileInputStream.read(buffer, 0, 1024);
			}

			return result;
		}
		// If we get an IOException
		catch (IOException e) {
			// Error log it
			String errorString = "Could not read file " + fileName;
			logger.error(errorString);
			throw new IllegalStateException(errorString, e);
		}
	}
}
