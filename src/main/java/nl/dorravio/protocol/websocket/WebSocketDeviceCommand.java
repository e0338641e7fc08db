package nl.dorravio.protocol.websocket;

import java.util.Map;

/**
 * A command to the remote device, sent as {"WebSocketDeviceCommand":{...}}: its type (0 request
 * control, 1 execute, 2 cancel, 3 delete, 15 exit, 99 heartbeat), the command's key and its
 * parameters.
 */
public class WebSocketDeviceCommand {
	private int type;
	private String key;
	private Map<String, String> data;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}
