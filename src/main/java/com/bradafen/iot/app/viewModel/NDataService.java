/*
 * Wraps the app's remote API behind blocking calls that each send one encrypted request and return
 * the server's reply. Each public call fills a V10 request body, has RequestFactoryV10 wrap it in
 * a BaseRequest, and passes it to request(). request() turns it into JSON, encrypts it with
 * serverPublicKey, posts it as the "body" form field to the configured service URL plus
 * "request.action", and decrypts the reply into a DefaultResponse. getObject unpacks a successful
 * reply's JSON payload into a typed body, and the ...Ext methods build on it to page through lists
 * or unwrap one model, returning null on failure. Some calls forward code 99 to a registered
 * listener, and the static showResponseMessage maps a MethodId and a response code to a toast
 * text.
 */
package com.bradafen.iot.app.viewModel;

import android.content.Context;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.ByteArrayTypeAdapter;
import com.norlevan.android.utils.NHttpUtils;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.NSSLUtil;
import com.norlevan.android.utils.controls.NToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.NCloudProtocolException;
import nl.dorravio.protocol.android.BaseRequest;
import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.DefaultResponse;
import nl.dorravio.protocol.android.v10.DeviceBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceClassifyListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceCommandFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelConfigRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceUnBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.FileInformation;
import nl.dorravio.protocol.android.v10.ForgottenPasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.RegisterUserRequestBodyV10;
import nl.dorravio.protocol.android.v10.RequestFactoryV10;
import nl.dorravio.protocol.android.v10.SessionRequestBodyV10;
import nl.dorravio.protocol.android.v10.UserChangePasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.UserInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;
import nl.beldelix.DesUtil;
import nl.beldelix.StringUtil;

/**
 * Construct with the config and server key before any call. Registering a listener is optional,
 * because onServerSessionExpire checks it for null before use.
 */
public class NDataService {

    private NLogback log;
    private NLocalConfig localConfig;
    /**
     * Stays null until setDataServiceListener is called; the only reader is onServerSessionExpire.
     */
    private NDataServiceListener listener;
    /**
     * Used both to encode the outgoing JSON and to decode the decrypted reply, so both directions
     * of the wire format share one charset.
     */
    final String def_charset = "utf-8";
    /**
     * Sent as the page size by getDeviceList, getDeviceModelList and getDeviceFileList, so the
     * page counts the server returns are counted in pages of 50.
     */
    final int def_page_size = 50;

    /**
     * Names the operation a result belongs to, and showResponseMessage picks its message table by
     * it. The values fall into separate ranges (0–21, 1000–1001, 3000–3007). value() exposes them,
     * while showResponseMessage compares the enum constants, not these ints.
     */
    public static enum MethodId {
        none(0),
        createSession(1),
        verificationCode(2),
        registerUser(3),
        forgottenPassword(4),
        userChangePassword(5),
        userChangeLogo(6),
        userGetInformation(7),
        userSetInformation(8),
        getDeviceList(9),
        getDeviceModel(10),
        getDeviceClassifyList(11),
        getDeviceModelList(12),
        getDeviceManufacturerList(13),
        deviceBindRequest(14),
        deviceUnBindRequest(15),
        getDeviceModelConfig(16),
        getDeviceCommandFile(17),
        getDeviceFile(18),
        getDeviceFileList(19),
        getDeviceStorageInformation(20),
        getDeviceFileAndOpen(21),

        downloadClause(1000),
        downloadDeviceModelPhoto(1001),

        websocketLoginSuccess(3000),
        websocketLoginFail(3001),
        websocketRemoteSuccess(3002),
        websocketRemoteFail(3003),
        websocketExecuteCommandFail(3004),
        websocketExecuteCommandProgress(3005),
        websocketExecuteCommandSuccess(3006),
        websocketExitRemoteControl(3007);

        private int value;

        private MethodId(int value) {
            this.value = value;
        }

        /**
         * 获取MethodId的整数值
         */
        public int value() {
            return value;
        }
    }

    /**
     * A single factory instance builds every request this service sends.
     */
    private RequestFactoryV10 requestFactoryV10;

