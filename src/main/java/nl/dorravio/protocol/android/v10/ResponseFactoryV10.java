/*
 * Builds version 1.0 response objects that answer a given request. createDefaultResponse makes a
 * response with any code the caller chooses and optional raw data. Each named builder makes a
 * success response with code 0, whose payload is the typed body serialized by JsonDataUtils.toJson
 * plus that body's simple class name. Every response copies the request id from the request it
 * answers and takes its message text from ResponseCode for its code. A null request or body is
 * rejected with NCloudProtocolException, and the class keeps no state.
 */
package nl.dorravio.protocol.android.v10;

import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.NCloudProtocolException;
import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.android.BaseRequest;
import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.BaseResponseFactory;
import nl.dorravio.protocol.android.DefaultResponse;
import nl.beldelix.StringUtil;

public class ResponseFactoryV10 implements BaseResponseFactory {

	/**
	 * This three-argument form is required by BaseResponseFactory. It delegates with null data, so
	 * the response carries no byte payload.
	 */
	@Override
	public BaseResponse createDefaultResponse(BaseRequest request,String method,int code) throws NCloudProtocolException {
		return createDefaultResponse(request, method, code, null);
	}
	/**
	 * Lets the caller pick any code, including nonzero ones, and attach raw bytes. No class name
	 * or JSON data is set on this path.
	 */
	public BaseResponse createDefaultResponse(BaseRequest request,String method,int code,byte[] data) throws NCloudProtocolException {
		// A missing request and a null or empty method name are both rejected before any object is
		// built, since the request id and the method name are both copied into the response.
		if(request == null || StringUtil.isNullOrEmpty(method))
		{
			throw NCloudProtocolException.create("createSession->request is null or method is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod(method);
		// Copying the request id is what ties this response to the request it answers.
		response.setRequestId(request.getRequestId());
		response.setCode(code);
		// This reads the code back after setCode, so setCode must stay above this line. Moved
		// below it, the message would be looked up for whatever code a new DefaultResponse starts
		// with.
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setData(data);
		return response;
	}

	/**
	 * The code is fixed at 0 here, so a response carrying any other code has to go through
	 * createDefaultResponse instead.
	 */
	public BaseResponse createSession(BaseRequest request,SessionResponseBodyV10 body) throws Exception {
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("createSession->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("createSession");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		// getClass() gives the runtime class, so a subclass of SessionResponseBodyV10 is reported
		// under its own simple name; this name is sent together with the JSON.
		response.setClassName(body.getClass().getSimpleName());
		// Serialization comes last, so if JsonDataUtils.toJson throws, the exception propagates
		// and the partly filled response is discarded.
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}

	/**
	 * Each builder from here on repeats the steps of createSession with its own method-name string
	 * and body type. That string is written literally, so it has to match the name given to the
	 * request in RequestFactoryV10.
	 */
	public BaseResponse getUserInformation(BaseRequest request,UserInformationResponseBodyV10 body) throws Exception {
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getUserInformation->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getUserInformation");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}
	
	public BaseResponse getDeviceList(BaseRequest request,DeviceListResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceList->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceList");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}
	
	public BaseResponse getDeviceClassifyList(BaseRequest request,DeviceClassifyListResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceClassifyList->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceClassifyList");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}
	
	public BaseResponse getDeviceModelList(BaseRequest request,DeviceModelListResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceModelList->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceModelList");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}
	
	public BaseResponse getDeviceModel(BaseRequest request,DeviceModelResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceModel->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceModel");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}	
	
	/**
	 * The body type here is DeviceManufacturerResponseBodyV10, while
	 * RequestFactoryV10.getDeviceManufacturerList sends no body, so only the response carries
	 * data.
	 */
	public BaseResponse getDeviceManufacturerList(BaseRequest request,DeviceManufacturerResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceManufacturerList->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceManufacturerList");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}	
	
	public BaseResponse getDeviceModelConfig(BaseRequest request,DeviceModelConfigResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceModelConfig->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceModelConfig");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}
	
	public BaseResponse getDeviceFileList(BaseRequest request,DeviceFileListResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceFileList->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceFileList");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}	
	
	/**
	 * As in every named builder, the null check runs before a response exists, so a rejected call
	 * creates nothing.
	 */
	public BaseResponse getDeviceStorageInformation(BaseRequest request,DeviceStorageInformationResponseBodyV10 body)throws Exception{
		if(request == null || body ==null)
		{
			throw NCloudProtocolException.create("getDeviceStorageInformation->request is null or body is null");
		}
		
		BaseResponse response = new DefaultResponse();
		response.setVersion("1.0");
		response.setMethod("getDeviceStorageInformation");
		response.setRequestId(request.getRequestId());
		response.setCode(0);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		response.setClassName(body.getClass().getSimpleName());
		response.setJsonData(JsonDataUtils.toJson(body));
		return response;
	}	
}
