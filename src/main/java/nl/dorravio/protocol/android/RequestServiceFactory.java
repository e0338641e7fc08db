/*
 * Routes an incoming BaseRequest to the behaviour registered for its protocol version and returns
 * a BaseResponse. register fills behaviourMap keyed by version string. request validates the
 * request, checks that its version is registered and, for version "1.0", hands it to request10.
 * request10 picks the call by method name, builds the matching V10 body, loads it from the request
 * parameter map with from, and invokes the corresponding RequestBehaviourV10 method. Each failure
 * path returns a new DefaultResponse whose code is set and whose message comes from
 * ResponseCode.getMessage.
 */
package nl.dorravio.protocol.android;

import java.util.HashMap;
import java.util.Map;

import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.android.v10.DeviceBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceClassifyListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceCommandFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelConfigRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceUnBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.ForgottenPasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.RegisterUserRequestBodyV10;
import nl.dorravio.protocol.android.v10.RequestBehaviourV10;
import nl.dorravio.protocol.android.v10.SessionRequestBodyV10;
import nl.dorravio.protocol.android.v10.UserChangePasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.UserInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;
import nl.beldelix.StringUtil;

public class RequestServiceFactory {
	/**
	 * Version key used both for the behaviour lookup and for the dispatch test in request.
	 */
	public static final String version_10 = "1.0";
	protected Map<String, RequestBehaviour> behaviourMap;
	public RequestServiceFactory()
	{
		behaviourMap = new HashMap<String, RequestBehaviour>();
	}
	
