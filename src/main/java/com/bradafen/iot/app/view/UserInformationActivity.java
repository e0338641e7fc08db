/*
 * Lets the user edit a cached profile (nickname, name, email, address, sex, birthday) and submit
 * it through a view model. onCreate binds the views, registers this activity as the view model's
 * listener and hands it an NPath. initView then fills the form from the application's cached user
 * info, and finishes at once if none is cached. onButtonSave validates the input into fields,
 * passes them to viewModel.setUserInformation and shows a loading indicator. The OnRequestData
 * callback posts a success or fail message to the handler; on success handleMessage copies the
 * fields into the cached user info and finishes with result 0, and on fail it only hides the
 * loading indicator.
 */
package com.bradafen.iot.app.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.app.viewModel.UserInformationModel;
import com.bradafen.iot.app.viewModel.UserInformationModelImpl;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Calendar;
import java.util.Date;

import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.beldelix.DataValidate;
import nl.beldelix.DateTime;
import nl.beldelix.StringUtil;

public class UserInformationActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {
    private UserInformationModel viewModel;                                             //view data module
    private ImageView imageViewButtonCancel;
    private ImageView imageViewButtonOk;
    private TextView textViewBirthday;
    private EditText editTextNickName;
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextAddress;
    private RadioGroup radioGroupSex;
    private RadioButton radioButtonSex0;
    private RadioButton radioButtonSex1;
    /**
     * Cached profile taken from the application's view data in initView. saveAndFinish mutates
     * this same object and stores it back, so the cache changes only after the server reports
     * success.
     */
    private UserInformationResponseBodyV10 userInfo;
    private NPath nPath;
    /**
     * Kept in a field because the Runnable posted in OnRequestData reads it later, when the
     * handler runs it.
     */
    private int responseCode;
    /**
     * These values are captured by onButtonSave and written into userInfo only in saveAndFinish,
     * after a success message arrives.
     */
    private String nickName;
    private String name;
    private byte sex;
    private String email;
    private String address;
    /**
     * Seeded from the cached profile in initView and replaced by the date picker, so saving
     * without picking a date keeps the existing birthday, which may be null.
     */
    private Date birthday;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        imageViewButtonCancel = (ImageView) findViewById(R.id.imageViewButtonCancel);
        imageViewButtonOk = (ImageView) findViewById(R.id.imageViewButtonOk);
        textViewBirthday = (TextView) findViewById(R.id.textViewBirthday);
        editTextNickName = (EditText) findViewById(R.id.editTextNickName);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextAddress = (EditText) findViewById(R.id.editTextAddress);
        radioGroupSex = (RadioGroup) findViewById(R.id.radioGroupSex);
        radioButtonSex0 = (RadioButton) findViewById(R.id.radioGroupSex0);
        radioButtonSex1 = (RadioButton) findViewById(R.id.radioGroupSex1);
        imageViewButtonCancel.setOnClickListener(this);
        imageViewButtonOk.setOnClickListener(this);
        textViewBirthday.setOnClickListener(this);
        SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The loading indicator starts closed; onButtonSave uses its isShow() state to tell
        // whether a save is already pending.
        loading = new NLoading(spinKitView);
        loading.close();

