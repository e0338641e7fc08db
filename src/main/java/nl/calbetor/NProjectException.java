package nl.calbetor;

public class NProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public NProjectException(String message) {
		super(message);
	}

	public NProjectException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
