/*
 * Drives the bind-device screen: fetching a device model's thumbnail and sending a bind request
 * with a serial number and bind code. Both public methods share submitMethod, methodId and its
 * tag, so a second call while one is running returns 1 and changes nothing. asynchronousAction
 * routes to onSubmitMethod, which picks a worker by methodId; each worker checks the session, does
 * its work, and reports once through OnRequestData. A successful bind also flags the MyDevice view
 * to refresh.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.utils.NViewDefine;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceModel;

/**
 * 绑定设备界面
 */

public class DeviceBindModelImpl extends NBaseViewModeImpl implements DeviceBindModel, NAsynchronous.NMethod {
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;
    protected NPath nPath;

    public DeviceBindModelImpl(){

    }

    @Override
    public void asynchronousAction(Object object, Handler handler) {
        NAsynchronous nAsynchronous = (NAsynchronous) object;
        // Callbacks from any other NAsynchronous are ignored.
        if(nAsynchronous.getId().equals(submitMethod.getId())){
            onSubmitMethod();
        }
    }

    @Override
    public void registerObject(RegisterObjectDefine define, Object value) {
        super.registerObject(define, value);
        switch (define){
            case NPath:
                nPath = (NPath)value;
                break;
        }

    }


    @Override
    public int downDeviceModelPhoto(DeviceModel deviceModel){
        // Returns 1 while busy so the running request's methodId and tag stay intact.
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.downloadDeviceModelPhoto;
        Object objects[] = new Object[1];
        // The model object itself is stored and later cast back from objects[0].
        objects[0] = deviceModel;
        submitMethod.setTag(objects);
        submitMethod.start();
        return 0;
    }

    @Override
    public int requestBindDevice(String serialNumber,String bindCode){
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.deviceBindRequest;
        // Tag order is serial number at 0 and bind code at 1, matching how onSubmitMethod reads
        // them.
        Object objects[] = new Object[2];
        objects[0] = serialNumber;
        objects[1] = bindCode;
        submitMethod.setTag(objects);
        submitMethod.start();
        return 0;

    }


    private void onSubmitMethod(){
        try{
            Object objects[] = (Object[])submitMethod.getTag();
            NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
            if(methodId == NDataService.MethodId.downloadDeviceModelPhoto) {
                DeviceModel deviceModel = (DeviceModel)objects[0];
                onDownloadDeviceModelPhoto(nDataService, deviceModel);
            }
            else if(methodId == NDataService.MethodId.deviceBindRequest){
                // toString on a null slot throws; the outer catch only logs it and no result is
                // reported.
                String serialNumber = objects[0].toString();
                String code = objects[1].toString();
                onDeviceBindRequest(nDataService,serialNumber,code);
            }

        }
        catch (Exception ex){
            log.error(ex);
        }
    }

    private void onDownloadDeviceModelPhoto(NDataService nDataService, DeviceModel deviceModel) {
        // An expired session reports code 99 and skips the download.
        if (NApplication.getInstance().getViewData().isSessionExpireTime() == true) {
            OnRequestData(NDataService.MethodId.downloadDeviceModelPhoto.value(), null, 99, "android app error");
            return;
        }

        try {
            // Passes true, while the model-list path passes false; waitDownloadTask then runs
            // before success is reported.
            NApplication.getInstance().getViewData().downloadDeviceModelPhoto(deviceModel, true);
            NApplication.getInstance().getViewData().waitDownloadTask();

            // Success carries no data, only code 0.
            OnRequestData(NDataService.MethodId.downloadDeviceModelPhoto.value(), null, 0, "");
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.downloadDeviceModelPhoto.value(), null, 1, "android app error");
            return;
        }
    }


    private void onDeviceBindRequest(NDataService nDataService, String serialNumber, String code) {
        if (NApplication.getInstance().getViewData().isSessionExpireTime() == true) {
            OnRequestData(NDataService.MethodId.deviceBindRequest.value(), null, 99, "android app error");
            return;
        }

        // The session id is read only after the expiry check has passed.
        String sessionId = NApplication.getInstance().getViewData().getSessionId();
        try {
            BaseResponse baseResponse = nDataService.deviceBindRequest(sessionId, serialNumber, code);
            if (baseResponse == null) {
                log.errorMessage("onDeviceBindRequest->response is null");
                // A null response here reports 1, the same code as the other failures.
                OnRequestData(NDataService.MethodId.deviceBindRequest.value(), null, 1, "android app error");
                return;
            }

            if (baseResponse.getCode() != 0) {
                log.errorMessage("onDeviceBindRequest->call deviceBindRequest fail,%d", baseResponse.getCode());
                // A non-zero server code is forwarded unchanged with the server's message.
                OnRequestData(NDataService.MethodId.deviceBindRequest.value(), null, baseResponse.getCode(), baseResponse.getMessage());
                return;
            }

            // A bind returns no data, so success carries only code 0. The device list view is
            // flagged for reload before success is reported.
            NApplication.getInstance().getViewData().getView(NViewDefine.MyDevice.value()).refresh();
            OnRequestData(NDataService.MethodId.deviceBindRequest.value(), null, 0, "");
        } catch (Exception ex) {
            log.error(ex);
            // Any exception, including one from the refresh, is reported as code 1.
            OnRequestData(NDataService.MethodId.deviceBindRequest.value(), null, 1, "android app error");
            return;
        }
    }


}
