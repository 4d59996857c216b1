/*
 * Turns every .class file under a directory tree into a ClassDefinition. Its names, raw bytes and
 * method list are computed once, in the constructor. analyzeDirectory starts recurse at the root
 * with an empty sub-directory. recurse walks the children depth-first and builds slash-separated
 * sub-directory paths, which the constructor turns into dotted class names. Identity rests on the
 * file location, not the class name.
 */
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

public class DirectoryFileClassDefinition implements ClassDefinition {
  private static final Logger logger = Logger.getLogger(ClassDefinition.class);

  private final String baseDirectory;
  private final String subDirectory;
  private final String fileName;
  private final String fullClassName;
  private final String shortClassName;
  private final String packageName;
  private final byte[] bytes;
  private final List<MethodDefinition> methods;

  /**
   * Returns an empty collection when the directory cannot be listed.
   */
  public static Collection<ClassDefinition> analyzeDirectory(String directoryName) {
    Collection<ClassDefinition> result = new ArrayList<ClassDefinition>();
    File directory = new File(directoryName);
    recurse(directory, "", result);

    return result;
  }

  private static void recurse(File base, String subdir, Collection<ClassDefinition> classes) {
    String directoryName = base.getAbsolutePath() + "/" + subdir;
    File directory = new File(directoryName);
    String[] children = directory.list();
    // File.list returns null for a path that is not a readable directory, and such a branch adds
    // nothing.
    if (children == null) {
      return;
    }

    for (String fileName : children) {
      String fileNameWithPath = directoryName + "/" + fileName;
      File child = new File(fileNameWithPath);
      if (child.isFile()) {
        if (fileName.endsWith(".class")) {
          classes.add(new DirectoryFileClassDefinition(base.getAbsolutePath(), subdir, fileName));
        }
      } else if (child.isDirectory()) {
        // Sub-directory paths have no leading slash. At the root the new path is just the child
        // name, e.g. "com", then "com/x" one level down.
        String newSubDir = subdir + (subdir.length() > 0 ? "/" : "") + fileName;
        recurse(base, newSubDir, classes);
      } else {
        // Entries that are neither plain files nor directories are skipped with a warning, and the
        // scan goes on.
        logger.warn("Could not determine type of file " + fileNameWithPath);
      }
    }
  }

  private DirectoryFileClassDefinition(String baseDirectory, String subDirectory, String fileName) {
    this.baseDirectory = baseDirectory;
    this.subDirectory = subDirectory;
    this.fileName = fileName;
    // Drops the 6-character ".class" suffix and turns slashes into dots: sub-directory "com/x"
    // with "Foo.class" gives "com.x.Foo", and an empty sub-directory gives "Foo".
    fullClassName = ((subDirectory.length() > 0 ? subDirectory + "/" : "")
        + fileName.substring(0, fileName.length() - 6)).replace('/', '.');

    // For "com.x.Foo" the last dot is at index 5, giving short name "Foo" and package "com.x".
    // With no dot the index is -1, so the short name is the whole name and the package is empty.
    int separator = fullClassName.lastIndexOf('.');
    this.shortClassName = fullClassName.substring(separator + 1);
    this.packageName = separator < 0 ? "" : fullClassName.substring(0, separator);

    // Construction does file I/O. A read failure surfaces here as IllegalStateException and ends
    // the whole analyzeDirectory call.
    bytes = readBytes(baseDirectory, subDirectory, fileName);
    methods = MethodFinder.getMethods(this);
  }

  @Override
  public String getFullName() {
    return fullClassName;
  }

  @Override
  public String getShortName() {
    return shortClassName;
  }

  @Override
  public String getPackageName() {
    return packageName;
  }

  @Override
  public byte[] getBytes() {
    return bytes;
  }

  @Override
  public List<MethodDefinition> getMethods() {
    return methods;
  }

  @Override
  public String toString() {
    return getFullName();
  }

  /**
   * Hashes only the file name, which equals also compares, so equal objects share a hash.
   * Same-named files in different directories simply collide.
   */
  @Override
  public int hashCode() {
    return fileName.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!other.getClass().equals(getClass())) {
      return false;
    }

    DirectoryFileClassDefinition directoryFileClassDefinition = (DirectoryFileClassDefinition) other;
    if (directoryFileClassDefinition.baseDirectory.equals(baseDirectory) &&
        directoryFileClassDefinition.subDirectory.equals(subDirectory) &&
        directoryFileClassDefinition.fileName.equals(fileName)) {
      return true;
    }

    return false;
  }

  private byte[] readBytes(String baseDirectory, String subDirectory, String fileName) {
    try {
      // Reads the whole file in 1024-byte chunks, copying into a larger array after each read
      // until read returns -1. An empty file yields an empty array.
      FileInputStream fileInputStream = new FileInputStream(baseDirectory + "/" + subDirectory + "/" + fileName);
      try {
        byte[] result = new byte[0];

        byte[] buffer = new byte[1024];
        int readBytes = fileInputStream.read(buffer, 0, 1024);
        while (readBytes != -1) {
          byte[] newResult = new byte[result.length + readBytes];
          System.arraycopy(result, 0, newResult, 0, result.length);
          System.arraycopy(buffer, 0, newResult, result.length, readBytes);
          result = newResult;

          readBytes = fileInputStream.read(buffer, 0, 1024);
        }

        return result;
      } finally {
        fileInputStream.close();
      }
    } catch (IOException e) {
      String errorString = "Could not read file " + fileName;
      logger.error(errorString);
      throw new IllegalStateException(errorString, e);
    }
  }


}
