package nl.dorravio.protocol.android;

import java.util.Map;

import nl.beldelix.StringUtil;

/**
 * Request envelope of the HTTP API: which call (version, method), which session, and its input as
 * a string parameter map or raw data.
 */
public abstract class BaseRequest {
	protected String requestId;
	protected String version;
	protected String method;
	protected String sessionId;
	protected Map<String, String> parameter;
	protected byte[] data;

	/**
	 * A request needs its id and version; the method is checked when it is dispatched.
	 */
	public boolean check() {
		return !StringUtil.isNullOrEmpty(requestId) && !StringUtil.isNullOrEmpty(version);
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Map<String, String> getParameter() {
		return parameter;
	}

	public void setParameter(Map<String, String> parameter) {
		this.parameter = parameter;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
