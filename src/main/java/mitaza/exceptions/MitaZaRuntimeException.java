package mitaza.exceptions;

/**
 * A generic unchecked MitaZa exception.
 * 
 * 
 */
public class MitaZaRuntimeException extends RuntimeException {

    /**
     * Creates a new <code>MitaZaRuntimeException</code> with a
     * given error string and cause.
     * 
     * @param text
     *            the error string
     * @param cause
     *            the root cause exception
     */
    public MitaZaRuntimeException(String text, Throwable cause) {
        // This is the only constructor, so every instance carries a message and a cause, which may
        // be null.
        super(text, cause);
    }
}
