package nl.dorravio.protocol.mqtt;

/**
 * Receipt for a Down4G message, naming its id; CommandParsing.getObject builds it from a
 * payload's "Receipt" key.
 */
public class Receipt4G {
	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