        nPath = new NPath(this);
        // Setting this activity as the listeners is what routes request results into OnRequestData
        // below.
        viewModel = new UserInformationModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, nPath);
        initView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what comes only from the success or fail values set in OnRequestData; any other
        // message falls through the switch untouched.
        NMessageDefine m = NMessageDefine.valueOf(msg.what);
        switch (m) {
            case success:
                loading.close();
                // The success branch is the only path that commits the edited values to the cache.
                saveAndFinish();
                break;
            case fail:
                loading.close();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.imageViewButtonCancel) {
            back();
        } else if (id == R.id.imageViewButtonOk) {
            onButtonSave();
        } else if (id == R.id.textViewBirthday) {
            onShowBirthdaySelect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so it yields the same result code 1 as the cancel
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnChangeFragmentData(int fragmentId, int requestCode, int responseCode, Object data, boolean result) {

    }

    @Override
    public void OnRequestData(int methodId, Object data, int code, String message) {
        //当operationCode 不为0 时，发生异常
        if (code != 0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", code, message);
        }
        this.responseCode = code;
        Message msg = null;
        // Only results for userSetInformation produce a message; for any other methodId msg stays
        // null and nothing is sent.
        if (methodId == NDataService.MethodId.userSetInformation.value()) {
            //usersetinformation
            if (responseCode != 0) {
                // The error toast is posted through the handler so it is shown from the handler's
                // thread rather than from the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(getApplicationContext(), toast, NDataService.MethodId.userSetInformation, responseCode);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.fail.value();
            } else {
                msg = new Message();
                msg.what = NMessageDefine.success.value();
            }
        }

        if (msg != null) {
            handler.sendMessage(msg);
        }
    }


    private void back() {
        // Result code 1 tells the caller that nothing was saved; saveAndFinish uses 0 instead.
        setResult(1, new Intent());
        finish();
    }

    @Override
    public void OnDownloadFileFinish(int id, Object sender, Object result) {

    }


    /**
     * Runs only after a success message. If any setter or the cache update throws, the error is
     * logged and the activity stays open without a result.
     */
    private void saveAndFinish() {
        try {
            userInfo.setNickName(nickName);
            userInfo.setName(name);
            userInfo.setSex(sex);
            userInfo.setBirthday( birthday);
            userInfo.setAddress(address);
            userInfo.setEmail(email);
            NApplication.getInstance().getViewData().setUserInfo(userInfo);
            setResult(0, new Intent());
            this.finish();
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    private void initView() {
        this.userInfo = NApplication.getInstance().getViewData().getUserInfo();
        // Without a cached profile there is nothing to edit, and later steps dereference userInfo,
        // so the activity closes immediately.
        if(this.userInfo ==null){
            back();
            return;
        }
        // Empty or null values are skipped, so the field keeps whatever text the layout gave it.
        if (!StringUtil.isNullOrEmpty(this.userInfo.getNickName())) {
            editTextNickName.setText(this.userInfo.getNickName());

        }
        if (!StringUtil.isNullOrEmpty(this.userInfo.getName())) {
            editTextName.setText(this.userInfo.getName());
        }
        if (!StringUtil.isNullOrEmpty(this.userInfo.getEmail())) {
            editTextEmail.setText(this.userInfo.getEmail());
        }
        if (!StringUtil.isNullOrEmpty(this.userInfo.getAddress())) {
            editTextAddress.setText(this.userInfo.getAddress());
        }
        birthday = this.userInfo.getBirthday();
        if (this.userInfo.getBirthday() != null) {
            textViewBirthday.setText(DateTime.toString(DateTime.short_df, this.userInfo.getBirthday()));
        } else {
            textViewBirthday.setText("--");
        }
        // Sex 1 maps to radioButtonSex0 and 2 to radioButtonSex1; any other value leaves both
        // unchecked. onButtonSave applies the inverse mapping and yields 0 when neither is
        // checked.
        if (this.userInfo.getSex() == 1) {
            radioButtonSex0.setChecked(true);
        } else if (this.userInfo.getSex() == 2) {
            radioButtonSex1.setChecked(true);
        } else {
            radioButtonSex0.setChecked(false);
            radioButtonSex1.setChecked(false);
        }
    }

    private void onButtonSave(){
        // A visible loading indicator means a request is in flight, so further taps are ignored
        // until handleMessage closes it.
        if(loading.isShow()){
            return;
        }
        DataValidate dataValidate = new DataValidate();
        this.nickName = dataValidate.getString(editTextNickName.getText().toString());
        this.name = dataValidate.getString(editTextName.getText().toString());
        // Reset to 0 on each save, so clearing both buttons sends 0 rather than the previous
        // choice.
        this.sex = 0;
        if(radioButtonSex0.isChecked()){
            sex=1;
        }else if(radioButtonSex1.isChecked()){
            sex=2;
        }
        this.email = dataValidate.getString(editTextEmail.getText().toString());
        this.address = dataValidate.getString(editTextAddress.getText().toString());
        // Only nickname and name are required; email and address may be empty. The fields are
        // already assigned when validation rejects, but they are not committed until a success
        // message arrives.
        if(StringUtil.isNullOrEmpty(nickName)){
            toast.showLong(getString(R.string.message_text_user_nick_name_null));
            return;
        }
        if(StringUtil.isNullOrEmpty(name)){
            toast.showLong(getString(R.string.message_text_user_name_null));
            return;
        }
        try {
            if (viewModel.setUserInformation(userInfo.getUserId(), nickName, name, sex, birthday, address, email) == 1) {
                //当前通讯线程是否占用，1-占用
                toast.showLong(getString(R.string.message_text_thread_lock));
                return;
            }
            // Loading is shown only after the view model accepts the call, so its visible state
            // matches a pending request.
            loading.show();
        } catch (Exception ex) {
            // On an exception the loading indicator is never shown, so the user can press save
            // again.
            log.error(ex);
            toast.showLong(getString(R.string.message_text_save_fail));
        }
    }

    private void onShowBirthdaySelect() {
        Date start = userInfo.getBirthday();
        if (start == null) {
            start = new Date();
        }
        showDatePickDialog(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // The Calendar starts at the current instant and only year, month and day are
                // replaced, so the time of day stays that of the pick. The month from DatePicker
                // is 0-based like Calendar.MONTH: picking 5 March 1990 passes month 2.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                birthday = c.getTime();
                textViewBirthday.setText(DateTime.toString(DateTime.short_df, birthday));
            }
        }, start);
    }

    public void showDatePickDialog(DatePickerDialog.OnDateSetListener dataSetListener, Date date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Splits the Date into year, 0-based month and day, which is the form DatePickerDialog
            // expects. Any failure is logged and no dialog is shown.
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dataSetListener, year, month, day);
            dialog.show();
        } catch (Exception ex) {
            log.error(ex);
        }
    }
}
