/*
 * Checked exception with a formatted message and an optional cause; create("bad cmd %d", 5) gives
 * the message "bad cmd 5", and the Throwable overload keeps the original error as the cause.
 */
package nl.dorravio.protocol;

public class NCloudProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public NCloudProtocolException(String message) {
        super(message);
    }

    public NCloudProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public static NCloudProtocolException create(String format, Object... args) {
        return new NCloudProtocolException(String.format(format, args));
    }

    public static NCloudProtocolException create(Throwable e, String format, Object... args) {
        return new NCloudProtocolException(String.format(format, args), e);
    }
}
