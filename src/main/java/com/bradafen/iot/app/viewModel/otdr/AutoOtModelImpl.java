/*
 * Drives a remote OTDR test over the application-wide websocket client and turns the client's
 * events into OnRequestData callbacks. installWebSocketListener registers this object as the
 * client's listener, and startOTDRTest and cancelOTDRTest forward to the client.
 * uninstallWebSocketListener detaches the listener and can also close the connection. When the
 * client reports a successful command, the result file is fetched from the data service on the
 * thread that delivered the event, and its bytes or a failure code are passed on. Each public
 * method fetches the client again from NApplication instead of keeping a reference to it.
 */
package com.bradafen.iot.app.viewModel.otdr;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.otdr.NParameter;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.utils.NWebSocketClient;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.mqtt.NotificationResponse;

public class AutoOtModelImpl  extends NBaseViewModeImpl implements AutoOtModel, NAsynchronous.NMethod, NWebSocketClient.NWebSocketClientListener {
    /**
     * Asynchronous runner bound to this object; asynchronousAction compares incoming ids against
     * its id.
     */
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;

    protected NPath nPath;

    @Override
    public void asynchronousAction(Object o, Handler handler) {
        NAsynchronous submit = (NAsynchronous)o;
        if (submit.getId().equals(submitMethod.getId())){
        }
    }

    /**
     * Lets the base class store the object first, then keeps the NPath instance for this class;
     * other types are left to the base class.
     */
    @Override
    public void registerObject(RegisterObjectDefine type, Object o) {
        super.registerObject(type, o);
        switch (type){
            case NPath:
                nPath = (NPath) o;
                break;
        }
    }

    @Override
    public void onWebSocketEvent(NWebSocketClient client, NWebSocketClient.EventDefine event, int error, Object status) {
        // Events other than these four are ignored. Any exception raised while handling an event
        // is logged here and is not passed back to the websocket client.
        try {
            switch (event){
                case execCommandFail:
                    OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), status, error, "");
                    break;
                case execCommandProgress:
                    OnRequestData(NDataService.MethodId.websocketExecuteCommandProgress.value(), status, error, "");
                    break;
                case execCommandSuccess:
                    // A successful command carries no payload itself, so the result file is
                    // downloaded before success is reported.
                    onDownloadDeviceCommandFile(status);
                    break;
                case exitRemoteControl:
                    OnRequestData(NDataService.MethodId.websocketExitRemoteControl.value(), status, error, "");
                    break;
            }
        }
        catch (Exception ex){
            log.error(ex);
        }
    }

    @Override
    public int installWebSocketListener() {
        int error = 0;

        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();

        webSocketClient.setWebSocketClientListener(this);

        // Returns 0 unconditionally; this method has no failure path of its own.
        return error;
    }

    @Override
    public int uninstallWebSocketListener(boolean isClose) {
        int error = 0;

        log.debug("uninstallWebSocketListener->isClose=%b", isClose);

        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();

        // The listener is cleared before the close, so this object is no longer registered when
        // the connection shuts down.
        webSocketClient.setWebSocketClientListener(null);

        if (isClose){
            // A failure to close is only logged, and the method still returns 0.
            try {
                webSocketClient.close();
            }
            catch (Exception ex){
                log.error(ex);
            }
        }

        return error;
    }

    @Override
    public int startOTDRTest(DeviceInformation deviceInformation, NParameter otParameter) {
        int error = 0;

        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();

        // The client's return code is passed through unchanged.
        error = webSocketClient.startOTDR(otParameter);

        return error;
    }

    @Override
    public int cancelOTDRTest() {
        int error = 0;

        NWebSocketClient webSocketClient = NApplication.getInstance().getViewData().getWebSocketClient();

        error = webSocketClient.stopOTDR();

        return error;
    }

    /**
     * Every failure path reports websocketExecuteCommandFail with null data and error 1. Listeners
     * therefore cannot tell the causes apart, except through the debug log.
     */
    private void onDownloadDeviceCommandFile(Object status){
        try {
            // Network and session are checked before any request, so an offline device or an
            // expired session fails without calling the data service.
            if (!NApplication.getInstance().isNetworkAvailable()){
                log.debug("onDownloadDeviceCommandFile->network no available");
                OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
                return;
            }

            if (NApplication.getInstance().getViewData().isSessionExpireTime()){
                log.debug("onDownloadDeviceCommandFile->session expire");
                OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
                return;
            }


            // Only a NotificationResponse carries the command id needed to request the file. Any
            // other status falls through to the failure report below.
            if (status instanceof NotificationResponse){
                final String commandId = ((NotificationResponse)status).getId();

                log.debug("onDownloadDeviceCommandFile->commandId=%s", commandId);

                BaseResponse baseResponse = NApplication.getInstance().getViewData().createDataService()
                        .getDeviceCommandFile(NApplication.getInstance().getViewData().getSessionId(), commandId);
                if (baseResponse == null){
                    log.debug("onDownloadDeviceCommandFile->response is null");
                    OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
                    return;
                }

                // A non-zero code from the service counts as failure even if data is present.
                if (baseResponse.getCode() != 0){
                    log.debug("onDownloadDeviceCommandFile->call getDeviceCommandFile fail,%d", baseResponse.getCode());
                    OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
                    return;
                }

                byte[] buffer = baseResponse.getData();
                if (buffer == null){
                    log.debug("onDownloadDeviceCommandFile->buffer is null");
                    OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
                    return;
                }

                // On success the raw file bytes become the payload, and the error is 0.
                OnRequestData(NDataService.MethodId.websocketExecuteCommandSuccess.value(), buffer, 0, "");
                return;
            }

            OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");
        }
        catch (Exception ex){
            // Exceptions from the service call are logged and reported as the same generic
            // failure.
            log.error(ex);

            OnRequestData(NDataService.MethodId.websocketExecuteCommandFail.value(), null, 1, "");

        }
    }
}
