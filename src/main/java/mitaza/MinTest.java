/*
 * Exercises early returns inside try/finally and an unchecked exception with both flags left true.
 * hej1 prints Before, returns at the first check and still prints After from finally. hej2 then
 * throws IllegalStateException, which main catches and reports, so privateMethod is never reached.
 */
package mitaza;

/**
 * Simple test class for trying out a few cases.
 *
 */
public class MinTest {

    public boolean t = true;
    public boolean t2 = true;

    /**
     * The main method.
     *
     * @param args the command line arguments
     */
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
            if (t) {
                return;
            }
            if (t2) {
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
