package nl.dorravio.protocol.mqtt;

/**
 * A result code with its message text.
 */
public class ResponseMessage {
	protected int code;
	protected String message;

	public ResponseMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
