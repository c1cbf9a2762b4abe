package br.com.welveZa.common.exception;

/**
 * This is a separate subtype of CmtException, so callers can handle an unexpected stop apart from
 * other failures.
 */
public class CmtExceptionUnexpectedStop extends CmtException {

	private static final long serialVersionUID = 1L;
	
	/**
     * Construct a CmtExceptionUnexpectedStop with the specified detailed message.
     *
     * @param  message   detail message. The detail message is saved for 
     *          later retrieval by the {@link #getMessage()} method.
     *
     */
    public CmtExceptionUnexpectedStop(String message) {
		super(message);
    }
}
