package nl.dorravio.protocol.mqtt;

/**
 * Answer to a 4G module's login, with a count.
 */
public class Login4GResponse extends Response {
	protected int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
