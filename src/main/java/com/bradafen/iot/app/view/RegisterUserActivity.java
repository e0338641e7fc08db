/*
 * Drives the user registration screen: it validates the phone number, SMS code and password, asks
 * the view model to send a code, register the user or download one of two clause documents, and
 * reacts to the results. View-model callbacks become Message objects sent to the activity handler,
 * and handleMessage makes all the view changes. Requesting a code starts a background countdown on
 * smsWaitSecond that keeps the code button disabled, and a failed code request zeroes that counter
 * to end the wait early. Registration is possible only while the agreement box is checked, and a
 * successful registration closes the screen after three seconds.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.app.viewModel.RegisterUserModel;
import com.bradafen.iot.app.viewModel.RegisterUserModelImpl;
import com.bradafen.iot.otdrlibrary.view.NPDFViewerActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.controls.NEditTextUtil;
import com.norlevan.android.utils.controls.NLoadButton;
import com.norlevan.android.utils.controls.sms.VerifyCodeView;

import java.io.File;

import nl.beldelix.DataValidate;
import nl.beldelix.StringUtil;

/**
 * @file com.bradafen.iot.app
 * @brief User register
 **********************************************************************************************************************/
public class RegisterUserActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {
    /**
     * Every send, register and download request goes through this view model, and the results come
     * back through this class's three listener methods.
     */
    private RegisterUserModel viewModel;

    private NPath                    nPath;
    private EditText editTextPhone;
    private VerifyCodeView verifyCodeViewPhone;
    private NPasswordEditText editTextUserPassword;
    private CheckBox checkBoxAgree;
    private TextView textViewGetPhoneCode;
    private TextView textViewClause1;
    private TextView textViewClause2;
    private NLoadButton buttonRegister;

    /**
     * Seconds left before another SMS code may be requested. The UI thread writes it and the
     * countdown thread decrements it, so it is volatile and both writers hold the activity's
     * monitor.
     */
    private volatile int smsWaitSecond;
    /**
     * Clause index reported by the last download, parsed from the callback's url argument.
     */
    private int clauseIndex;
    /**
     * Document from the last clause download. When it is null, handleMessage reports a download
     * failure.
     */
    private File clauseFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        verifyCodeViewPhone = (VerifyCodeView)findViewById(R.id.verifyCodeViewPhone);
        editTextUserPassword = (NPasswordEditText) findViewById(R.id.editTextUserPassword);
        checkBoxAgree = (CheckBox)findViewById(R.id.checkBoxAgree);
        textViewGetPhoneCode = (TextView)findViewById(R.id.textViewGetPhoneCode);
        textViewClause1 = (TextView)findViewById(R.id.textViewClause1);
        textViewClause2 = (TextView)findViewById(R.id.textViewClause2);
        buttonRegister = (NLoadButton)findViewById(R.id.buttonRegister);

