/*
 * Each test starts mitaza.MitaZa from target/classes in a child JVM during setUp. tearDown then
 * prints whatever the child has written, first to its output and then to its error stream, before
 * ending it. The test body only prints a line, so results are judged by reading the console.
 */
package mitaza.test.instrumentation;

import java.io.InputStream;

import junit.framework.TestCase;

/**
 * Starts MitaZa in a separate process and dumps its output and error streams afterwards.
 */
public class MethodInstrumentationTest extends TestCase {

	Process p;
	InputStream output;
	InputStream error;

	protected void setUp() throws Exception {
		// Needs a java executable on the path and compiled classes under target/classes.
		p = Runtime.getRuntime().exec("java -cp target/classes mitaza.MitaZa");
		output = p.getInputStream();
		error = p.getErrorStream();
	}

	protected void tearDown() throws Exception {
		// Gives the child two seconds to produce output before draining starts.
		Thread.sleep(2000);
		System.out.println("Output");
		int available = output.available();
		// Reads only what available() reports, pausing a second between chunks, and stops once
		// nothing is buffered, so output written after that point is not printed.
		while (available > 0) {
			byte[] b = new byte[available];
			int read = output.read(b, 0, available);
			if (read > 0) {
				System.out.print(new String(b, 0, read));
			}
			Thread.sleep(1000);
			available = output.available();
		}
		System.out.println("Error");
		int availableErr = error.available();
		while (availableErr > 0) {
			byte[] b = new byte[availableErr];
			int read = error.read(b, 0, availableErr);
			if (read > 0) {
				System.out.print(new String(b, 0, read));
			}
			Thread.sleep(1000);
			availableErr = error.available();
		}
		p.destroy();
	}

	public void testRunMe() {
		System.out.println("Hejsa");
	}
	
}
