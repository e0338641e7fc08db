/*
 * Concrete BaseRequest whose constructor assigns a new Guid request id.
 */
package nl.dorravio.protocol.android;

import nl.beldelix.Guid;

public class DefaultRequest extends BaseRequest {
	public DefaultRequest()
	{
		this.setRequestId(Guid.newGuid());
	}
}
