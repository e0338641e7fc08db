/*
 * Builds a default BaseResponse from a request, a version and a code.
 */
package nl.dorravio.protocol.android;

public interface BaseResponseFactory {
	BaseResponse createDefaultResponse(BaseRequest request,String version,int code) throws Exception;
}
