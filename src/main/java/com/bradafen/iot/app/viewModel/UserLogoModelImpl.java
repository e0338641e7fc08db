/*
 * Uploads a new user logo. userChangeLogo keeps the byte array in the NAsynchronous task tag and
 * starts the task. onUserChangeLogo sends the array with the session id and reports the server's
 * code and message through OnRequestData. Calls made while an upload is running return 1.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;

public class UserLogoModelImpl extends NBaseViewModeImpl implements UserLogoModel, NAsynchronous.NMethod {
    //region base
    protected NPath nPath;
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;

    @Override
    public void asynchronousAction(Object sender, Handler handler) {
        if (((NAsynchronous) sender).getId().equals(submitMethod.getId())) {
            onSubmitMethod();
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
    public int userChangeLogo(byte[] bytes) {
        // A return of 1 means an upload is still running; 0 means this one was started.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.userChangeLogo;
        // The caller's array reference is stored without a copy and read back by onUserChangeLogo.
        submitMethod.setTag(new Object[]{bytes});
        submitMethod.start();

        return 0;
    }

    private void onSubmitMethod() {
        if (methodId == NDataService.MethodId.userChangeLogo) {
            onUserChangeLogo();
        }
    }

    private void onUserChangeLogo() {
        try {
            Object[] info = (Object[]) submitMethod.getTag();
            String session = NApplication.getInstance().getViewData().getSessionId();
            // An expired session is reported as 99 before any upload.
            if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
                OnRequestData(NDataService.MethodId.userChangeLogo.value(), null, 99, "android app error");
                return;
            }
            // Cast back to byte[], the type userChangeLogo stored at index 0.
            BaseResponse response = NApplication.getInstance().getViewData().createDataService().userChangeLogo(session, (byte[]) info[0]);
            if (response == null) {
                log.errorMessage("onUserChangeLogo->response is null");
                OnRequestData(NDataService.MethodId.userChangeLogo.value(), null, 1, "android app error");
                return;
            }
            log.debug("onUserChangeLogo->response code=%d", response.getCode());
            // The server code and message are forwarded unchanged.
            OnRequestData(NDataService.MethodId.userChangeLogo.value(), null, response.getCode(), response.getMessage());
        } catch (Exception ex) {
            // Exceptions become code 1.
            log.error(ex);
            OnRequestData(NDataService.MethodId.userChangeLogo.value(), null, 1, "android app error");
        }
    }
}
