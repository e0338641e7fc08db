/*
 * Declares the version 1.0 operations that a handler must serve, one method per protocol method
 * name. Each method receives the decoded BaseRequest, the transport response as a plain Object
 * and, for most operations, a typed body of the same class that RequestFactoryV10 takes for the
 * same-named method. It returns the BaseResponse to send back, which ResponseFactoryV10 can build,
 * and any failure may surface as an Exception.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.android.BaseRequest;
import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.RequestBehaviour;

public interface RequestBehaviourV10 extends RequestBehaviour{
	BaseResponse getVerificationCode(BaseRequest httpRequest, Object httpResponse,VerificationCodeRequestBodyV10 body) throws Exception;
	
	BaseResponse createSession(BaseRequest httpRequest, Object httpResponse,SessionRequestBodyV10 body) throws Exception;
	
	BaseResponse registerUser(BaseRequest httpRequest, Object httpResponse, RegisterUserRequestBodyV10 body) throws Exception;
	
	BaseResponse userForgottenPassword(BaseRequest httpRequest, Object httpResponse,ForgottenPasswordRequestBodyV10 body) throws Exception;
	
	/**
	 * Has no body parameter, because RequestFactoryV10 builds this request with only a session id
	 * and no parameter map.
	 */
	BaseResponse getUserInformation(BaseRequest httpRequest, Object httpResponse) throws Exception;
	
	BaseResponse setUserInformation(BaseRequest httpRequest, Object httpResponse,UserInformationRequestBodyV10 body) throws Exception;
	
	BaseResponse userChangePassword(BaseRequest httpRequest, Object httpResponse,UserChangePasswordRequestBodyV10 body) throws Exception;
	
	/**
	 * Has no body parameter either: RequestFactoryV10 puts the logo bytes into the request's data
	 * rather than its parameter map, so an implementation has to read them from httpRequest.
	 */
	BaseResponse userChangeLogo(BaseRequest httpRequest, Object httpResponse) throws Exception;
	
	BaseResponse getDeviceList(BaseRequest httpRequest, Object httpResponse,DeviceListRequestBodyV10 body) throws Exception;
		
	BaseResponse getDeviceClassifyList(BaseRequest httpRequest, Object httpResponse,DeviceClassifyListRequestBodyV10 body) throws Exception;	
	BaseResponse getDeviceModelList(BaseRequest httpRequest, Object httpResponse,DeviceModelListRequestBodyV10 body) throws Exception;	
	BaseResponse getDeviceModel(BaseRequest httpRequest, Object httpResponse,DeviceModelRequestBodyV10 body) throws Exception;	
	
	/**
	 * Like getUserInformation, the request carries only the session id that RequestFactoryV10
	 * sets.
	 */
	BaseResponse getDeviceManufacturerList(BaseRequest httpRequest, Object httpResponse) throws Exception;

	BaseResponse deviceBindRequest(BaseRequest httpRequest, Object httpResponse,DeviceBindRequestBodyV10 body) throws Exception;
	
	BaseResponse deviceUnBindRequest(BaseRequest httpRequest, Object httpResponse,DeviceUnBindRequestBodyV10 body) throws Exception;
	BaseResponse getDeviceModelConfig(BaseRequest httpRequest, Object httpResponse,DeviceModelConfigRequestBodyV10 body) throws Exception;	
	BaseResponse getDeviceCommandFile(BaseRequest httpRequest, Object httpResponse,DeviceCommandFileRequestBodyV10 body) throws Exception;	
	
	BaseResponse getDeviceFileList(BaseRequest httpRequest, Object httpResponse,DeviceFileListRequestBodyV10 body) throws Exception;	
	BaseResponse getDeviceFile(BaseRequest httpRequest, Object httpResponse,DeviceFileRequestBodyV10 body) throws Exception;		
	BaseResponse getDeviceStorageInformation(BaseRequest httpRequest, Object httpResponse,DeviceStorageInformationRequestBodyV10 body) throws Exception;
}
