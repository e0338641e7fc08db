/*
 * Loads the three lists the add-device screen walks through: manufacturers, classifies for a
 * manufacturer, and models for a classify. Each public method records the request in the shared
 * methodId field and submitMethod's tag, starts submitMethod, and returns at once;
 * asynchronousAction then calls onSubmitMethod, which dispatches on methodId to one worker. Only
 * one request runs at a time, because a busy submitMethod makes each public method return 1
 * without touching the shared state. Every worker reports once through the inherited OnRequestData
 * with the method id, a list or null, a code and a message.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;

import java.util.List;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceClassifyListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceManufacturerResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModel;

/**
 * 添加设备界面
 */

public class DeviceAddModelImpl extends NBaseViewModeImpl implements DeviceAddModel, NAsynchronous.NMethod {
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;
    protected NPath nPath;

    public DeviceAddModelImpl(){

    }

    @Override
    public void asynchronousAction(Object object, Handler handler) {
        NAsynchronous nAsynchronous = (NAsynchronous) object;
        // Callbacks for any other NAsynchronous are ignored.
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
    public int getDeviceManufacturerList(){
        // Returns 1 while a request is running, so methodId and the tag of the running request are
        // never overwritten.
        if(submitMethod.isRun()) return 1;
        // methodId is set before start because onSubmitMethod reads it on the worker side to pick
        // a branch.
        methodId = NDataService.MethodId.getDeviceManufacturerList;
        // No argument is needed, so the tag is null; the manufacturer branch never reads it.
        submitMethod.setTag(null);
        submitMethod.start();
        return 0;

    }

    @Override
    public int getDeviceClassifyList(String manufacturerId){
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.getDeviceClassifyList;
        // One-element array; onSubmitMethod reads objects[0].toString() as the manufacturer id.
        Object objects[] = new Object[1];
        objects[0] = manufacturerId;
        submitMethod.setTag(objects);
        submitMethod.start();
        return 0;
    }

    @Override
    public int getDeviceModelList(String classifyId) {
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.getDeviceModelList;
        Object objects[] = new Object[1];
        // Same one-element layout, here carrying the classify id.
        objects[0] = classifyId;
        submitMethod.setTag(objects);
        submitMethod.start();
        return 0;
    }

    /**
     * Dispatches on methodId. An exception thrown here before a worker runs, such as a null id in
     * the tag, is only logged and no OnRequestData call follows.
     */
    private void onSubmitMethod(){
        try{
            Object objects[] = (Object[])submitMethod.getTag();
            NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
            if(methodId == NDataService.MethodId.getDeviceClassifyList) {
                String manufacturerId = objects[0].toString();
                onGetDeviceClassifyList(nDataService, manufacturerId);
            }
            else if(methodId == NDataService.MethodId.getDeviceModelList){
                String classifyId = objects[0].toString();
                onGetDeviceModelList(nDataService,classifyId);
            }
            else if(methodId == NDataService.MethodId.getDeviceManufacturerList){
                onGetDeviceManufacturerList(nDataService);
            }

        }
        catch (Exception ex){
            log.error(ex);
        }
    }

    private void onGetDeviceClassifyList(NDataService nDataService, String manufacturerId) {
        // An expired session reports code 99 with no data and makes no network call.
        if (NApplication.getInstance().getViewData().isSessionExpireTime() == true) {
            OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), null, 99, "android app error");
            return;
        }

        String sessionId = NApplication.getInstance().getViewData().getSessionId();
        try {
            BaseResponse baseResponse = nDataService.getDeviceClassifyList(sessionId, manufacturerId);
            if (baseResponse == null) {
                log.errorMessage("onGetDeviceClassifyList->response is null");
                OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), null, 1, "android app error");
                return;
            }

            // A non-zero server code is passed through together with the server's own message.
            if (baseResponse.getCode() != 0) {
                log.errorMessage("onGetDeviceClassifyList->call getDeviceClassifyList fail,%d", baseResponse.getCode());
                OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), null, baseResponse.getCode(), baseResponse.getMessage());
                return;
            }

            // getObject converts the response body to the typed class; a null result is reported
            // as code 1.
            DeviceClassifyListResponseBodyV10 responseBody = nDataService.getObject(baseResponse, DeviceClassifyListResponseBodyV10.class);
            if (responseBody == null) {
                log.errorMessage("onGetDeviceClassifyList->responseBody is null,%s", baseResponse.getClassName());
                OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), null, 1, "android app error");
                return;
            }

            // On success the code passed along is the server's, which is 0 at this point.
            OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), responseBody.getList(), baseResponse.getCode(), baseResponse.getMessage());
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.getDeviceClassifyList.value(), null, 1, "android app error");
            return;
        }
    }

    private void onGetDeviceModelList(NDataService nDataService, String classifyId) {
        if (NApplication.getInstance().getViewData().isSessionExpireTime() == true) {
            OnRequestData(NDataService.MethodId.getDeviceModelList.value(), null, 99, "android app error");
            return;
        }

        String sessionId = NApplication.getInstance().getViewData().getSessionId();
        try {
            // This call returns the list directly, so there is no server code to check; success is
            // always reported as code 0 with an empty message.
            List<DeviceModel> list = nDataService.getDeviceModelListExt(sessionId, classifyId);
            if (list == null) {
                log.errorMessage("onGetDeviceModelList->list is null");
                OnRequestData(NDataService.MethodId.getDeviceModelList.value(), null, 1, "android app error");
                return;
            }

            // Each model's photo download is requested with false, and waitDownloadTask runs
            // before the list is reported. An empty list skips the loop and still reports code 0.
            for (DeviceModel deviceModel : list) {
                NApplication.getInstance().getViewData().downloadDeviceModelPhoto(deviceModel, false);
            }
            NApplication.getInstance().getViewData().waitDownloadTask();

            OnRequestData(NDataService.MethodId.getDeviceModelList.value(), list, 0, "");
        } catch (Exception ex) {
            log.error(ex);
            // Any exception, including one from the photo downloads, becomes code 1 with no data.
            OnRequestData(NDataService.MethodId.getDeviceModelList.value(), null, 1, "android app error");
            return;
        }
    }

    private void onGetDeviceManufacturerList(NDataService nDataService) {
        // Same session check as the other workers: code 99, no request.
        if (NApplication.getInstance().getViewData().isSessionExpireTime() == true) {
            OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), null, 99, "android app error");
            return;
        }

        String sessionId = NApplication.getInstance().getViewData().getSessionId();
        try {
            BaseResponse baseResponse = nDataService.getDeviceManufacturerList(sessionId);
            if (baseResponse == null) {
                log.errorMessage("onGetDeviceManufacturerList->response is null");
                OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), null, 1, "android app error");
                return;
            }

            if (baseResponse.getCode() != 0) {
                log.errorMessage("onGetDeviceManufacturerList->call getDeviceManufacturerList fail,%d", baseResponse.getCode());
                OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), null, baseResponse.getCode(), baseResponse.getMessage());
                return;
            }

            // As in the classify worker, a body that cannot be converted is reported as code 1.
            DeviceManufacturerResponseBodyV10 responseBody = nDataService.getObject(baseResponse, DeviceManufacturerResponseBodyV10.class);
            if (responseBody == null) {
                log.errorMessage("onGetDeviceManufacturerList->responseBody is null,%s", baseResponse.getClassName());
                OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), null, 1, "android app error");
                return;
            }

            OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), responseBody.getList(), baseResponse.getCode(), baseResponse.getMessage());
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.getDeviceManufacturerList.value(), null, 1, "android app error");
            return;
        }
    }


}
