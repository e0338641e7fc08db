/*
 * Bean holding enterprise id, device id and session id; getMap binds JSON nested under the key
 * "WebSocketLogin" to it through these setters.
 */
package nl.dorravio.protocol.websocket;

public class WebSocketLogin {
	private String enterprise_id;
	private String device_id;
	private String sessionId;

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