	/**
	 * Always returns 0; a second call with the same version replaces the earlier behaviour, so the
	 * last registration wins. A behaviour registered under "1.0" must implement
	 * RequestBehaviourV10, or the cast in request10 throws ClassCastException.
	 */
	public int register(String version,RequestBehaviour behaviour)
	{
		if(behaviourMap.containsKey(version))
		{
			behaviourMap.remove(version);
		}
		behaviourMap.put(version,behaviour);
		return 0;
	}
	/**
	 * Checks run in a fixed order: null request, then request.check(), then version lookup. The
	 * first failure decides the code, 3, 5 or 300 respectively. Exceptions from check or from a
	 * handler are not caught and reach the caller.
	 */
	public BaseResponse request(
		BaseRequest request,
		Object context
		) throws Exception
	{
		// Returned only on the early-exit paths; a successful dispatch returns the handler's own
		// response instead.
		BaseResponse response = new DefaultResponse();
		boolean checkResult;
		if(request==null)
		{
			response.setCode(3);
			response.setMessage(ResponseCode.getMessage(response.getCode()));
			return response;
		}
		checkResult = request.check();
		if(checkResult==false)
		{
			response.setCode(5);
			response.setMessage(ResponseCode.getMessage(response.getCode()));
			return response;
		}
		// A version that was never passed to register yields code 300 before any dispatch.
		if(behaviourMap.containsKey(request.getVersion())==false)
		{
			response.setCode(300);
			response.setMessage(ResponseCode.getMessage(response.getCode()));
			return response;
		}

		// Behaviour is fetched under the "1.0" key and only passed on when the request's version
		// equals that key, so it is the entry registered for that version.
		RequestBehaviour behaviour = behaviourMap.get(RequestServiceFactory.version_10);

		if(request.getVersion().equals(RequestServiceFactory.version_10))
		{
			return request10(request,context,behaviour);
		}
		// Reached when the version is registered but is not "1.0": such behaviours are stored but
		// have no dispatch path, so the response carries code 99.
		response.setCode(99);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		return response;
	}
	/**
	 * Method names are compared case-sensitively in a fixed chain, and the first match returns.
	 * For methods that take a body, a fresh V10 body is loaded from the parameter map, and any
	 * nonzero result from from becomes code 5 without calling the handler.
	 */
	private BaseResponse request10(BaseRequest request,Object context,RequestBehaviour behaviour) throws Exception
	{
		RequestBehaviourV10 behaviour10 = (RequestBehaviourV10)behaviour;
		String method = request.getMethod();
		Map<String, String> parameter = request.getParameter();
		BaseResponse response = new DefaultResponse();
		if(StringUtil.isNullOrEmpty(method))//if method is null,return 5
		{
			response.setCode(5);
			response.setMessage(ResponseCode.getMessage(response.getCode()));
			return response;
		}
		// Holds the status returned by each body's from; only 0 lets the handler run.
		int from;
		if(method.equals("createSession"))
		{
			// The body is declared as PropertyLoaderHandler for loading, then cast back to its
			// concrete type for the handler; the cast holds because the object was created just
			// above.
			PropertyLoaderHandler body = new SessionRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.createSession(request,context,(SessionRequestBodyV10)body);
		}
		if(method.equals("getVerificationCode"))
		{
			PropertyLoaderHandler body = new VerificationCodeRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getVerificationCode(request,context,(VerificationCodeRequestBodyV10)body);
		}
		if(method.equals("registerUser"))
		{
			PropertyLoaderHandler body = new RegisterUserRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.registerUser(request,context,(RegisterUserRequestBodyV10)body);
		}
		if(method.equals("userForgottenPassword"))
		{
			PropertyLoaderHandler body = new ForgottenPasswordRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.userForgottenPassword(request,context,(ForgottenPasswordRequestBodyV10)body);
		}
		// getUserInformation, userChangeLogo and getDeviceManufacturerList take no body, so the
		// parameter map is neither parsed nor checked for them.
		if(method.equals("getUserInformation"))
		{
			return behaviour10.getUserInformation(request,context);
		}
		if(method.equals("setUserInformation"))
		{
			PropertyLoaderHandler body = new UserInformationRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.setUserInformation(request,context,(UserInformationRequestBodyV10)body);
		}
		if(method.equals("userChangePassword"))
		{
			PropertyLoaderHandler body = new UserChangePasswordRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.userChangePassword(request,context,(UserChangePasswordRequestBodyV10)body);
		}
		if(method.equals("userChangeLogo"))
		{
			return behaviour10.userChangeLogo(request,context);
		}
		// Adding a method means a new branch with its body class, whose from returns 0 on success,
		// and the matching RequestBehaviourV10 method.
		if(method.equals("getDeviceList"))
		{
			PropertyLoaderHandler body = new DeviceListRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceList(request,context,(DeviceListRequestBodyV10)body);
		}
		if(method.equals("getDeviceClassifyList"))
		{
			PropertyLoaderHandler body = new DeviceClassifyListRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceClassifyList(request,context,(DeviceClassifyListRequestBodyV10)body);
		}
		if(method.equals("getDeviceModelList"))
		{
			PropertyLoaderHandler body = new DeviceModelListRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceModelList(request,context,(DeviceModelListRequestBodyV10)body);
		}
		if(method.equals("getDeviceModel"))
		{
			PropertyLoaderHandler body = new DeviceModelRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceModel(request,context,(DeviceModelRequestBodyV10)body);
		}
		if(method.equals("getDeviceManufacturerList"))
		{
			return behaviour10.getDeviceManufacturerList(request,context);
		}
		if(method.equals("deviceBindRequest"))
		{
			PropertyLoaderHandler body = new DeviceBindRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.deviceBindRequest(request,context,(DeviceBindRequestBodyV10)body);
		}
		if(method.equals("deviceUnBindRequest"))
		{
			PropertyLoaderHandler body = new DeviceUnBindRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.deviceUnBindRequest(request,context,(DeviceUnBindRequestBodyV10)body);
		}
		if(method.equals("getDeviceModelConfig"))
		{
			PropertyLoaderHandler body = new DeviceModelConfigRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceModelConfig(request,context,(DeviceModelConfigRequestBodyV10)body);
		}
		if(method.equals("getDeviceCommandFile"))
		{
			PropertyLoaderHandler body = new DeviceCommandFileRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceCommandFile(request,context,(DeviceCommandFileRequestBodyV10)body);
		}
		if(method.equals("getDeviceFileList"))
		{
			PropertyLoaderHandler body = new DeviceFileListRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceFileList(request,context,(DeviceFileListRequestBodyV10)body);
		}
		if(method.equals("getDeviceFile"))
		{
			PropertyLoaderHandler body = new DeviceFileRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceFile(request,context,(DeviceFileRequestBodyV10)body);
		}
		if(method.equals("getDeviceStorageInformation"))
		{
			PropertyLoaderHandler body = new DeviceStorageInformationRequestBodyV10();
			from = body.from(parameter);
			if(from!=0)//if parameter is wrong ,return 5
			{
				response.setCode(5);
				response.setMessage(ResponseCode.getMessage(response.getCode()));
				return response;
			}
			return behaviour10.getDeviceStorageInformation(request,context,(DeviceStorageInformationRequestBodyV10)body);
		}
		// Any non-empty method name that matches no branch, including one that differs only in
		// letter case, ends here with code 101.
		response.setCode(101);
		response.setMessage(ResponseCode.getMessage(response.getCode()));
		return response;
	}
}
