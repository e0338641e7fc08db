/*
 * Drives user registration: fetching a clause document, requesting a registration verification
 * code and registering the account. getClauseFile decides within the call itself and hands files
 * to onDownloadFileListener, either at once when NClauseDefine reports a local copy or after an
 * HTTP download. The other two actions share one NAsynchronous task, select their work through
 * methodId, and report the server's code and message through OnRequestData. None of these actions
 * checks a session.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.common.NClauseDefine;
import com.norlevan.android.utils.HttpDownFileUtils;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.OnFileDownListener;

import java.io.File;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;

public class RegisterUserModelImpl extends NBaseViewModeImpl implements RegisterUserModel, NAsynchronous.NMethod {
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
    public int getClauseFile(int clauseType) {
        // Stays 1 only when NClauseDefine reports status 1; both other paths set 0.
        int code = 1;
        NLocalConfig localConfig = NApplication.getInstance().getViewData().getLocalConfig();
        NClauseDefine nClauseDefine = new NClauseDefine(nPath, localConfig);
        int localStatus = nClauseDefine.getClauseFile(clauseType);
        if (localStatus == 1) return code;

        // Status 101 is treated as a ready local file, which the listener gets at once. For
        // example, clause type 2 is delivered as the downloadClause value, 2, and a File at
        // getLocalFile().
        if (localStatus == 101) {
            if (onDownloadFileListener != null) {
                File file = new File(nClauseDefine.getLocalFile());
                onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(), clauseType, file);
            }
            code = 0;
        } else {
            // Any other status downloads from the remote url into the local path. Returning 0 then
            // means the download was started, not that it finished.
            String url = nClauseDefine.getRemoteUrl();
            String localPath = nClauseDefine.getLocalFile();
            HttpDownFileUtils fu = new HttpDownFileUtils(NApplication.getInstance().getApplicationContext());
            // The callback reads the clause type and path back from this tag, at index 0 and index
            // 1.
            fu.setTag(new Object[]{clauseType, localPath});
            fu.downFileFromServiceToLocalDir(url, localPath, true, new OnFileDownListener() {
                @Override
                public void OnError(Object sender, String error) {
                    // Errors are only logged here. The listener is told about outcomes only
                    // through onFileDownStatus.
                    log.errorMessage(error);
                }

                @Override
                public void onFileDownStatus(Object sender, int result, Object object, int total, long totalLength, long currLength) {
                    HttpDownFileUtils trans = (HttpDownFileUtils) sender;
                    Object[] tag = (Object[]) trans.getTag();
                    // Result 1 delivers the downloaded file and -1 delivers null. Any other result
                    // value is ignored.
                    if (result == 1) {
                        if (onDownloadFileListener != null) {
                            File file = new File(tag[1].toString());
                            onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(), tag[0], file);
                        }
                    } else if (result == -1) {
                        if (onDownloadFileListener != null) {
                            onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(), tag[0], null);
                        }
                    }
                }
            });
            code = 0;
        }
        return code;
    }

    @Override
    public int registerUser(String cellphone, String password, String verificationCode) {
        // Returns 1 while a code request or registration is running, because both share the
        // methodId and tag of submitMethod.
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.registerUser;
        submitMethod.setTag(new Object[]{cellphone, password, verificationCode});
        submitMethod.start();

        return 0;
    }

    @Override
    public int sendVerificationCode(String cellphone) {
        if (submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.verificationCode;
        submitMethod.setTag(new Object[]{cellphone});
        submitMethod.start();

        return 0;
    }

    private void onSubmitMethod() {
        // There is no try here; each handler catches its own exceptions and reports code 1.
        if (methodId == NDataService.MethodId.verificationCode) {
            onGetVerificationCode();
        } else if (methodId == NDataService.MethodId.registerUser) {
            onRegisterUser();
        }
    }

    private void onRegisterUser() {
        try {
            Object[] tag = (Object[]) submitMethod.getTag();
            // The tag order is cellphone, password, verificationCode, as packed by registerUser.
            BaseResponse response = NApplication.getInstance().getViewData().createDataService().registerUser(tag[0].toString(), tag[1].toString(), tag[2].toString());
            if (response == null) {
                log.errorMessage("onRegisterUser->response is null");
                OnRequestData(NDataService.MethodId.registerUser.value(), null, 1, "android app error");
                return;
            }
            // Whatever code the server returns, including 0, is passed through with its message.
            OnRequestData(NDataService.MethodId.registerUser.value(), null, response.getCode(), response.getMessage());
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.registerUser.value(), null, 1, "android app error");
        }
    }

    private void onGetVerificationCode() {
        try {
            Object[] tag = (Object[]) submitMethod.getTag();
            // The code is requested for the register scene.
            BaseResponse response = NApplication.getInstance().getViewData().createDataService().getVerificationCode(tag[0].toString(), VerificationCodeRequestBodyV10.SceneDefine.register);
            if (response == null) {
                log.errorMessage("onGetVerificationCode->response is null");
                OnRequestData(NDataService.MethodId.verificationCode.value(), null, 1, "android app error");
                return;
            }
            OnRequestData(NDataService.MethodId.verificationCode.value(), null, response.getCode(), response.getMessage());
        } catch (Exception ex) {
            log.error(ex);
            OnRequestData(NDataService.MethodId.verificationCode.value(), null, 1, "android app error");
        }
    }
}
