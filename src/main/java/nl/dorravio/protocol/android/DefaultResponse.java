/*
 * Concrete BaseResponse with no added state; RequestServiceFactory returns it for errors.
 */
package nl.dorravio.protocol.android;

public class DefaultResponse extends BaseResponse {

	public DefaultResponse() {
		super();
	}

}
