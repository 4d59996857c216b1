/*
 * Mirrors the directory test for JarFileClassDefinition.analyzeJarFile, loading classes from the
 * packaged test jar instead. It checks that a missing file yields an empty collection. It also
 * checks that ClassToInspect, read from inside the jar, has the expected names, method list and
 * bytes identical to the loose class file.
 */
package mitaza.test.instrumentation;

import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;
import mitaza.instrumentation.impl.JarFileClassDefinition;

public class JarFileClassDefinitionTest extends TestCase {

	/**
	 * testInspectClass expects this jar to contain ClassToInspect, so it must be built from the
	 * test classes before these tests run.
	 */
	public static final String JARFILE = "target/mitaza-tests.jar";
	/**
	 * A path expected not to exist; analyzeJarFile must return an empty collection rather than
	 * throw.
	 */
	public static final String FAKEFILE = "release/XYZ.jar";
	/**
	 * The jar entry's bytes must equal this loose file, so both must come from the same
	 * compilation.
	 */
	public static final String INSPECTEDCLASS = "target/test-classes/mitaza/test/instrumentation/ClassToInspect.class";
	
	public void testLoadJarFile() {
		Collection<ClassDefinition> loadedClasses = JarFileClassDefinition.analyzeJarFile(JARFILE);
		assertTrue("No loaded classes", loadedClasses.size() > 0);
	}
	
	public void testLoadFailsWithWrongFileName() {
		Collection<ClassDefinition> loadedClasses = JarFileClassDefinition.analyzeJarFile(FAKEFILE);
		assertEquals("No classes should be loaded", 0, loadedClasses.size());
	}

	public void testInspectClass() {
		Collection<ClassDefinition> loadedClasses = JarFileClassDefinition.analyzeJarFile(JARFILE);
		ClassDefinition classToInspect = null;
		// Checks every definition; with duplicate names the last match is kept.
		for (ClassDefinition definition : loadedClasses) {
			if (definition.getFullName().equals("mitaza.test.instrumentation.ClassToInspect")) {
				classToInspect = definition;
			}
		}
		assertNotNull("Did not find ClassToInspect", classToInspect);
		assertEquals("Wrong package name", "mitaza.test.instrumentation", classToInspect.getPackageName());
		assertEquals("Wrong short class name", "ClassToInspect", classToInspect.getShortName());
		assertTrue("Wrong contents", new FileToBytesComparator(INSPECTEDCLASS).compareToArray(classToInspect.getBytes()));
		
		List<MethodDefinition> methods = classToInspect.getMethods();
		// The implicit constructor <init> counts as a method, giving three, expected in the order
		// <init>, method1, method2.
		assertEquals("Wrong number of methods", 3, methods.size());
		assertEquals("Wrong name of first method", "<init>", methods.get(0).getName());
		assertEquals("Wrong name of second method", "method1", methods.get(1).getName());
		assertEquals("Wrong name of third method", "method2", methods.get(2).getName());
	}
	
}
