package br.com.welveZa.common.exception;

/**
 * Catching CmtException also catches this I/O-specific subtype.
 */
public class CmtExceptionIO extends CmtException {

	private static final long serialVersionUID = 1L;

	/**
     * Construct a CmtExceptionIO with the specified detailed message.
     *
     * @param  message   detail message. The detail message is saved for 
     *          later retrieval by the {@link #getMessage()} method.
     *
     */
    public CmtExceptionIO(String message) {
		super(message);
    }
}
