/*
 * Changes the user's password: onSubmit validates the old, new and repeated passwords, asks the
 * view model to make the change and shows the submit button as loading. The result arrives in
 * OnRequestData, which records the response code and sends a success or fail message to the
 * activity handler, and handleMessage then updates the button. A success closes the screen after
 * three seconds. A failure cancels loading, and if the response code is 99 it also closes the
 * screen.
 */
package com.bradafen.iot.app.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.app.viewModel.UserChangePasswordModel;
import com.bradafen.iot.app.viewModel.UserChangePasswordModelImpl;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.controls.NEditTextUtil;
import com.norlevan.android.utils.controls.NLoadButton;

import nl.beldelix.DataValidate;
import nl.beldelix.StringUtil;

/**
 * @file com.bradafen.iot.app.view
 * @brief User change password
 **********************************************************************************************************************/
public class UserChangePasswordActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {

    private UserChangePasswordModel viewModel;

    private NPath nPath;
    private NPasswordEditText editTextPasswordOld;
    private NPasswordEditText editTextPasswordNew;
    private NPasswordEditText editTextPasswordAgree;
    private NLoadButton buttonSubmit;

    /**
     * Code of the latest request result. OnRequestData writes it before sending any message, so
     * the posted error Runnable and handleMessage both read it.
     */
    private int responseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);

        editTextPasswordOld = (NPasswordEditText) findViewById(R.id.editTextPasswordOld);
        editTextPasswordNew = (NPasswordEditText) findViewById(R.id.editTextPasswordNew);
        editTextPasswordAgree = (NPasswordEditText) findViewById(R.id.editTextPasswordAgree);
        buttonSubmit = (NLoadButton)findViewById(R.id.buttonSubmit);

        buttonSubmit.setOnClickListener(this);

        SpinKitView spinKitView = (SpinKitView)findViewById(R.id.spin_kit);
        loading = new NLoading(spinKitView);
        loading.close();

        nPath = new NPath(this);

        // The view model gets this activity as its listener and the NPath helper before any submit
        // can happen.
        viewModel = new UserChangePasswordModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, nPath);
    }

    @Override
    public boolean handleMessage(Message msg) {
        NMessageDefine m = NMessageDefine.valueOf(msg.what);
        switch (m) {
            case success:
                // Success ends loading and finishes the activity 3000 ms later.
                buttonSubmit.loadFinish();
                toast.showLong(getString(R.string.message_text_user_change_password_ok));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;
            case fail:
                buttonSubmit.cancel();
                // Besides cancelling loading, response code 99 also ends the activity.
                if (responseCode == 99) {
                    finish();
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.buttonSubmit:
                onSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChangeFragmentData(int fragmentId, int operation, int state, Object extended, boolean requestFocus) {
        // none
    }

    @Override
    public void OnRequestData(int methodId, Object parameter, final int Code, final String Message) {
        if(Code!=0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", Code, Message);
        }

        // Stored for every callback, before the methodId is checked.
        responseCode = Code;
        Message msg = null;
        // Only userChangePassword results produce a message, and other methods only update
        // responseCode.
        if(methodId == NDataService.MethodId.userChangePassword.value()) {
            if (Code == 0) {
                // change password ok
                msg = new Message();
                msg.what = NMessageDefine.success.value();
            } else {
                //change password fail
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.userChangePassword, responseCode);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.fail.value();
            }
        }

        if(msg!=null){
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnDownloadFileFinish(int methodId, Object url, Object outFile) {
        // none
    }

    private void onSubmit(){
        // A submit is ignored while the previous one is still loading.
        if (buttonSubmit.isLoad()) {
            return;
        }
        String passwordOld = editTextPasswordOld.getText().toString();
        String passwordNew = editTextPasswordNew.getText().toString();
        String passwordAgree = editTextPasswordAgree.getText().toString();
        DataValidate dataValidate = new DataValidate();

        // Checks stop at the first problem and focus that field. The old password only has to be
        // non-empty, the new one must pass IsPassWord, and the repeat must equal it exactly.
        if(StringUtil.isNullOrEmpty(passwordOld)){
            toast.showLong(getString(R.string.message_text_password_null));
            editTextPasswordOld.setFocus();
            return;
        }else if(StringUtil.isNullOrEmpty(passwordNew)){
            toast.showLong(getString(R.string.message_text_password_new_null));
            editTextPasswordNew.setFocus();
            return;
        }else if(!dataValidate.IsPassWord(passwordNew)){
            toast.showLong(getString(R.string.message_text_password_format_error));
            editTextPasswordNew.setFocus();
            return;
        }else if(StringUtil.isNullOrEmpty(passwordAgree)){
            toast.showLong(getString(R.string.message_text_password_agree_null));
            editTextPasswordAgree.setFocus();
            return;
        }else if(!passwordNew.equals(passwordAgree)){
            toast.showLong(getString(R.string.message_text_password_agree_fail));
            editTextPasswordAgree.setFocus();
            return;
        }

        // start change password
        if(viewModel.userChangePassword(passwordOld, passwordNew)!= 0){
            // A non-zero return means the request did not start, so the button is not put into
            // loading.
            toast.showLong(getString(R.string.message_text_thread_lock));
            return;
        }

        // Loading starts only after the request is accepted, so the fail case in handleMessage
        // always has a load to cancel.
        NEditTextUtil.clearKeyboard(this, true);
        buttonSubmit.load();
    }
}