    /**
     * The only key read by encrypt and decrypt; both directions use it with DesUtil.
     */
    private String serverPublicKey;
    private String clientPrivateKey;

    /**
     * Only stores its arguments and creates the logger and request factory; no network work
     * happens until a request method is called.
     */
    public NDataService(NLocalConfig localConfig, String serverPublicKey, String clientPrivateKey) {
        this.localConfig = localConfig;
        this.serverPublicKey = serverPublicKey;
        this.clientPrivateKey = clientPrivateKey;
        log = new NLogback(NDataService.class);
        requestFactoryV10 = new RequestFactoryV10();
    }

    public void setDataServiceListener(NDataServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Fires the listener only for a non-null response whose code is exactly 99; any other code or
     * a null response is ignored. Only getUserInformation, getDeviceList, getDeviceClassifyList,
     * getDeviceModelList and getDeviceManufacturerList call it, so the other request methods
     * return code 99 without notifying anyone.
     */
    private void onServerSessionExpire(BaseResponse response) {
        if (response != null && response.getCode() == 99) {
            if (listener != null) {
                listener.onServerSessionExpire();
            }
        }
    }

    /**
     * 加密请求
     *
     * @param request  请求
     * @return 加密后的数据
     * @throws Exception 加密过程出现的异常
     */
    private String encrypt(BaseRequest request) throws Exception {

        // The ByteArrayTypeAdapter is registered here and in decrypt, so byte[] fields such as the
        // logo in userChangeLogo go through the same adapter both ways.
        String json = JsonDataUtils.toJson(request, new ByteArrayTypeAdapter());
        byte[] requestData = json.getBytes(def_charset);
        // Encryption output is binary, so it is base64-encoded next to make it fit in a text form
        // parameter.
        byte[] data = DesUtil.encrypt(serverPublicKey, requestData);
        final byte[] eBytes = NSSLUtil.base64Encode(data);
        return new String(eBytes);
    }

    /**
     * 解密响应数据
     *
     * @param data  加密后的数据
     * @return 解密后返回的对象
     * @throws Exception 解密异常
     */
    private DefaultResponse decrypt(String data) throws Exception {
        // Undoes encrypt in reverse order: base64-decode, decrypt with the same key, decode with
        // def_charset, then parse the JSON as a DefaultResponse.
        byte[] rData = NSSLUtil.base64Decode(data.getBytes());
        byte[] plainData = DesUtil.decrypt(serverPublicKey, rData);
        String json = new String(plainData, def_charset);
        return JsonDataUtils.getObjectFromJson(json, DefaultResponse.class, new ByteArrayTypeAdapter());
    }

    /**
     * 请求远程信息
     *
     * @param request   请求内容
     */
    private BaseResponse request(BaseRequest request) throws Exception {
        // Encryption comes first, so a serialization or key failure throws before any network
        // traffic.
        String data = encrypt(request);

        NHttpUtils httpUtils = new NHttpUtils();
        Map<String, String> parameters = new HashMap<>();
        // The suffix is joined directly, with no separator added, so the configured service URL
        // has to end where "request.action" may follow.
        String url = localConfig.getDeviceServiceUrl() + "request.action";
        parameters.put("body", data);
        // The call blocks until the reply arrives, which makes every public request method
        // synchronous.
        String json = httpUtils.Post(url, parameters);
        // 解密数据
        if (StringUtil.isNullOrEmpty(json)) {
            log.errorMessage("request->json is null");
            throw NCloudProtocolException.create("request->json is null");
        }
        // On a decrypt failure, logs the URL, request method and raw reply for diagnosis, then
        // rethrows the same exception unchanged.
        try {
            return decrypt(json);
        } catch(Exception ex) {
            log.errorMessage("request->call decrypt fail,url=%s,m=%s,response=%s", url, request.getMethod(), json);
            log.error(ex);
            throw ex;
        }
    }

    /**
     * 判定返回的值是否出错
     *
     * @param response  需要判定的值
     * @return true错误/false正常
     */
    private boolean isError(BaseResponse response) {
        // A missing response is treated as an error without logging, because there is no code or
        // message to report.
        if (response == null) {
            return true;
        }
        // Any non-zero code counts as a failure, with 0 as the only success value; the code and
        // message are logged before returning true.
        if (response.getCode() != 0) {
            log.errorMessage("isError->code=%d,message=%s", response.getCode(), response.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Returns null in three cases: the response is null, its code is non-zero, or its JSON payload
     * is null or empty. Otherwise it parses getJsonData() into tClass. Callers therefore cannot
     * tell a server error from an empty payload by the return value alone; the log tells them
     * apart.
     */
    public <T> T getObject(BaseResponse response, Class<T> tClass) {
        if (isError(response)) {
            return null;
        }
        if (StringUtil.isNullOrEmpty(response.getJsonData())) {
            log.errorMessage("getObject->json data is null");
            return null;
        }
        return JsonDataUtils.getObjectFromJson(response.getJsonData(), tClass);
    }

    /**
     * 用户登录
     *
     * @param phone 用户手机号码
     * @param password  用户密码
     */
    public BaseResponse createSession(String phone, String password, SessionRequestBodyV10.LoginMode loginMode)
            throws Exception {
        // loginMode is unboxed through value(), so a null loginMode throws NullPointerException
        // before any request is built.
        SessionRequestBodyV10 body = new SessionRequestBodyV10();
        body.setUserName(phone);
        body.setPassword(password);
        body.setLoginMode(loginMode.value());

        BaseRequest request = requestFactoryV10.createSession(body);
        return request(request);
    }

    /**
     * 获取验证码
     *
     * @param phone 要获取验证码的电话号码
     */
    public BaseResponse getVerificationCode(String phone, VerificationCodeRequestBodyV10.SceneDefine scene) throws Exception {
        // scene is also read through value(), so it must not be null.
        VerificationCodeRequestBodyV10 body = new VerificationCodeRequestBodyV10();
        body.setPhone(phone);
        body.setScene(scene.value());

        BaseRequest request = requestFactoryV10.getVerificationCode(body);
        return request(request);
    }

    /**
     * 用户注册
     *
     * @param phone 用户电话号码
     * @param code  验证码
     * @param password  要设置的用户密码
     */
    public BaseResponse registerUser(String phone, String code, String password) throws Exception {
        RegisterUserRequestBodyV10 body = new RegisterUserRequestBodyV10();
        body.setPhone(phone);
        body.setCode(code);
        body.setPassword(password);

        BaseRequest request = requestFactoryV10.registerUser(body);
        return request(request);
    }

    /**
     * 用户忘记密码
     *
     * @param phone 手机号码
     * @param code  验证码
     * @param password  要设置的密码
     * @throws Exception
     */
    public BaseResponse userForgottenPassword(String phone, String code, String password) throws Exception  {
        ForgottenPasswordRequestBodyV10 body = new ForgottenPasswordRequestBodyV10();
        body.setPhone(phone);
        body.setCode(code);
        body.setPassword(password);

        BaseRequest request = requestFactoryV10.userForgottenPassword(body);
        return request(request);
    }

    /**
     * 获取用户基础信息
     *
     * @param session   会话信息
     */
    public BaseResponse getUserInformation(String session) throws Exception {
        // Takes only the session token, with no body. The reply is checked for code 99 before
        // being returned, so the listener runs before the caller sees the response.
        BaseRequest request = requestFactoryV10.getUserInformation(session);

        BaseResponse response = request(request);
        onServerSessionExpire(response);

        return response;
    }

    public BaseResponse setUserInformation(String session, String userId, String nickName, String name, byte sex, Date birthday, String address, String email) throws Exception {
        // Every argument is copied to the body as given, with no null checks. The call does not go
        // through onServerSessionExpire.
        UserInformationRequestBodyV10 body = new UserInformationRequestBodyV10();
        body.setUserId(userId);
        body.setNickName(nickName);
        body.setName(name);
        body.setSex(sex);
        body.setBirthday(birthday);
        body.setAddress(address);
        body.setEmail(email);

        BaseRequest request = requestFactoryV10.setUserInformation(session, body);
        return request(request);
    }

    public BaseResponse userChangePassword(String session, String oldPassword, String password) throws Exception {
        UserChangePasswordRequestBodyV10 body = new UserChangePasswordRequestBodyV10();
        body.setOldPassword(oldPassword);
        body.setPassword(password);

        BaseRequest request = requestFactoryV10.userChangePassword(session, body);
        return request(request);
    }

    public BaseResponse userChangeLogo(String session, byte[] logo) throws Exception {
        BaseRequest request = requestFactoryV10.userChangeLogo(session, logo);
        return request(request);
    }

    public BaseResponse getDeviceList(String session, int echo, int pageIndex) throws Exception {
        // Ascending order on column 2 with a fixed page size of 50; echo and pageIndex come from
        // the caller, as getDeviceListExt supplies them.
        DeviceListRequestBodyV10 body = new DeviceListRequestBodyV10();
        body.setEcho(echo);
        body.setPageIndex(pageIndex);
        body.setPageSize(def_page_size);
        body.setIsAsc(true);
        body.setOrderColumn(2);

        BaseRequest request = requestFactoryV10.getDeviceList(session, body);

        BaseResponse response = request(request);
        onServerSessionExpire(response);

        return response;
    }

    /**
     * Fetches page after page until the reported page count is reached, then returns all items in
     * order. If any page fails, it returns null and drops the pages already collected; exceptions
     * from request() propagate. Example: with pageCount 3, it requests pageIndex 0, 1, 2 with echo
     * 1, 2, 3 and stops when pageIndex becomes 3.
     */
    public List<DeviceInformation> getDeviceListExt(String session) throws Exception {

        List<DeviceInformation> deviceInformationList = new ArrayList<>();

        int echo = 0;
        int pageIndex = 0;

        do {

            // echo is raised before each request, so the first page carries 1 and every page
            // carries a distinct value.
            echo += 1;
            BaseResponse response = getDeviceList(session, echo, pageIndex);
            if (response == null) {
                log.errorMessage("getDeviceListExt->response is null,pageIndex=%d", pageIndex);
                return null;
            }
            // This repeats isError's code check here so the failing page index is logged;
            // getObject would otherwise return null with less context.
            if (response.getCode() != 0) {
                log.errorMessage("getDeviceListExt->response is null,pageIndex=%d,code=%d,message=%s", pageIndex, response.getCode(), response.getMessage());
                return null;
            }
            // A null here also covers a successful code with an empty JSON payload.
            DeviceListResponseBodyV10 deviceListResponseBodyV10 = getObject(response, DeviceListResponseBodyV10.class);
            if (deviceListResponseBodyV10 == null) {
                log.errorMessage("getDeviceListExt->deviceListResponseBodyV10 is null,%s", response.getClassName());
                return null;
            }

            // 添加本页数据
            deviceInformationList.addAll(deviceListResponseBodyV10.getPageList());

            // 在这里判定是否未到最后一页
            pageIndex += 1;
            // The counter is raised before this check, so a pageCount of 0 or 1 ends the loop
            // after the first request.
            if (deviceListResponseBodyV10.getPageCount() <= pageIndex) {
                break;
            }

        } while(true);

        return deviceInformationList;
    }

    public BaseResponse getDeviceModel(String session, String deviceModelId) throws Exception {
        DeviceModelRequestBodyV10 body = new DeviceModelRequestBodyV10();
        body.setDeviceModelId(deviceModelId);

        BaseRequest request = requestFactoryV10.getDeviceModel(session, body);
        return request(request);
    }

    /**
     * Unwraps the single DeviceModel from the reply and returns null on a null response, non-zero
     * code or empty payload. Unlike getDeviceList, getDeviceModel does not check for session
     * expiry.
     */
    public DeviceModel getDeviceModelExt(String session, String deviceModelId) throws Exception {

        BaseResponse response = getDeviceModel(session, deviceModelId);
        if (response == null) {
            log.errorMessage("getDeviceModelExt->response is null");
            return null;
        }
        if (response.getCode() != 0) {
            log.errorMessage("getDeviceModelExt->response code=%s,message=%s", response.getCode(), response.getMessage());
            return null;
        }
        DeviceModelResponseBodyV10 deviceModelResponseBodyV10 = getObject(response, DeviceModelResponseBodyV10.class);
        if (deviceModelResponseBodyV10 == null) {
            log.errorMessage("getDeviceModelExt->deviceModelResponseBodyV10 is null,%s", response.getClassName());
            return null;
        }

        return deviceModelResponseBodyV10.getDeviceModel();
    }

    public BaseResponse getDeviceClassifyList(String session, String enterpriseId) throws Exception {
        // selectMode is fixed at 0 here, while getDeviceModelList sends 1.
        DeviceClassifyListRequestBodyV10 body = new DeviceClassifyListRequestBodyV10();
        body.setEnterpriseId(enterpriseId);
        body.setSelectMode((byte)0);

        BaseRequest request = requestFactoryV10.getDeviceClassifyList(session, body);
        BaseResponse response = request(request);
        onServerSessionExpire(response);

        return response;
    }

    public BaseResponse getDeviceModelList(String session, String classifyId, int echo, int pageIndex) throws Exception {
        // Sorts on column 0 with the fixed page size; selectMode 1 is always sent. Code 99 in the
        // reply reaches the listener before the caller sees it.
        DeviceModelListRequestBodyV10 body = new DeviceModelListRequestBodyV10();
        body.setClassifyId(classifyId);
        body.setSelectMode((byte)1);
        body.setEcho(echo);
        body.setOrderColumn(0);
        body.setPageSize(def_page_size);
        body.setPageIndex(pageIndex);

        BaseRequest request = requestFactoryV10.getDeviceModelList(session, body);
        BaseResponse response = request(request);
        onServerSessionExpire(response);

        return response;
    }

    /**
     * Pages exactly as getDeviceListExt does: echo 1, 2, 3 with pageIndex 0, 1, 2, stopping once
     * pageIndex reaches getPageCount(). Any failed page makes the whole result null, and a null
     * page list makes addAll throw.
     */
    public List<DeviceModel> getDeviceModelListExt(String session, String classifyId) throws Exception {

        List<DeviceModel> deviceModelArrayList = new ArrayList<>();

        int echo = 0;
        int pageIndex = 0;

        do {
            echo += 1;

            BaseResponse response = getDeviceModelList(session, classifyId, echo, pageIndex);
            if (response == null) {
                log.errorMessage("getDeviceModelListExt->response is null,pageIndex=%d", pageIndex);
                return null;
            }
            if (response.getCode() != 0) {
                log.errorMessage("getDeviceModelListExt->response is null,pageIndex=%d,code=%d,message=%s", pageIndex, response.getCode(), response.getMessage());
                return null;
            }
            DeviceModelListResponseBodyV10 responseBodyV10 = getObject(response, DeviceModelListResponseBodyV10.class);
            if (responseBodyV10 == null) {
                log.errorMessage("getDeviceModelListExt->responseBodyV10 is null,%s", response.getClassName());
                return null;
            }

            // 添加本页数据
            deviceModelArrayList.addAll(responseBodyV10.getPageList());

            // 判断是否已经是最后一页
            pageIndex += 1;
            if (responseBodyV10.getPageCount() <= pageIndex) {
                break;
            }

        } while(true);

        return deviceModelArrayList;
    }

    public BaseResponse getDeviceManufacturerList(String session) throws Exception {
        // Sends only the session token. The result is the raw response, with the manufacturer list
        // left for the caller to unpack via getObject.
        BaseRequest request = requestFactoryV10.getDeviceManufacturerList(session);
        BaseResponse response = request(request);
        onServerSessionExpire(response);
        return response;
    }

    public BaseResponse deviceBindRequest(String session, String enterpriseId, String deviceId) throws Exception {
        // Bind and unbind return the raw response without the session-expiry check, so callers
        // must handle code 99 themselves.
        DeviceBindRequestBodyV10 body = new DeviceBindRequestBodyV10();
        body.setEnterpriseId(enterpriseId);
        body.setDeviceId(deviceId);

        BaseRequest request = requestFactoryV10.deviceBindRequest(session, body);
        return request(request);
    }

    public BaseResponse deviceUnBindRequest(String session, String enterpriseId, String deviceId) throws Exception {
        DeviceUnBindRequestBodyV10 body = new DeviceUnBindRequestBodyV10();
        body.setEnterpriseId(enterpriseId);
        body.setDeviceId(deviceId);

        BaseRequest request = requestFactoryV10.deviceUnBindRequest(session, body);
        return request(request);
    }

    public BaseResponse getDeviceModelConfig(String session, String deviceModelId, byte clientType) throws Exception {
        DeviceModelConfigRequestBodyV10 body = new DeviceModelConfigRequestBodyV10();
        body.setDeviceModelId(deviceModelId);
        // clientType is sent unchanged as the body's type field.
        body.setType(clientType);

        BaseRequest request = requestFactoryV10.getDeviceModelConfig(session, body);
        return request(request);
    }

    public BaseResponse getDeviceCommandFile(String session, String commandKey) throws Exception {
        DeviceCommandFileRequestBodyV10 body = new DeviceCommandFileRequestBodyV10();
        // commandKey is stored as the body's command id.
        body.setCommandId(commandKey);

        BaseRequest request = requestFactoryV10.getDeviceCommandFile(session, body);
        return request(request);
    }

    public BaseResponse getDeviceFile(String session, String deviceId, String enterpriseId, String fileId) throws Exception {
        DeviceFileRequestBodyV10 body = new DeviceFileRequestBodyV10();
        body.setDeviceId(deviceId);
        body.setEnterpriseId(enterpriseId);
        body.setFileId(fileId);

        BaseRequest request = requestFactoryV10.getDeviceFile(session, body);
        return request(request);
    }

    public BaseResponse getDeviceFileList(String session, String deviceId, String enterpriseId, String parentId, int echo, int pageIndex) throws Exception {
        // Orders on column 1 with the fixed page size; echo is whatever the caller passes.
        DeviceFileListRequestBodyV10 body = new DeviceFileListRequestBodyV10();
        body.setDeviceId(deviceId);
        body.setEnterpriseId(enterpriseId);
        body.setParentId(parentId);
        body.setPageSize(def_page_size);
        body.setEcho(echo);
        body.setOrderColumn(1);
        body.setPageIndex(pageIndex);

        BaseRequest request = requestFactoryV10.getDeviceFileList(session, body);
        return request(request);
    }

    /**
     * Collects every page of a folder listing under parentId, using the same stop rule as the
     * other Ext methods, and returns null if any page fails. Unlike them, it passes echo 1 on
     * every page. getDeviceFileList does not check for session expiry, so code 99 only ends the
     * loop here.
     */
    public List<FileInformation> getDeviceFileListExt(String session, String deviceId, String enterpriseId, String parentId) throws Exception {
        List<FileInformation> fileInformationList = new ArrayList<>();
        int pageIndex = 0;
        DeviceFileListResponseBodyV10 responseBodyV10;

        do {
            BaseResponse response = getDeviceFileList(session, deviceId, enterpriseId, parentId, 1, pageIndex);
            if (response == null) {
                log.errorMessage("getDeviceFileListExt->response is null");
                return null;
            }
            if (response.getCode() != 0) {
                log.errorMessage("getDeviceFileListExt->call getDeviceFileList fail,code=%d", response.getCode());
                return null;
            }
            responseBodyV10 = getObject(response, DeviceFileListResponseBodyV10.class);
            if (responseBodyV10 == null) {
                log.errorMessage("getDeviceFileListExt->responseBodyV10 is null,%s", response.getClassName());
                return null;
            }

            // 添加本页数据
            fileInformationList.addAll(responseBodyV10.getPageList());

            // 在这里实现分页的逻辑
            pageIndex += 1;
            // With pageCount 2: after page 0, pageIndex is 1 and the loop continues; after page 1,
            // pageIndex is 2 and it breaks.
            if (responseBodyV10.getPageCount() <= pageIndex) {
                break;
            }
        } while(true);

        return fileInformationList;
    }

    public BaseResponse getDeviceStorageInformation(String session, String deviceId, String enterpriseId) throws Exception {
        // Sends only the device and enterprise ids with the session; the result is returned raw.
        DeviceStorageInformationRequestBodyV10 body = new DeviceStorageInformationRequestBodyV10();
        body.setDeviceId(deviceId);
        body.setEnterpriseId(enterpriseId);

        BaseRequest request = requestFactoryV10.getDeviceStorageInformation(session, body);
        return request(request);
    }


    /**
     * Shows one long toast for the given operation and code. It returns silently when context or
     * toast is null. MethodIds without a branch (none, userGetInformation, getDeviceModel,
     * getDeviceFileAndOpen, the download ids and the websocket success, progress and exit ids)
     * show nothing. Every branch has a default, so a handled method always shows a toast, even for
     * code 0.
     */
    public static void showResponseMessage(Context context, NToast toast, MethodId methodId, int code) {
        if (context == null || toast == null) {
            return;
        }
        // Codes 1, 3 and 5 map to message_text_api_error in every branch below; the branches
        // differ only in how they treat the other codes.
        if (methodId == MethodId.createSession) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                // For login, 99 shows the same login-fail text as the default.
                case 99:
                    toast.showLong(context.getString(R.string.message_text_login_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_login_fail));
                    break;
            }
        }
        else if (methodId == MethodId.verificationCode) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                // Here 105 means the user already exists, and both 99 and 112 show the SMS lock
                // text, so code 99 has no session meaning in this branch.
                case 105:
                    // 当前用户已经存在
                    toast.showLong(context.getString(R.string.message_text_api_user_exist));
                    break;
                case 4:
                    toast.showLong(context.getString(R.string.message_text_api_user_lock));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_api_phone_sms_lock));
                    break;
                case 112:
                    toast.showLong(context.getString(R.string.message_text_api_phone_sms_lock));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_api_phone_sms_fail));
                    break;
            }
        }
        else if (methodId == MethodId.registerUser) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                // In register and forgotten-password, 99 means a wrong verification code, not an
                // expired session. These calls also skip onServerSessionExpire, so the meaning of
                // 99 depends on the MethodId.
                case 99:
                    // 验证码错误
                    toast.showLong(context.getString(R.string.message_text_api_phone_verification_fail));
                    break;
                case 105:
                    // 用户已存在
                    toast.showLong(context.getString(R.string.message_text_api_user_exist));
                    break;
                default:
                    // 其它原因注册用户失败
                    toast.showLong(context.getString(R.string.message_text_register_user_fail));
                    break;
            }
        }
        else if (methodId == MethodId.forgottenPassword) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    // 验证码错误
                    toast.showLong(context.getString(R.string.message_text_api_phone_verification_fail));
                    break;
                case 102:
                    // 找不到用户
                    toast.showLong(context.getString(R.string.message_text_api_user_not_found));
                    break;
                case 4:
                    toast.showLong(context.getString(R.string.message_text_api_user_lock));
                    break;
                default:
                    // 保存密码失败
                    toast.showLong(context.getString(R.string.message_text_forgotten_password_fail));
                    break;
            }
        }
        else if (methodId == MethodId.userChangePassword) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                // From this branch on, 99 shows the session-expired text, matching the code that
                // onServerSessionExpire reacts to.
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                // Code 2 and the default show the same text; the explicit case only makes code 2
                // visible in the table.
                case 2:
                    toast.showLong(context.getString(R.string.message_text_user_change_password_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_user_change_password_fail));
                    break;
            }
        }
        else if (methodId == MethodId.userChangeLogo) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_save_user_logo_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_save_user_logo_fail));
                    break;
            }
        }
        else if (methodId == MethodId.userSetInformation) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_save_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_save_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceList) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_get_device_list_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_get_device_list_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceClassifyList) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_get_device_classify_list_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_get_device_classify_list_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceModelList) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_get_device_model_list_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_get_device_model_list_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceManufacturerList) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_get_device_manufacturer_list_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_get_device_manufacturer_list_fail));
                    break;
            }
        }
        else if (methodId == MethodId.deviceBindRequest) {
            // Binding is the only branch that gives a text to 100, 102, 105 and 112 together. 105
            // and 112 share the not-bound text, and 102 reports the device as not found.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 100:
                    toast.showLong(context.getString(R.string.message_text_device_no_login));
                    break;
                case 105:
                    // 设备已经绑定
                    toast.showLong(context.getString(R.string.message_text_device_no_bind));
                    break;
                case 102:
                    // 找不到设备
                    toast.showLong(context.getString(R.string.message_text_device_not_found));
                    break;
                case 112:
                    // 设备绑定过程失败
                    toast.showLong(context.getString(R.string.message_text_device_no_bind));
                    break;
                case 2:
                    toast.showLong(context.getString(R.string.message_text_device_bind_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_bind_fail));
                    break;
            }
        }
        else if (methodId == MethodId.deviceUnBindRequest) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 102:
                    // 没有找到设备
                    toast.showLong(context.getString(R.string.message_text_device_not_found));
                    break;
                case 2:
                    // 解除绑定失败
                    toast.showLong(context.getString(R.string.message_text_device_unbind_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_unbind_fail));
                    break;
            }
        }
        else if (methodId == MethodId.websocketLoginFail) {
            // For a failed websocket login, 105 reports another user holding the device, 100
            // reports the device offline and 115 reports a timeout; anything else shows the
            // generic remote-session failure.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 105:
                    // 有其它人正在远程控制
                    toast.showLong(context.getString(R.string.message_text_device_user_lock));
                    break;
                case 100:
                    toast.showLong(context.getString(R.string.message_text_device_offline));
                    break;
                case 115:
                    toast.showLong(context.getString(R.string.message_text_timeout));
                    break;
                default:
                    // 设备登录失败
                    toast.showLong(context.getString(R.string.message_text_create_remote_control_session_fail));
                    break;
            }
        }
        else if (methodId == MethodId.websocketRemoteFail) {
            // For a failed remote start, 2 reports that the user already has remote control, and
            // 115 reports a timeout as in the login branch.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 2:
                    // 用户已经启动远程控制
                    toast.showLong(context.getString(R.string.message_text_device_remote_control_reuse));
                    break;
                case 115:
                    toast.showLong(context.getString(R.string.message_text_timeout));
                    break;
                default:
                    // 远程登录失败
                    toast.showLong(context.getString(R.string.message_text_create_remote_control_session_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceModelConfig) {
            // Only 99 and 102 get specific texts here; any other non-generic code falls back to
            // the same api_error text as 1, 3 and 5.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 102:
                    toast.showLong(context.getString(R.string.message_text_device_model_no_necessary_config));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
            }
        }
        else if (methodId == MethodId.websocketExecuteCommandFail) {
            // Command failures show the OTDR start-fail text for 2 and for any code not listed,
            // and the timeout text for 115.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                case 115:
                    toast.showLong(context.getString(R.string.message_text_timeout));
                    break;
                case 2:
                    // OTDR启动失败
                    toast.showLong(context.getString(R.string.message_text_device_otdr_start_fail));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_otdr_start_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceCommandFile) {
            // The command-file, file, file-list and storage branches have no method-specific
            // codes: apart from 1, 3, 5 and 99, each shows one fixed failure text.
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_command_file_download_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceFile) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_load_file_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceFileList) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_load_file_list_fail));
                    break;
            }
        }
        else if (methodId == MethodId.getDeviceStorageInformation) {
            switch (code) {
                case 3:
                case 5:
                case 1:
                    toast.showLong(context.getString(R.string.message_text_api_error));
                    break;
                case 99:
                    toast.showLong(context.getString(R.string.message_text_user_session_expire));
                    break;
                default:
                    toast.showLong(context.getString(R.string.message_text_device_load_storage_information_fail));
                    break;
            }
        }
    }

    /**
     * Receives the single callback made by onServerSessionExpire. Request methods block, so it
     * runs on whichever thread called the request method.
     */
    public interface NDataServiceListener {
        void onServerSessionExpire();
    }
}
