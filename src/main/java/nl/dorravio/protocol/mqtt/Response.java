/*
 * Mutable holder pairing an integer code with a command name, with plain getters and setters.
 */
package nl.dorravio.protocol.mqtt;

public class Response {
	protected int code;
	protected String commandName;
	
	public String getCommandName() {
		return commandName;
	}
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
}
