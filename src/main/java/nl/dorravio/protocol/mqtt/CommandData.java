package nl.dorravio.protocol.mqtt;

import java.util.Map;

/**
 * A command parsed by CommandParsing: its direction, the client id from the topic and the
 * message's top-level entries.
 */
public class CommandData {
	private CommandParsing.NMessageType messageType;
	private String id;
	private Map<String, Object> map;

	public CommandParsing.NMessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(CommandParsing.NMessageType messageType) {
		this.messageType = messageType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
