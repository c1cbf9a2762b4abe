package br.com.welveZa.common.exception;

/**
 * This is a checked exception, so callers must catch or declare it. The subclasses let a caller
 * catch one kind, or all of them through this base type.
 */
public class CmtException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
     * Construct a CmtException with the specified detailed message.
     *
     * @param  message   the detail message. The detail message is saved for 
     *          later retrieval by the {@link #getMessage()} method.
     *
     */
    public CmtException(String message) {
		super(message);
    }
}
