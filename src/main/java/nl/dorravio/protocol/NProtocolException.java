package nl.dorravio.protocol;

/**
 * Error in a binary protocol frame, with its error code.
 */
public class NProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public NProtocolException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
