package mitaza.external.exceptions;

import mitaza.exceptions.MitaZaException;

/**
 * An exception that indicates a problem with exporting or importing data.
 * 
 * 
 */
public class ExternalException extends MitaZaException {

    /**
     * Creates a new <code>ExternalException</code> with a given error string.
     * 
     * @param text
     *            the error string
     */
    public ExternalException(String text) {
        // Used for validation failures such as a malformed color value, where there is no
        // underlying exception to chain.
        super(text);
    }

    /**
     * Creates a new <code>ExternalException</code> with a given error string
     * and root cause.
     * 
     * @param text
     *            the error string
     * @param cause
     *            the root cause
     */
    public ExternalException(String text, Throwable cause) {
        // Wraps JAXB, XML stream and file errors so callers handle a single checked type.
        super(text, cause);
    }
}
