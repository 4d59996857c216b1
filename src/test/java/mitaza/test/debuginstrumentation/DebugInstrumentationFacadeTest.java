package mitaza.test.debuginstrumentation;

import junit.framework.TestCase;

import mitaza.debuginstrumentation.DebugInstrumentationFacade;
import mitaza.instrumentation.exceptions.InstrumentationException;

public class DebugInstrumentationFacadeTest extends TestCase {

	/**
	 * Expects no debuggee listening on port 8000, the port the facade always attaches to.
	 */
	public void testUpdateWithoutDebuggeeFails() {
		try {
			new DebugInstrumentationFacade().updateInstrumentation();
			fail("Nothing listens on port 8000, the update must fail");
		} catch (InstrumentationException expected) {
		}
	}
}
