package nl.dorravio.protocol.mqtt;

/**
 * Session code granted after a login, valid for expiresIn seconds.
 */
public class Authorization {
	protected String code;
	protected int expiresIn;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
}
