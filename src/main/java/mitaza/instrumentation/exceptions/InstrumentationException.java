/*
 * Wraps an instrumentation failure with a descriptive message and its underlying cause.
 */
package mitaza.instrumentation.exceptions;

import mitaza.exceptions.MitaZaException;

public class InstrumentationException extends MitaZaException {
	public InstrumentationException(final String text, final Throwable cause) {
		super(text, cause);
	}
}
