/*
 * Backs an OTDR device details screen: it unbinds a device, opens a remote control session over
 * the app's shared WebSocket client, and fetches the device model's OTDR parameter config.
 * Unbinding and the config fetch share one NAsynchronous task. Each public starter records
 * methodId and packs its arguments into the task tag, and onSubmitMethod dispatches on methodId.
 * WebSocket events arrive through onWebSocketEvent, and a successful remote control request chains
 * into the config fetch using the deviceModel stored by createRemoteControlSession, so that call
 * has to come first. Results are reported through OnRequestData as a method id, optional data, a
 * code and a message.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.utils.NWebSocketClient;
import com.norlevan.android.utils.JsonDataUtils;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelConfigResponseBodyV10;
import nl.dorravio.protocol.android.v10.OtdrParameterConfig;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.dorravio.protocol.websocket.WebSocketLogin;

public class OtdrDeviceDetailsModelImpl extends NBaseViewModeImpl implements OtdrDeviceDetailsModel, NAsynchronous.NMethod, NWebSocketClient.NWebSocketClientListener {
    //region base
    protected NPath nPath;
    /**
     * Single task shared by the unbind and config operations. Its isRun state is the guard that
     * keeps a new request from replacing methodId and the tag of one still running.
     */
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    /**
     * Selects what the next run of submitMethod does. It is written by requestDeviceUnBind and
     * getDeviceModelConfig just before start, and read by onSubmitMethod.
     */
    protected NDataService.MethodId methodId;

    @Override
    public void asynchronousAction(Object sender, Handler handler) {
        if (((NAsynchronous) sender).getId().equals(submitMethod.getId())) {
            onSubmitMethod();
        }
    }

    @Override
    public void onWebSocketEvent(NWebSocketClient webSocket, NWebSocketClient.EventDefine event, int errorCode, Object errorDisc) {
        try {
            switch (event) {
                case loginSuccess:
                    OnRequestData(NDataService.MethodId.websocketLoginSuccess.value(), errorDisc, errorCode, "");
                    break;
                case loginFail:
                    OnRequestData(NDataService.MethodId.websocketLoginFail.value(), errorDisc, errorCode, "");
                    break;
                case requestRemoteControlSuccess:
                    // Uses the model stored by createRemoteControlSession. If the task is busy
                    // this call returns 1, no fetch happens and the config request is reported
                    // as failed before success is reported below.
                    if (getDeviceModelConfig(deviceModel.getId()) != 0) {
                        OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
                    }
                    OnRequestData(NDataService.MethodId.websocketRemoteSuccess.value(), errorDisc, errorCode, "");
                    break;
                case requestRemoteControlFail:
                    OnRequestData(NDataService.MethodId.websocketRemoteFail.value(), errorDisc, errorCode, "");
                    break;
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    @Override
    public void registerObject(RegisterObjectDefine tag, Object object) {
        super.registerObject(tag, object);
        switch (tag) {
            case NPath:
                nPath = (NPath) object;
                break;
        }
    }
    //endregion

    @Override
    public int requestDeviceUnBind(String enterpriseId, String deviceId) {
        // Returns 1 while any operation of this model is running, so the running one keeps its
        // methodId and tag. A return of 0 below only means the unbind was started; its result
        // comes through OnRequestData.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.deviceUnBindRequest;
        submitMethod.setTag(new Object[]{enterpriseId, deviceId});
        submitMethod.start();

        return 0;
    }

    /**
     * Set by createRemoteControlSession and read later by the remote control success branch and by
     * onGetDeviceModelConfig. Both stay null until that call runs.
     */
    protected DeviceModel deviceModel;
    protected DeviceInformation deviceInformation;

    @Override
    public int createRemoteControlSession(DeviceModel deviceModel, DeviceInformation deviceInformation) {
        // Returns 1 without network, 2 when the session has expired, 10 when connect reports a
        // non-zero code, and otherwise 0. Login and remote control outcomes then arrive as events.
        if (!NApplication.getInstance().isNetworkAvailable()) return 1;
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) return 2;

        // Stored before connecting so they are in place when events come back. They stay set even
        // if connect then fails with 10.
        this.deviceModel = deviceModel;
        this.deviceInformation = deviceInformation;

        UserInformationResponseBodyV10 user = NApplication.getInstance().getViewData().getUserInfo();

        WebSocketLogin login = new WebSocketLogin();
        login.setEnterprise_id(deviceInformation.getEnterpriseId());
        login.setDevice_id(deviceInformation.getId());

        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();
        // Registered before connect so that events raised by this connection reach this model.
        // uninstallWebSocketListener undoes this.
        webSocketClient.setWebSocketClientListener(this);
        webSocketClient.setUserInfo(user);
        int code = webSocketClient.connect(login);
        if (code != 0) {
            log.errorMessage("createRemoteControlSession->call connect fail,%d", code);
            return 10;
        }

        return 0;
    }

    @Override
    public int getDeviceModelConfig(String deviceModelId) {
        // Same busy guard as unbinding. A caller that gets 1 receives no OnRequestData from this
        // call.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.getDeviceModelConfig;
        submitMethod.setTag(new Object[]{deviceModelId});
        submitMethod.start();

        return 0;
    }

    @Override
    public int uninstallWebSocketListener() {
        // Detaches this model from the shared client so later events no longer reach it. The
        // method returns 0 in every case.
        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();
        webSocketClient.setWebSocketClientListener(null);
        return 0;
    }

    private void onSubmitMethod() {
        // Creates one data service per run and picks the handler by methodId. If reading the tag
        // or creating the service throws, the error is only logged and no OnRequestData is sent.
        try {
            Object[] tag = (Object[]) submitMethod.getTag();
            NDataService dataService = NApplication.getInstance().getViewData().createDataService();
            if (methodId == NDataService.MethodId.deviceUnBindRequest) {
                onDeviceUnBindRequest(dataService, tag[0].toString(), tag[1].toString());
            } else if (methodId == NDataService.MethodId.getDeviceModelConfig) {
                onGetDeviceModelConfig(dataService, tag[0].toString());
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    private void onDeviceUnBindRequest(NDataService dataService, String enterpriseId, String deviceId) {
        // An expired session is reported with code 99 before any request is made.
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            OnRequestData(NDataService.MethodId.deviceUnBindRequest.value(), null, 99, "android app error");
            return;
        }
        String session = NApplication.getInstance().getViewData().getSessionId();
        try {
            BaseResponse response = dataService.deviceUnBindRequest(session, enterpriseId, deviceId);
            if (response == null) {
                log.errorMessage("onDeviceUnBindRequest->response is null");
                OnRequestData(NDataService.MethodId.deviceUnBindRequest.value(), null, 1, "android app error");
                return;
            }
            // A non-zero server code is passed through together with the server's message.
            if (response.getCode() != 0) {
                log.errorMessage("onDeviceUnBindRequest->call deviceBindRequest fail,%d", response.getCode());
                OnRequestData(NDataService.MethodId.deviceUnBindRequest.value(), null, response.getCode(), response.getMessage());
                return;
            }
            // The MyDevice view is refreshed before code 0 is reported, so its reload is already
            // triggered when listeners act on the success.
            NApplication.getInstance().getViewData().getView(NViewDefine.MyDevice.value()).refresh();
            OnRequestData(NDataService.MethodId.deviceUnBindRequest.value(), null, 0, "");
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.deviceUnBindRequest.value(), null, 1, "android app error");
        }
    }

    private void onGetDeviceModelConfig(NDataService dataService, String deviceModelId) {
        // An expired session yields code 99 and no request.
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 99, "android app error");
            return;
        }
        String session = NApplication.getInstance().getViewData().getSessionId();
        try {
            BaseResponse response = dataService.getDeviceModelConfig(session, deviceModelId, (byte) 1);
            if (response == null) {
                log.errorMessage("onGetDeviceModelConfig->response is null");
                OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
                return;
            }
            if (response.getCode() != 0) {
                log.errorMessage("onGetDeviceModelConfig->call deviceBindRequest fail,%d", response.getCode());
                OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, response.getCode(), response.getMessage());
                return;
            }

            // The response body is decoded first. Its config field is itself a JSON string, which
            // is decoded again into OtdrParameterConfig below.
            DeviceModelConfigResponseBodyV10 responseBody = dataService.getObject(response, DeviceModelConfigResponseBodyV10.class);
            if (responseBody == null) {
                log.errorMessage("onGetDeviceModelConfig->responseBody is null");
                OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
                return;
            }
            OtdrParameterConfig otdrParameterConfig = JsonDataUtils.getObjectFromJson(responseBody.getConfig(), OtdrParameterConfig.class);
            // Both rlist and pwlist must be present and non-empty. For example, an rlist of 3
            // entries with a null pwlist is logged as rlist=3,pwlist=0 and reported as code 1. The
            // null checks inside the log arguments keep the log line from throwing on those same
            // nulls.
            if ((otdrParameterConfig == null) || (otdrParameterConfig.getRlist() == null) || (otdrParameterConfig.getRlist().size() == 0) || (otdrParameterConfig.getPwlist() == null) || (otdrParameterConfig.getPwlist().size() == 0)) {
                log.errorMessage("onGetDeviceModelConfig->otdrParameterConfig is null,rlist=%d,pwlist=%d", otdrParameterConfig == null || otdrParameterConfig.getRlist() == null ? 0 : otdrParameterConfig.getRlist().size(), otdrParameterConfig == null || otdrParameterConfig.getPwlist() == null ? 0 : otdrParameterConfig.getPwlist().size());
                OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
                return;
            }
            // Builds the OTDR parameters from the model and device stored by
            // createRemoteControlSession. Any non-zero result becomes code 1 instead of being
            // passed through.
            int error = NApplication.getInstance().getViewData().createOTDRParameter(deviceModel, deviceInformation, otdrParameterConfig);
            if (error != 0) {
                log.errorMessage("onGetDeviceModelConfig->call createOTDRParameter fail,%d", error);
                OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
                return;
            }
            // On success the parsed config itself is the data handed to listeners.
            OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), otdrParameterConfig, 0, "");
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.getDeviceModelConfig.value(), null, 1, "android app error");
        }
    }
}
