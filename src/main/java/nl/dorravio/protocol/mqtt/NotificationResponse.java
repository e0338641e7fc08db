package nl.dorravio.protocol.mqtt;

import java.util.Date;
import java.util.Map;

/**
 * Answer to a Notification of the same type, with a result code.
 */
public class NotificationResponse extends Notification {
	protected int code;

	public NotificationResponse() {
		super();
	}

	public NotificationResponse(String id, Map<String, String> data, int type, int code, Date utc_time) {
		super(id, data, type, utc_time, (byte) 0);
		setCode(code);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
