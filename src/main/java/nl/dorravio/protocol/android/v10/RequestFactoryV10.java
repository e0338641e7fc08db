/*
 * Builds outgoing version 1.0 requests, with one factory method per protocol method. Each method
 * creates a DefaultRequest and stamps version "1.0" and the method name. All builders except
 * createSession, getVerificationCode, registerUser and userForgottenPassword also set the given
 * session id. Where there is a typed body, it is flattened into a fresh HashMap through its toMap
 * and attached as the parameter map, and a nonzero toMap result becomes an
 * NCloudProtocolException. getUserInformation and getDeviceManufacturerList send no parameters,
 * and userChangeLogo sends raw bytes instead. The class holds no fields, so one instance can serve
 * any number of calls.
 */
package nl.dorravio.protocol.android.v10;

import java.util.HashMap;

import nl.dorravio.protocol.NCloudProtocolException;
import nl.dorravio.protocol.android.BaseRequest;
import nl.dorravio.protocol.android.DefaultRequest;

public class RequestFactoryV10 {

	/**
	 * No session id is set here. SessionRequestBodyV10.toMap fills userName, password and
	 * loginMode, and turns loginMode 2 into the string "2".
	 */
	public BaseRequest createSession(SessionRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setMethod("createSession");
		// Each call gets a new map, so parameters from one request never carry over into another.
		HashMap<String, String> map = new HashMap<String, String>();
		// toMap returns 0 on success and 1 for a null map, and a null body throws
		// NullPointerException at this call. On any nonzero result the method throws before
		// setParameter, so a half-filled map is never attached.
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("createSession->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	/**
	 * Has the same shape as createSession, without a session id.
	 * VerificationCodeRequestBodyV10.toMap writes the phone and the scene as decimal text, so
	 * scene 10 becomes "10".
	 */
	public BaseRequest getVerificationCode(VerificationCodeRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setMethod("getVerificationCode");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getVerificationCode->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	/**
	 * Also has no session id. The body's own toMap decides which keys are sent.
	 */
	public BaseRequest registerUser(RegisterUserRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setMethod("registerUser");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("registerUser->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	public BaseRequest userForgottenPassword(ForgottenPasswordRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setMethod("userForgottenPassword");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("userForgottenPassword->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	/**
	 * Sets only the version, session id and method name. setParameter is never called, so no
	 * parameter map is attached.
	 */
	public BaseRequest getUserInformation(String sessionId) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getUserInformation");
		return request;
	}
	/**
	 * Follows the same steps as the sessionless builders plus setSessionId. The body is flattened
	 * only after the header fields are set, so an exception from toMap discards the partly built
	 * request.
	 */
	public BaseRequest setUserInformation(String sessionId,UserInformationRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("setUserInformation");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("setUserInformation->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	/**
	 * UserChangePasswordRequestBodyV10.toMap writes oldPassword and password into the map, which
	 * starts empty.
	 */
	public BaseRequest userChangePassword(String sessionId,UserChangePasswordRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("userChangePassword");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("userChangePassword->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}

	/**
	 * This is the only builder that attaches bytes through setData instead of a parameter map. It
	 * has no toMap step, so none of the conversion failure paths of the other builders apply here.
	 */
	public BaseRequest userChangeLogo(String sessionId,byte[] data) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("userChangeLogo");
		request.setData(data);
		return request;
	}

	/**
	 * This builder and the ones after it follow the session-bound pattern of setUserInformation.
	 * Only the method name and the body type change, and each method-name string equals the Java
	 * method name used in RequestBehaviourV10.
	 */
	public BaseRequest getDeviceList(String sessionId, DeviceListRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceList");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceList->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	public BaseRequest getDeviceClassifyList(String sessionId, DeviceClassifyListRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceClassifyList");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceClassifyList->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	public BaseRequest getDeviceModelList(String sessionId, DeviceModelListRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceModelList");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceModelList->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	public BaseRequest getDeviceModel(String sessionId, DeviceModelRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceModel");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceModel->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	/**
	 * Like getUserInformation, this request carries only the session id and the method name, with
	 * no parameters.
	 */
	public BaseRequest getDeviceManufacturerList(String sessionId) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceManufacturerList");
		return request;
	}
	
	public BaseRequest deviceBindRequest(String sessionId, DeviceBindRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("deviceBindRequest");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("deviceBindRequest->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	public BaseRequest deviceUnBindRequest(String sessionId, DeviceUnBindRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("deviceUnBindRequest");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("deviceUnBindRequest->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}
	
	public BaseRequest getDeviceModelConfig(String sessionId, DeviceModelConfigRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceModelConfig");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceModelConfig->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}	
	
	/**
	 * Each error message starts with its builder's name followed by "->", for example
	 * "getDeviceCommandFile->call intoMap fail", so a thrown exception shows which request failed
	 * to build.
	 */
	public BaseRequest getDeviceCommandFile(String sessionId, DeviceCommandFileRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceCommandFile");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceCommandFile->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}	
	
	public BaseRequest getDeviceFileList(String sessionId, DeviceFileListRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceFileList");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceFileList->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}	
	
	public BaseRequest getDeviceFile(String sessionId, DeviceFileRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceFile");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceFile->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}	
	
	/**
	 * Same session-bound pattern; every call returns a new DefaultRequest that is never shared
	 * with an earlier result.
	 */
	public BaseRequest getDeviceStorageInformation(String sessionId, DeviceStorageInformationRequestBodyV10 body) throws Exception {
		BaseRequest request = new DefaultRequest();
		request.setVersion("1.0");
		request.setSessionId(sessionId);
		request.setMethod("getDeviceStorageInformation");
		HashMap<String, String> map = new HashMap<String, String>();
		if(body.toMap(map) !=0){
			throw NCloudProtocolException.create("getDeviceStorageInformation->call intoMap fail");
		}
		request.setParameter(map);
		return request;
	}	
}
