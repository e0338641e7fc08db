/*
 * Resets a forgotten password in two steps on one screen: the phone number is checked and an SMS
 * code is requested through the view model, then the code and two matching passwords are checked
 * and the reset request is sent. The view model reports each result to OnRequestData, which turns
 * it into a Message for the handler so that handleMessage updates the views. A background
 * countdown started with each code request and the failure branch of handleMessage both change
 * smsWaitSecond under the activity's monitor. onCreate must wire the listeners and register the
 * NPath before either request is made.
 */
package com.bradafen.iot.app.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.ForgottenPasswordModel;
import com.bradafen.iot.app.viewModel.ForgottenPasswordModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.controls.NEditTextUtil;
import com.norlevan.android.utils.controls.NLoadButton;
import com.norlevan.android.utils.controls.sms.VerifyCodeView;

import nl.beldelix.DataValidate;
import nl.beldelix.StringUtil;

/**
 * Implements the three listener interfaces so that onCreate can register this same instance on the
 * view model for every callback.
 */
public class ForgottenPasswordActivity extends NActivity implements
        OnChangeFragmentDataListener, OnRequestDataListener,
        OnDownloadFileListener
{
    private NPath nPath;
    /**
     * Seconds left before another code may be requested. It is volatile so the UI runnable reads
     * the latest value, and writes from both threads go through the activity's monitor.
     */
    private volatile int smsWaitSecond;

    private EditText editTextPhone;
    private VerifyCodeView verifyCodeViewPhone;
    private NPasswordEditText editTextUserPassword;
    private NPasswordEditText editTextUserAgreePassword;

    private NLoadButton buttonChange;
    private TextView textViewGetPhoneCode;

    private ForgottenPasswordModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);
        this.editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        this.verifyCodeViewPhone = (VerifyCodeView) findViewById(R.id.verifyCodeViewPhone);

        this.editTextUserPassword = (NPasswordEditText) findViewById(R.id.editTextUserPassword);
        this.textViewGetPhoneCode = (TextView) findViewById(R.id.textViewGetPhoneCode);
        this.editTextUserAgreePassword = (NPasswordEditText) findViewById(R.id.editTextUserAgreePassword);

        this.buttonChange = (NLoadButton) findViewById(R.id.buttonChange);

        this.textViewGetPhoneCode.setOnClickListener(this);

        this.buttonChange.setOnClickListener(this);

        SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The inherited loading indicator is built here and closed at once, so the spinner stays
        // hidden until something opens it.
        this.loading = new NLoading(spinKitView);
        this.loading.close();

        nPath = new NPath(this);

        // The casts require the implementation to extend NBaseViewModeImpl, because the listener
        // setters and registerObject are called on that class rather than on
        // ForgottenPasswordModel.
        this.viewModel = new ForgottenPasswordModelImpl();
        ((NBaseViewModeImpl) this.viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) this.viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) this.viewModel).setOnDownloadFileListener(this);

        ((NBaseViewModeImpl) this.viewModel).registerObject(RegisterObjectDefine.NPath, this.nPath);

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        NMessageDefine nMessageDefine = NMessageDefine.valueOf(msg.what);

        switch (nMessageDefine)
        {
            // Only a failure resets the counter to 0, which stops a running countdown at its
            // next check.
            case getVerificationSuccess:

                this.toast.showLong(getString(R.string.message_text_api_phone_sms_ok));
                break;
            case getVerificationFail:
                synchronized (this)
                {
                    // With the counter at, say, 42, this reset makes the next decrement return -1.
                    // The loop then exits, and its finally block restores the link text and
                    // enables the link.
                    this.smsWaitSecond = 0;
                }
                break;
            case forgottenPasswordSuccess:

                // Hiding the link stops new code requests during the three seconds before the
                // screen closes.
                this.textViewGetPhoneCode.setVisibility(View.GONE);
                this.buttonChange.loadFinish();
                this.toast.showLong(getString(R.string.message_text_forgotten_password_ok));
                // The screen finishes 3000 ms later, and the success toast stays up in the
                // meantime.
                this.handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ForgottenPasswordActivity.this.finish();
                    }
                }, 3 * 1000);
                break;
            case forgottenPasswordFail:
                // cancel ends the button's loading state. Otherwise isLoad would keep blocking
                // both click handlers and the user could not retry.
                this.buttonChange.cancel();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.textViewGetPhoneCode:
                this.onGetPhoneCode();
                break;
            case R.id.buttonChange:
                this.onForgottenPassword();
                break;
        }
    }

    @Override
    public void OnRequestData(int method, Object response, final int code,
                              String message)
    {
        // A code of 0 means success, and every other code is logged before it is mapped to a
        // message.
        if (code != 0)
            this.log.errorMessage("OnRequestData->code=%d,message=%s", code, message);

        Message msg = null;

        // Method ids other than the two handled here leave msg null, so nothing reaches the
        // handler.
        if (method == NDataService.MethodId.verificationCode.value())
        {
            if (code == 0)
            {
                msg = new Message();
                msg.what = NMessageDefine.getVerificationSuccess.value();
            } else
            {
                // The error text is shown through its own posted runnable, while the fail message
                // that follows only resets state.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.verificationCode, code);
                    }
                });

                msg = new Message();
                msg.what = NMessageDefine.getVerificationFail.value();
            }
        } else if (method == NDataService.MethodId.forgottenPassword.value())
        {
            if (code == 0)
            {
                msg = new Message();
                msg.what = NMessageDefine.forgottenPasswordSuccess.value();

            } else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.forgottenPassword, code);
                    }
                });

                msg = new Message();
                msg.what = NMessageDefine.forgottenPasswordFail.value();
            }
        }

        if (msg != null)
            handler.sendMessage(msg);
    }

    @Override
    public void OnDownloadFileFinish(int methodId, Object other1, Object error)
    {
        if (methodId == NDataService.MethodId.downloadClause.value())
        {
        }
    }

    private void onGetPhoneCode()
    {
        // A code request is ignored while a password change is loading.
        if (this.buttonChange.isLoad())
            return;

        String phoneString = this.editTextPhone.getText().toString();
        DataValidate dataValidate = new DataValidate();

        if (StringUtil.isNullOrEmpty(phoneString))
        {
            this.toast.showLong(getString(R.string.message_text_phone_null));
            return;
        }
        if (dataValidate.IsPhone(phoneString) == false)
        {
            this.toast.showLong(getString(R.string.message_text_valid_phone_fail));
            return;
        }

        // A nonzero status means the view model did not start the request, so the thread-lock
        // message is shown and no countdown begins.
        int status = this.viewModel.sendVerificationCode(phoneString);
        if (status != 0)
        {
            this.toast.showLong(getString(R.string.message_text_thread_lock));
            return;
        }

        // Clears any digits left from an earlier code before the new SMS arrives.
        this.verifyCodeViewPhone.clearVcText();

        this.textViewGetPhoneCode.setEnabled(false);
        NEditTextUtil.clearKeyboard(this, false);

        // The 60 is shown at once. The loop decrements before it sleeps, so the label then reads
        // 59, 58 and so on down to 1, one per second. The decrement to 0 ends the loop after about
        // 59 seconds.
        this.smsWaitSecond = 60;
        this.textViewGetPhoneCode.setText(String.format("%d", this.smsWaitSecond));

        new NAsynchronous(new NAsynchronous.NMethod()
        {
            @Override
            public void asynchronousAction(Object arg, Handler handler)
            {
                try
                {

                    // The decrement goes through the synchronized method, so it cannot interleave
                    // with the reset to 0 in handleMessage.
                    while (ForgottenPasswordActivity.this.decrementSmsWaitSecond() > 0)
                    {
                        Thread.sleep(1000);
                        // The runnable reads smsWaitSecond when it runs, not when it is posted.
                        // Posting it at the front of the queue puts the label update ahead of
                        // other pending work.
                        handler.postAtFrontOfQueue(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ForgottenPasswordActivity.this.textViewGetPhoneCode.setText(String.format("%d",
                                        ForgottenPasswordActivity.this.smsWaitSecond));
                            }
                        });
                    }
                } catch (InterruptedException ex)
                {
                    // An interrupt only ends the countdown early, and the finally block still
                    // restores the link.
                    ForgottenPasswordActivity.this.log.error(ex);
                } finally
                {
                    // The finally block runs on every exit, whether the count ran out, was reset
                    // to 0 or was interrupted, so the link is always re-enabled.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ForgottenPasswordActivity.this.textViewGetPhoneCode.setText(getString(R.string.main_my_phone_get_code));
                            ForgottenPasswordActivity.this.textViewGetPhoneCode.setEnabled(true);
                        }
                    });
                }
            }
        }, this.handler).start();


    }

    /**
     * Pre-decrement returns the new value, so a counter at 1 yields 0 and stops the loop.
     */
    private synchronized int decrementSmsWaitSecond()
    {
        return --this.smsWaitSecond;
    }

    private void onForgottenPassword()
    {
        // A second tap while the first request is loading is ignored, so only one reset request is
        // in flight.
        if (this.buttonChange.isLoad())
            return;

        String phoneString = this.editTextPhone.getText().toString();
        String vcText = this.verifyCodeViewPhone.getVcText();

        String newPasswordString = this.editTextUserPassword.getText()
                .toString();
        String newPasswordSureString = this.editTextUserAgreePassword
                .getText().toString();

        DataValidate dataValidate = new DataValidate();
        if (StringUtil.isNullOrEmpty(phoneString))
        {
            this.toast.showLong(getString(R.string.message_text_phone_null));
            this.editTextPhone.requestFocus();
            return;
        }
        if (dataValidate.IsPhone(phoneString) == false)
        {
            this.toast.showLong(getString(R.string.message_text_valid_phone_fail));
            this.editTextPhone.requestFocus();
            return;
        }
        // The code must have at least 4 characters. Shorter input is treated the same as empty
        // input.
        if (StringUtil.isNullOrEmpty(vcText) || vcText.length() < 4)
        {
            this.toast.showLong(getString(R.string.message_text_code_null));
            this.verifyCodeViewPhone.requestFocus();
            return;
        }

        if (StringUtil.isNullOrEmpty(newPasswordString))
        {
            this.toast.showLong(getString(R.string.message_text_password_null));
            this.editTextUserPassword.setFocus();
            return;
        }
        // The password format rule lives in DataValidate.IsPassWord, and only the first password
        // is checked against it. The confirmation only has to match it exactly.
        if (dataValidate.IsPassWord(newPasswordString) == false)
        {
            this.toast.showLong(getString(R.string.message_text_password_format_error));
            this.editTextUserPassword.setFocus();
            return;
        }

        if (StringUtil.isNullOrEmpty(newPasswordSureString))
        {
            this.toast.showLong(getString(R.string.message_text_password_agree_null));
            this.editTextUserPassword.setFocus();
            return;
        }
        // The comparison is exact and case-sensitive.
        if (!newPasswordString.equals(newPasswordSureString))
        {
            this.toast.showLong(getString(R.string.message_text_password_agree_fail));
            this.editTextUserPassword.setFocus();
            return;
        }

        // The phone number is read again here, so it may differ from the number that received the
        // code.
        int status = this.viewModel.forgottenPassword(phoneString, vcText, newPasswordString);
        if (status != 0)
        {
            this.toast.showLong(getString(R.string.message_text_thread_lock));
            return;
        }

        NEditTextUtil.clearKeyboard(this, true);
        // load puts the button into its loading state, which blocks both click handlers until
        // handleMessage calls loadFinish or cancel.
        this.buttonChange.load();
    }

    /**
     * The listener interface requires this method, and this screen does nothing with fragment data
     * changes.
     */
    @Override
    public void OnChangeFragmentData(int fragmentID, int arg1, int arg2,
                                     Object other, boolean isSave)
    {
    }
}
