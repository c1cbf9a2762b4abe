package br.com.welveZa.common.exception;

/**
 * This is a separate subtype of CmtException, so connection failures can be caught apart from I/O
 * failures.
 */
public class CmtExceptionUrlConnection extends CmtException {

	private static final long serialVersionUID = 1L;
	
	/**
     * Construct a CmtExceptionUrlConnection with the specified detailed message.
     *
     * @param  message   detail message. The detail message is saved for 
     *          later retrieval by the {@link #getMessage()} method.
     *
     */
    public CmtExceptionUrlConnection(String message) {
		super(message);
    }
}
