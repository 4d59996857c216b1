/*
 * Turns every .class entry of a jar file into a ClassDefinition holding its names, raw bytes and
 * method list. analyzeJarFile reads entries in order from one JarInputStream. It hands that stream
 * to the constructor, which reads the current entry's bytes before the loop moves on. Identity
 * combines the jar path, the entry name and the derived class name.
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
  private static final Logger logger = Logger.getLogger(JarFileClassDefinition.class);

  private final String jarFileName;
  private final String fileName;
  private final String fullClassName;
  private final String shortClassName;
  private final String packageName;
  private final byte[] bytes;
  private final List<MethodDefinition> methods;

  public static Collection<ClassDefinition> analyzeJarFile(String jarFileName) {
    Collection<ClassDefinition> result = new ArrayList<ClassDefinition>();
    FileInputStream fileInputStream = null;
    JarInputStream jarInputStream = null;

    try {
      fileInputStream = new FileInputStream(jarFileName);
      jarInputStream = new JarInputStream(fileInputStream);

      // The constructor must run before getNextJarEntry is called again, because the shared stream
      // yields only the current entry's data until the next entry is requested.
      JarEntry jarEntry = jarInputStream.getNextJarEntry();
      while(jarEntry != null) {
        String entryName = jarEntry.getName();
        if (entryName.endsWith(".class")) {
          result.add(new JarFileClassDefinition(jarInputStream, jarFileName, jarEntry.getName()));
        }
        jarEntry = jarInputStream.getNextJarEntry();
      }
    } catch (IOException e) {
      logger.warn("Problems analyzing jar file " + jarFileName, e);
    } finally  {
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          String message = "Error closing fileInputStream for file " + jarFileName;
          logger.error(message, e);
          throw new IllegalStateException(message, e);
        }
      }
      if (jarInputStream != null) {
        try {
          jarInputStream.close();
        } catch (IOException e) {
          String message = "Error closing jarInputStream for file " + jarFileName;
          logger.error(message, e);
          throw new IllegalStateException(message, e);
        }
      }
    }
    return result;
  }

  private JarFileClassDefinition(JarInputStream inputStream, String jarFileName, String fileName) {
    this.jarFileName = jarFileName;
    this.fileName = fileName;
    // An entry name such as com/x/Foo.class loses its 6-character suffix and has its slashes
    // turned into dots, giving com.x.Foo, short name Foo and package com.x. An entry at the jar
    // root gets an empty package.
    if (fileName.endsWith(".class")) {
      fileName = fileName.substring(0, fileName.length() - 6);
    }
    fullClassName = fileName.replace('/', '.');
    int separator = fullClassName.lastIndexOf('.');
    this.shortClassName = fullClassName.substring(separator + 1);
    this.packageName = separator < 0 ? "" : fullClassName.substring(0, separator);

    // A read error comes out as IllegalStateException, which the IOException handler in
    // analyzeJarFile does not catch, so it ends the scan.
    bytes = readBytes(inputStream);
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

  @Override
  public int hashCode() {
    // XORs the same three fields that equals compares, so equal objects have equal hashes.
    return jarFileName.hashCode() ^ fileName.hashCode() ^ fullClassName.hashCode();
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

    JarFileClassDefinition jarFileClassDefinition = (JarFileClassDefinition) other;
    if (jarFileClassDefinition.jarFileName.equals(jarFileName) &&
        jarFileClassDefinition.fileName.equals(fileName) &&
        jarFileClassDefinition.fullClassName.equals(fullClassName)) {
      return true;
    }
    return false;
  }

  private byte[] readBytes(JarInputStream inputStream) {
    try {
      byte[] result = new byte[0];

      byte[] buffer = new byte[1024];
      // JarInputStream.read returns -1 at the end of the current entry, not the end of the jar.
      // This loop therefore collects exactly one class file, in 1024-byte chunks, reallocating the
      // result after each chunk.
      int readBytes = inputStream.read(buffer, 0, 1024);
      while (readBytes != -1) {
        byte[] newResult = new byte[result.length + readBytes];
        System.arraycopy(result, 0, newResult, 0, result.length);
        System.arraycopy(buffer, 0, newResult, result.length, readBytes);
        result = newResult;

        readBytes = inputStream.read(buffer, 0, 1024);
      }

      return result;
    } catch (IOException e) {
      String errorString = "Could not read file " + fileName + " in jar file " + jarFileName;
      logger.error(errorString);
      throw new IllegalStateException(errorString, e);
    }
  }
}
