package mitaza.exceptions;

/**
 * A generic checked MitaZa exception.
 * 
 * 
 */
public class MitaZaException extends Exception {

    /**
     * Creates a new <code>MitaZaException</code> with a given
     * error string.
     * 
     * @param text
     *            the error string
     */
    public MitaZaException(String text) {
        // No cause is recorded by this constructor, so getCause() returns null for exceptions
        // built this way.
        super(text);
    }

    /**
     * Creates a new <code>MitaZaException</code> with a given
     * error string and underlying root cause.
     * 
     * @param text
     *            the error string
     * @param cause
     *            the root cause
     */
    public MitaZaException(String text, Throwable cause) {
        // The cause is kept so that logs and callers can reach the underlying failure behind the
        // error string.
        super(text, cause);
    }
}