        checkBoxAgree.setOnClickListener(this);
        textViewGetPhoneCode.setOnClickListener(this);
        textViewClause1.setOnClickListener(this);
        textViewClause2.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);

        SpinKitView spinKitView = (SpinKitView)findViewById(R.id.spin_kit);
        loading = new NLoading(spinKitView);
        loading.close();

        nPath = new NPath(this);

        // The view model gets this activity as its listener and the NPath helper before any
        // request can be made.
        viewModel = new RegisterUserModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, nPath);

        // This set is requested once at start-up with the flag true, and showClause checks it
        // again with false before each download.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE};

        getPermissions(permissions, true);

        // Matches the register button to the checkbox's starting state, because the click listener
        // only handles later changes.
        onAgreeClause();
    }

    //*** override methods ***//
    @Override
    public boolean handleMessage(Message msg) {
        // msg.what holds the NMessageDefine value set by OnRequestData or OnDownloadFileFinish.
        NMessageDefine m = NMessageDefine.valueOf(msg.what);
        switch (m) {
            case result:
                // Closes the spinner that showClause opened. If the file is present, it is opened
                // in NPDFViewerActivity through a Uri that NPath builds.
                loading.close();
                if(clauseFile==null){
                    toast.showLong(getString(R.string.message_text_download_fail));
                }else{
                    Intent intent = new Intent(this, NPDFViewerActivity.class);
                    Uri fileUri = NPath.getUriFromFile(this, clauseFile);
                    intent.setData(fileUri);
                    startActivity(intent);

                }
                break;
            // Only a failure resets the countdown counter; a success keeps the wait running.
            case getVerificationSuccess:
                toast.showLong(getString(R.string.message_text_api_phone_sms_ok));
                break;
            case getVerificationFail:
                synchronized (this) {
                    // This takes the same lock as decrementSmsWaitSecond. The countdown's next
                    // decrement then returns -1, its loop ends, and the finally block restores the
                    // button.
                    smsWaitSecond = 0;
                }
                break;
            case registerUserSuccess:
                // After a success the code button stays hidden and the activity finishes 3000 ms
                // later.
                textViewGetPhoneCode.setVisibility(View.GONE);
                buttonRegister.loadFinish();
                toast.showLong(getString(R.string.message_text_register_user_ok));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;
            case registerUserFail:
                // Undoes the load() started in onRegister after a failed registration.
                buttonRegister.cancel();
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.buttonRegister:
                onRegister();
                break;
            case R.id.checkBoxAgree:
                onAgreeClause();
                break;
            case R.id.textViewGetPhoneCode:
                onGetPhoneCode();
                break;
            case R.id.textViewClause1:
                onOpenClause1();
                break;
            case R.id.textViewClause2:
                onOpenClause2();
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
        // A zero Code means success. Any other value is logged before the message is chosen.
        if(Code!=0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", Code, Message);
        }
        Message msg = null;
        // Only code and registration results produce a message, and any other methodId is ignored.
        if(methodId == NDataService.MethodId.verificationCode.value()) {
            if (Code == 0) {
                // send sms Ok
                msg = new Message();
                msg.what = NMessageDefine.getVerificationSuccess.value();
            } else {
                //send message fail
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.verificationCode, Code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.getVerificationFail.value();
            }
        }else if(methodId == NDataService.MethodId.registerUser.value()) {
            if (Code == 0) {
                // user register ok
                msg = new Message();
                msg.what = NMessageDefine.registerUserSuccess.value();
            } else {
                //register fail
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.registerUser, Code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.registerUserFail.value();
            }
        }

        if(msg!=null){
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnDownloadFileFinish(int methodId, Object url, Object outFile) {
        Message msg = null;
        // url carries the clause index as text, so a non-numeric value makes parseInt throw before
        // any message is sent.
        if (methodId == NDataService.MethodId.downloadClause.value()) {
            // callback by get
            clauseIndex = Integer.parseInt(url.toString());
            // Set before the message is sent so handleMessage sees the new file. It is null if
            // outFile was null.
            clauseFile = (File) outFile;

            msg = new Message();
            msg.what = NMessageDefine.result.value();
        }

        if(msg!=null){
            handler.sendMessage(msg);
        }
    }

    private void onGetPhoneCode(){
        // No code is requested while a registration is in progress.
        if (buttonRegister.isLoad()) {
            return;
        }
        String phone = editTextPhone.getText().toString();
        DataValidate dataValidate = new DataValidate();

        if(StringUtil.isNullOrEmpty(phone)){
            toast.showLong(getString(R.string.message_text_phone_null));
            return;
        }else if(!dataValidate.IsPhone(phone)){
            toast.showLong(getString(R.string.message_text_valid_phone_fail));
            return;
        }

        // A non-zero return means the view model did not start the request.
        if(viewModel.sendVerificationCode(phone)!=0){
            toast.showLong(getString(R.string.message_text_thread_lock));
            return;
        }

        verifyCodeViewPhone.clearVcText();
        textViewGetPhoneCode.setEnabled(false);
        NEditTextUtil.clearKeyboard(this, false);

        // wait second change
        smsWaitSecond = 60;
        // Shows 60 at once, and the loop below shows 59 after the first second.
        textViewGetPhoneCode.setText(String.format("%d", smsWaitSecond));
        new NAsynchronous(new NAsynchronous.NMethod() {
            @Override
            public void asynchronousAction(Object parameter, Handler handler) {
                try {
                    // Tracing from 60: the decrements to 59 down to 1 are each followed by a
                    // one-second sleep and a redraw, and the decrement to 0 ends the loop, so the
                    // button returns about 59 seconds after the click. After a reset to 0 the next
                    // decrement returns -1 and the loop stops early.
                    while (decrementSmsWaitSecond() > 0) {
                        Thread.sleep(1000);
                        // Posted at the front of the queue so the number updates ahead of other
                        // pending messages. The Runnable reads smsWaitSecond when it runs.
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                textViewGetPhoneCode.setText(String.format("%d", smsWaitSecond));
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    log.error(e);
                }finally {
                    // Restores the label and re-enables the button whether the loop ended normally
                    // or was interrupted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            textViewGetPhoneCode.setText(getString(R.string.main_my_phone_get_code));
                            textViewGetPhoneCode.setEnabled(true);
                        }
                    });
                }
            }
        }, handler).start();
    }

    /**
     * Synchronized because volatile alone does not make the read, decrement and write atomic
     * against the reset in handleMessage.
     */
    private synchronized int decrementSmsWaitSecond(){
        return --smsWaitSecond;
    }

    /**
     * The register button is enabled exactly while the agreement box is checked.
     */
    private void onAgreeClause(){
        if(checkBoxAgree.isChecked()){
            buttonRegister.setEnabled(true);
            buttonRegister.update();
        }else{
            buttonRegister.setEnabled(false);
            buttonRegister.update();
        }
    }

    private void onOpenClause1(){
        showClause(0);
    }

    private void onOpenClause2(){
        showClause(1);
    }

    /**
     * The visible spinner marks a pending download, and further clause clicks are ignored until
     * handleMessage closes it.
     */
    private void showClause(int index){
        if(loading.isShow()){
            return;
        }

        // A non-zero result from the permission check stops the download.
        if(getPermissions(permissions, false)!=0){
            toast.showLong(getString(R.string.message_text_get_permission_fail));
            return;
        }

        // Cleared so that a file from an earlier clause is not reused. The download callback
        // assigns the new one.
        clauseFile = null;

        // Index 0 or 1 comes from the two clause links. A non-zero return means the download did
        // not start, so no spinner is shown.
        if(viewModel.getClauseFile(index)!=0){
            toast.showLong(getString(R.string.message_text_download_fail));
            return;
        }

        loading.show();
    }

    private void onRegister(){
        if (buttonRegister.isLoad()) {
            return;
        }
        String phone = editTextPhone.getText().toString();
        String imageCode = verifyCodeViewPhone.getVcText();
        String password = editTextUserPassword.getText().toString();
        DataValidate dataValidate = new DataValidate();

        // Checks follow the field order and stop at the first failure, moving focus to that field.
        // The code needs at least 4 characters and the password must pass IsPassWord.
        if(StringUtil.isNullOrEmpty(phone)){
            toast.showLong(getString(R.string.message_text_phone_null));
            editTextPhone.requestFocus();
            return;
        }else if(!dataValidate.IsPhone(phone)){
            toast.showLong(getString(R.string.message_text_valid_phone_fail));
            editTextPhone.requestFocus();
            return;
        }else if(StringUtil.isNullOrEmpty(imageCode) || imageCode.length() < 4){
            toast.showLong(getString(R.string.message_text_code_null));
            verifyCodeViewPhone.requestFocus();
            return;
        }else if(StringUtil.isNullOrEmpty(password)){
            toast.showLong(getString(R.string.message_text_password_null));
            editTextUserPassword.setFocus();
            return;
        }else if(!dataValidate.IsPassWord(password)){
            toast.showLong(getString(R.string.message_text_password_format_error));
            editTextUserPassword.setFocus();
            return;
        }

        // start register user
        if(viewModel.registerUser(phone, imageCode, password)!=0){
            toast.showLong(getString(R.string.message_text_thread_lock));
            return;
        }

        // The keyboard is hidden and the button enters loading only after the request starts,
        // which the isLoad() guards and the registerUserFail case depend on.
        NEditTextUtil.clearKeyboard(this, true);
        buttonRegister.load();
    }
}
