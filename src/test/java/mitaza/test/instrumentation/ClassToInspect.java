/*
 * Fixture inspected by the class-definition tests, which expect its constructor, method1 and
 * method2.
 */
package mitaza.test.instrumentation;

public class ClassToInspect {

	public static void method1(String test) {
		System.out.println("This is method 1: " + test);
	}
	
	public void method2(int test) {
		System.out.println("This is method 2: " + test);
	}
	
}
