/*
 * Runs the forgotten-password flow, sending a verification code or resetting a password, through
 * one NAsynchronous job. A request returns 1 while the job is running; otherwise it stores its
 * methodId and arguments as the tag and starts the job. The job callback dispatches on methodId
 * and reports the service's code and message through OnRequestData with no data, or code 1 when
 * the call fails locally or returns null.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;

public class ForgottenPasswordModelImpl extends NBaseViewModeImpl implements ForgottenPasswordModel,NAsynchronous.NMethod {
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;//提交的方法id
    protected NPath nPath;
    @Override
    public void asynchronousAction(Object o, Handler handler) {
        // Only the callback of this class's own job triggers a dispatch.
        if (((NAsynchronous)o).getId().equals(submitMethod.getId()))
            onSubmitMethod();
    }
    @Override
    public int sendVerificationCode(String phone) {
        if (submitMethod.isRun())
            return 1;
        methodId= NDataService.MethodId.verificationCode;
        // The phone is read back at index 0 in onGetVerificationCode.
        submitMethod.setTag(new Object[]{phone});
        submitMethod.start();
        return 0;
    }
    @Override
    public int forgottenPassword(String phone,String verificationCode,String password) {
        if (submitMethod.isRun())
            return 1;
        methodId= NDataService.MethodId.forgottenPassword;
        // The order phone, code, password must match the indexes read in onForgottenPassword.
        submitMethod.setTag(new Object[]{phone,verificationCode,password});
        submitMethod.start();
        return 0;
    }
    private void onSubmitMethod(){
        // An unset methodId matches no branch and nothing is reported.
        if(methodId== NDataService.MethodId.verificationCode)
            onGetVerificationCode();
        else if(methodId== NDataService.MethodId.forgottenPassword)
            onForgottenPassword();
    }
    private void onForgottenPassword(){
        try {
            // A null entry throws on toString below and is reported through the catch with code 1.
            Object[] tagObjArr = (Object[])submitMethod.getTag();
            NDataService dataService=NApplication.getInstance().getViewData().createDataService();
            BaseResponse response=dataService.userForgottenPassword(tagObjArr[0].toString(),
                    tagObjArr[1].toString(),tagObjArr[2].toString());
            if(response==null){
                log.errorMessage("onForgottenPassword->response is null");
                OnRequestData(NDataService.MethodId.forgottenPassword.value(),null,1,"android app error");
                return;
            }
            // The service's code is forwarded even when non-zero, so the receiver decides success
            // or failure from it.
            OnRequestData(NDataService.MethodId.forgottenPassword.value(),null,response.getCode(),response.getMessage());
        }catch(Exception e){
            log.error(e);
            OnRequestData(NDataService.MethodId.forgottenPassword.value(),null,1,"android app error");
        }
    }
    private void onGetVerificationCode(){
        try {
            Object[] tagObjArr = (Object[])submitMethod.getTag();
            NDataService dataService=NApplication.getInstance().getViewData().createDataService();
            // The code is requested for the forgotten-password scene.
            BaseResponse response=dataService.getVerificationCode(tagObjArr[0].toString(),
                    VerificationCodeRequestBodyV10.SceneDefine.forgottenPassword);
            if(response==null){
                log.errorMessage("onGetVerificationCode->response is null");
                OnRequestData(NDataService.MethodId.verificationCode.value(),null,1,"android app error");
                return;
            }
            OnRequestData(NDataService.MethodId.verificationCode.value(),null,response.getCode(),response.getMessage());
        }catch(Exception e){
            log.error(e);
            OnRequestData(NDataService.MethodId.verificationCode.value(),null,1,"android app error");
        }
    }
}
