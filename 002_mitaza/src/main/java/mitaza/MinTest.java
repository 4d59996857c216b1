/*
 * Demonstrates control flow from main: hej1 returns early yet still runs its finally block, then
 * hej2 throws an exception that main catches and prints.
 */
package mitaza;

public class MinTest {

	public boolean t = true;

	public boolean t2 = true;

	public static void main(String[] args) {

		try {
			MinTest minTest = new MinTest();

			minTest.hej1();
			minTest.hej2();
		} catch (RuntimeException e) {
			System.out.println("Exception:");
			e.printStackTrace();
		}
	}

	public void hej1() {
		System.out.println("Before");

		try {
			if (t || t2) {
				return;
			}
			privateMethod();
		} finally {
			System.out.println("After");
		}
	}

	public void hej2() {
		if (t) {
			throw new IllegalStateException("Davs");
		}
		privateMethod();
	}

	private static void privateMethod() {
		System.out.println("Davs");
	}

}
