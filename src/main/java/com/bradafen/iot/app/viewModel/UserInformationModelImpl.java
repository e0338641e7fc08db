/*
 * Updates the signed-in user's profile. setUserInformation packs seven fields into the
 * NAsynchronous task tag in a fixed order and starts the task. onUserSetInformation unpacks them
 * by index, sends them with the session id, and reports through OnRequestData. While a submit is
 * running, further calls return 1.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;

import java.util.Date;

import nl.dorravio.protocol.android.BaseResponse;

public class UserInformationModelImpl extends NBaseViewModeImpl implements UserInformationModel, NAsynchronous.NMethod {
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
    public int setUserInformation(String realName, String email, String cellphone, byte gender, Date birthday, String address, String identityCard) {
        // A return of 1 means a submit is running. A return of 0 only means this one was started.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.userSetInformation;
        // This order must match the indexes read in onUserSetInformation: realName, email,
        // cellphone, gender, birthday, address, identityCard. The gender value is stored boxed as
        // a Byte.
        submitMethod.setTag(new Object[]{realName, email, cellphone, gender, birthday, address, identityCard});
        submitMethod.start();

        return 0;
    }

    private void onSubmitMethod() {
        if (methodId == NDataService.MethodId.userSetInformation) {
            onUserSetInformation();
        }
    }

    private void onUserSetInformation() {
        try {
            Object[] info = (Object[]) submitMethod.getTag();
            String session = NApplication.getInstance().getViewData().getSessionId();
            // An expired session yields code 99 and no server call.
            if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
                OnRequestData(NDataService.MethodId.userSetInformation.value(), null, 99, "android app error");
                return;
            }
            // The optional fields pass null through as null. realName and email are converted with
            // toString without a check, so a null in either throws and the catch below reports
            // code 1. The (byte) cast unboxes the stored Byte.
            BaseResponse response = NApplication.getInstance().getViewData().createDataService().setUserInformation(session, info[0].toString(), info[1].toString(), info[2] == null ? null : info[2].toString(), info[3] == null ? 0 : (byte) info[3], info[4] == null ? null : (Date) info[4], info[5] == null ? null : info[5].toString(), info[6] == null ? null : info[6].toString());
            if (response == null) {
                log.errorMessage("onUserSetInformation->response is null");
                OnRequestData(NDataService.MethodId.userSetInformation.value(), null, 1, "android app error");
                return;
            }
            log.debug("onUserSetInformation->response code=%d", response.getCode());
            // The server code and message are forwarded as they are.
            OnRequestData(NDataService.MethodId.userSetInformation.value(), null, response.getCode(), response.getMessage());
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.userSetInformation.value(), null, 1, "android app error");
        }
    }
}
