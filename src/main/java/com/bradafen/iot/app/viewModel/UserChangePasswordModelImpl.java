/*
 * Changes the signed-in user's password. userChangePassword stores both passwords in the
 * NAsynchronous task tag and starts the task. onUserChangePassword later sends them with the
 * session id and reports the result through OnRequestData. While a change is running, further
 * requests are refused with 1.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;

public class UserChangePasswordModelImpl extends NBaseViewModeImpl implements UserChangePasswordModel, NAsynchronous.NMethod {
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
    public int userChangePassword(String currentPassword, String newPassword) {
        // A return of 1 means a change is already running. A return of 0 only means this one was
        // started; its outcome arrives through OnRequestData.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.userChangePassword;
        submitMethod.setTag(new Object[]{currentPassword, newPassword});
        submitMethod.start();

        return 0;
    }

    private void onSubmitMethod() {
        if (methodId == NDataService.MethodId.userChangePassword) {
            onUserChangePassword();
        }
    }

    private void onUserChangePassword() {
        try {
            Object[] info = (Object[]) submitMethod.getTag();
            String session = NApplication.getInstance().getViewData().getSessionId();
            // An expired session yields code 99 without contacting the server.
            if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
                OnRequestData(NDataService.MethodId.userChangePassword.value(), null, 99, "android app error");
                return;
            }
            // Tag index 0 is the current password and index 1 the new one, as packed by
            // userChangePassword.
            BaseResponse response = NApplication.getInstance().getViewData().createDataService().userChangePassword(session, info[0].toString(), info[1].toString());
            if (response == null) {
                log.errorMessage("onUserChangePassword->response is null");
                OnRequestData(NDataService.MethodId.userChangePassword.value(), null, 1, "android app error");
                return;
            }
            log.debug("onUserChangePassword->response code=%d", response.getCode());
            // The server code and message are forwarded unchanged.
            OnRequestData(NDataService.MethodId.userChangePassword.value(), null, response.getCode(), response.getMessage());
        } catch (Exception ex) {
            // Any exception, including one from the service call, becomes code 1.
            log.error(ex);
            OnRequestData(NDataService.MethodId.userChangePassword.value(), null, 1, "android app error");
        }
    }
}
