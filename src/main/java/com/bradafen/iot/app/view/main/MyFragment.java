/*
 * Drives the "my" tab of the main screen: a login panel with a user-name/password mode and a
 * phone/SMS-code mode, and a user page with nickname, avatar and account actions. Clicks go
 * through onClick to small handlers that check the input and call MainViewModel. Results come back
 * through OnRequestData and OnChangeFragmentData, which turn them into Message objects sent to the
 * inherited handler. handleMessage then applies them to the views, so view changes happen on the
 * handler's thread. The current page and login mode are not kept in fields: getLoginMode and
 * getPageIndex read them back from panel visibility.
 */
package com.bradafen.iot.app.view.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.view.AboutActivity;
import com.bradafen.iot.app.view.ForgottenPasswordActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.NMessageDefine;
import com.bradafen.iot.app.view.RegisterUserActivity;
import com.bradafen.iot.app.view.UserChangePasswordActivity;
import com.bradafen.iot.app.view.UserInformationActivity;
import com.bradafen.iot.app.view.UserLogoActivity;
import com.bradafen.iot.app.viewModel.MainViewModel;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.controls.NPasswordEditText;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.OnFileDownListener;
import com.norlevan.android.utils.controls.NEditTextUtil;
import com.norlevan.android.utils.controls.NLoadButton;
import com.norlevan.android.utils.controls.NMessageBox;
import com.norlevan.android.utils.controls.sms.VerifyCodeView;

import java.io.File;

import nl.dorravio.protocol.android.v10.SessionResponseBodyV10;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;
import nl.beldelix.DataValidate;
import nl.beldelix.StringUtil;

/**
 * 我的页面。
 */
public class MyFragment extends NFragment implements OnChangeFragmentDataListener,
        OnRequestDataListener {

    //参数。
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * 视图对象。
     */
    private View mainView;
    /**
     * 主界面视图数据。
     */
    private MainViewModel viewModel;

    /**
     * 登录页面面板。
     */
    private RelativeLayout layoutLogin;
    /**
     * 用户账户登录模式面板。
     */
    private RelativeLayout layoutUserNameMode;
    /**
     * 手机短信登录模式面板。
     */
    private RelativeLayout layoutPhoneMode;
    /**
     * 用户账户登录模式按钮。
     */
    private TextView textViewUserLoginMode;
    /**
     * 手机短信登录模式按钮。
     */
    private TextView textViewPhoneLoginMode;
    /**
     * 忘记密码。
     */
    private TextView textViewForgottenPassword;
    /**
     * 获取手机验证码。
     */
    private TextView textViewGetPhoneCode;
    /**
     * 手机用户注册。
     */
    private TextView textViewPhoneRegister;
    /**
     * 用户账户名（用户名、手机、邮箱）。
     */
    private EditText editTextUserName;
    /**
     * 手机号码。
     */
    private EditText editTextPhone;
    /**
     * 手机号码验证信息。
     */
    private VerifyCodeView verifyCodeViewPhone;
    /**
     * 用户登录密码。
     */
    private NPasswordEditText editTextPasswordUserName;
    /**
     * 登录按钮
     */
    private NLoadButton buttonUserNameLogin;
    /**
     * 登录按钮
     */
    private NLoadButton buttonPhoneLogin;

    /**
     * 用户信息页面面板。
     */
    private RelativeLayout layoutUserPage;
    /**
     * 用户头像。
     */
    private ImageView imageViewUserLogo;
    /**
     * 用户昵称。
     */
    private TextView textViewUserNickname;
    /**
     * 返回按钮。
     */
    private ImageView imageViewLoginBack;

    /**
     * 注销用户按钮面板。
     */
    private LinearLayout layoutButtonLogout;

    /**
     * 检查更新按钮按钮面板。
     */
    private LinearLayout layoutButtonCheckUpdate;
    /**
     * 关于按钮面板。
     */
    private LinearLayout layoutButtonAbout;
    /**
     * 合作伙伴按钮面板。
     */
    private LinearLayout layoutButtonCooperationPartners;
    /**
     * 帮助按钮。
     */
    private LinearLayout layoutButtonHelp;
    /**
     * 修改用户密码按钮面板。
     */
    private LinearLayout layoutButtonUserPasswordChange;

    /**
     * 是否已加载用户头像。
     */
    private boolean loadUserLogo;
    /**
     * 是否已经从服务器下载并保存了用户头像文件。
     */
    private static boolean downloadUserLogo;
    /**
     * 发送获取手机验证码等待时间（秒）。
     */
    private volatile int smsWaitSecond;

    /**
     * Copies of the strings passed to newInstance, read back from the argument bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Puts both strings into the argument bundle rather than into fields, so they survive when the
     * platform recreates the fragment; onCreate reads them back.
     */
    public static MyFragment newInstance(String param1, String param2) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself; returning it attached would add it twice.
        mainView = inflater.inflate(R.layout.fragment_main_my, container, false);
        layoutLogin = (RelativeLayout)mainView.findViewById(R.id.layoutLogin);
        layoutUserNameMode = (RelativeLayout) mainView.findViewById(R.id.layoutUserNameMode);
        layoutPhoneMode = (RelativeLayout) mainView.findViewById(R.id.layoutPhoneMode);

        textViewUserLoginMode = (TextView) mainView.findViewById(R.id.textViewUserLoginMode);
        textViewPhoneLoginMode = (TextView) mainView.findViewById(R.id.textViewPhoneLoginMode);
        textViewForgottenPassword = (TextView) mainView.findViewById(R.id.textViewForgottenPassword);
        textViewGetPhoneCode = (TextView) mainView.findViewById(R.id.textViewGetPhoneCode);
        textViewPhoneRegister=(TextView)mainView.findViewById(R.id.textViewPhoneRegister);

        editTextUserName = (EditText) mainView.findViewById(R.id.editTextUserName);
        editTextPhone = (EditText) mainView.findViewById(R.id.editTextPhone);
        verifyCodeViewPhone = (VerifyCodeView) mainView.findViewById(R.id.verifyCodeViewPhone);
        editTextPasswordUserName = (NPasswordEditText) mainView.findViewById(R.id.editTextPasswordUserName);

        buttonUserNameLogin = (NLoadButton) mainView.findViewById(R.id.buttonUserNameLogin);
        buttonPhoneLogin = (NLoadButton) mainView.findViewById(R.id.buttonPhoneLogin);

        layoutUserPage = (RelativeLayout)mainView.findViewById(R.id.layoutUserPage);

        imageViewUserLogo = (ImageView)mainView.findViewById(R.id.imageViewUserLogo);
        textViewUserNickname=(TextView)mainView.findViewById(R.id.textViewUserNickname);
        imageViewLoginBack=(ImageView)mainView.findViewById(R.id.imageViewLoginBack);

        layoutButtonLogout=(LinearLayout) mainView.findViewById(R.id.layoutButtonLogout);
        layoutButtonCheckUpdate=(LinearLayout)mainView.findViewById(R.id.layoutButtonCheckUpdate);
        layoutButtonAbout=(LinearLayout)mainView.findViewById(R.id.layoutButtonAbout);
        layoutButtonCooperationPartners=(LinearLayout)mainView.findViewById(R.id.layoutButtonCooperationPartners);
        layoutButtonHelp=(LinearLayout)mainView.findViewById(R.id.layoutButtonHelp);
        layoutButtonUserPasswordChange=(LinearLayout)mainView.findViewById(R.id.layoutButtonUserPasswordChange);

        // Every clickable view sends its click to this fragment's onClick, which switches on the
        // view id. A view wired here without a matching case there does nothing, and a case
        // without wiring here is never reached.
        textViewUserLoginMode.setOnClickListener(this);
        textViewPhoneLoginMode.setOnClickListener(this);
        textViewForgottenPassword.setOnClickListener(this);
        textViewPhoneRegister.setOnClickListener(this);
        textViewGetPhoneCode.setOnClickListener(this);
        buttonUserNameLogin.setOnClickListener(this);
        buttonPhoneLogin.setOnClickListener(this);

        layoutButtonLogout.setOnClickListener(this);
        layoutButtonCheckUpdate.setOnClickListener(this);
        layoutButtonAbout.setOnClickListener(this);
        layoutButtonCooperationPartners.setOnClickListener(this);
        layoutButtonHelp.setOnClickListener(this);
        layoutButtonUserPasswordChange.setOnClickListener(this);

        textViewUserNickname.setOnClickListener(this);
        imageViewUserLogo.setOnClickListener(this);
        imageViewLoginBack.setOnClickListener(this);

        return mainView;
    }

    //region IFragment interface

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message.what carries an NMessageDefine value set by OnRequestData, OnChangeFragmentData
        // or the logo download callback, and valueOf maps the int back to the enum for the switch.
        NMessageDefine messageDefine=NMessageDefine.valueOf(msg.what);
        switch (messageDefine) {
            case loginSuccess:
                // The active mode is read from panel visibility, so the button that sent the
                // request is the one whose loading state is cancelled. If neither mode panel is
                // visible, mode is -1 and no button is reset.
                int loginMode=getLoginMode();
                if(loginMode==0){//用户名登录模式。
                    buttonUserNameLogin.cancel();
                }
                else if(loginMode==1){//手机登录模式。
                    buttonPhoneLogin.cancel();
                }
                // After a successful login the user page is shown and the view model is asked to
                // change to fragment 2. The loading state was cancelled first, so the hidden login
                // button does not stay busy.
                changePage(1);
                viewModel.changeFragment(2);
                break;
            case loginFail:
                loginMode=getLoginMode();
                // On failure only the secret input is cleared: the password in user-name mode, the
                // SMS code in phone mode. The account name or phone number is kept, so the user
                // retypes just that one field.
                if(loginMode==0){//用户名登录模式。
                    buttonUserNameLogin.cancel();
                    editTextPasswordUserName.clearPassword();
                }
                else if(loginMode==1){//手机登录模式。
                    buttonPhoneLogin.cancel();
                    verifyCodeViewPhone.clearVcText();
                }
                break;
            case getVerificationSuccess:
                toast.showLong(getString(R.string.message_text_api_phone_sms_ok));
                // The countdown in onGetPhoneCode keeps running, so the get-code button stays
                // disabled until it ends.
                break;
            case getVerificationFail:
                // Setting the wait to 0 ends the countdown loop in onGetPhoneCode at its next
                // check, so the user can ask for a new code at once.
                synchronized (this) {
                    smsWaitSecond=0;
                }
                break;
            // Reached when OnChangeFragmentData reports layoutLogin. changePage(0) shows the login
            // panel and resets the form to user-name mode.
            case sessionExpire:
                changePage(0);
                break;
            case showUserInfo:
                onShowUserInfo();
                break;
            case showUserLogo:
                onShowUserLogo(true);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // The superclass sees each click first. The switch below then handles the ids this
        // fragment wired up in onCreateView.
        super.onClick(view);

        switch (view.getId()){
            case R.id.textViewUserLoginMode:
                setTabTextView(0);
                break;
            case R.id.textViewPhoneLoginMode:
                setTabTextView(1);
                break;
            case R.id.textViewForgottenPassword:
                onForgottenPassword();
                break;
            case R.id.textViewGetPhoneCode:
                onGetPhoneCode();
                break;
            case R.id.buttonUserNameLogin:
                onUserNameLogin();
                break;
            case R.id.buttonPhoneLogin:
                onPhoneLogin();
                break;
            case R.id.textViewPhoneRegister:
                onRegisterUser();
                break;

            case R.id.layoutButtonLogout:
                onUserLogout();
                break;
            case R.id.layoutButtonCheckUpdate:
                onCheckUpdate();
                break;
            case R.id.layoutButtonAbout:
                onAbout();
                break;
            case R.id.layoutButtonCooperationPartners:
                onCooperationPartners();
                break;
            case R.id.layoutButtonHelp:
                onHelp();
                break;
            case R.id.layoutButtonUserPasswordChange:
                onUserPasswordChange();
                break;

            case R.id.textViewUserNickname:
                onGotoUserInfoPage();
                break;
            case R.id.imageViewUserLogo:
                onGotoUserLogoPage();
                break;
            case R.id.imageViewLoginBack:
                onLoginBack();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3 and 4 match the startActivityForResult calls in onGotoUserLogoPage and
        // onGotoUserInfoPage. Only result code 0 triggers a refresh, and any other result leaves
        // the page as it is. The logo path passes true so the file is read again even if an avatar
        // was already loaded.
        if(requestCode==3 && resultCode==0){
            onShowUserLogo(true);
        }
        else if(requestCode==4 && resultCode==0){
            onShowUserInfo();
        }
    }
    //endregion

    // region OnChangeFragmentDataListener interface

    @Override
    public void OnChangeFragmentData(int changeFragmentId, int changeObjectId, int changeType, Object changeData, boolean canceled) {
        // Only two object ids are acted on: layoutLogin becomes sessionExpire and
        // textViewUserNickname becomes showUserInfo. Any other id leaves message null and nothing
        // is sent. The view work itself is left to handleMessage.
        Message message=null;
        try {

            if(changeObjectId==R.id.layoutLogin) {
                message = new Message();
                message.what = NMessageDefine.sessionExpire.value();
            }
            else if(changeObjectId==R.id.textViewUserNickname){
                message=new Message();
                message.what= NMessageDefine.showUserInfo.value();
            }

            if (message != null) {
                handler.sendMessage(message);
            }
        }
        catch (Exception e){
            log.error(e);
        }
    }

    //endregion

    // region OnRequestDataListener interface

    @Override
    public void OnRequestData(int methodId, Object result, final int code, String desc) {

        try {
            // Any non-zero code is logged with the method id and the description, then handled per
            // method below. Code 0 means success for both methods.
            if(code!=0){
                log.errorMessage("OnRequestData->methodId=%d,code=%d,message=%s",methodId,code,desc);
            }

            Message message=null;

            // Example: createSession with code 0 stores the session id and expiry time in the
            // shared view data, then queues loginSuccess. The session is therefore in place before
            // handleMessage switches to the user page.
            if(methodId== NDataService.MethodId.createSession.value()){
                if(code==0) {
                    SessionResponseBodyV10 response = (SessionResponseBodyV10) result;
                    NApplication.getInstance().getViewData().updateSession(response.getSessionId(), response.getExpireTime());

                    message = new Message();
                    message.what = NMessageDefine.loginSuccess.value();
                }
                else{
                    // The error toast is posted before loginFail is sent, so on the handler queue
                    // it runs ahead of the button reset. code is final so the anonymous Runnable
                    // can capture it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NDataService.showResponseMessage(MyFragment.this.getContext(),toast, NDataService.MethodId.createSession,code);
                        }
                    });

                    message = new Message();
                    message.what = NMessageDefine.loginFail.value();
                }
            }
            else if(methodId== NDataService.MethodId.verificationCode.value()){
                // On success the countdown started in onGetPhoneCode keeps running. On failure the
                // same kind of toast is posted and getVerificationFail is sent, which zeroes the
                // countdown.
                if(code==0) {
                    message = new Message();
                    message.what = NMessageDefine.getVerificationSuccess.value();
                }
                else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NDataService.showResponseMessage(MyFragment.this.getContext(),toast, NDataService.MethodId.verificationCode,code);
                        }
                    });

                    message = new Message();
                    message.what = NMessageDefine.getVerificationFail.value();
                }
            }

            // Method ids other than createSession and verificationCode leave message null. Apart
            // from the error log above they are ignored here.
            if(message!=null){
                handler.sendMessage(message);
            }
        }
        catch (Exception e){
            log.error(e);
        }
    }

    //endregion

    /**
     * 设置Fragment状态对象。
     */
    public void setViewModel(MainViewModel viewModel){
        // Must be called before the user can trigger login, SMS, logout or update actions, because
        // those handlers call viewModel without a null check.
        this.viewModel=viewModel;
    }

    /**
     * 改变页面显示。
     */
    private void changePage(int pageIndex){
        // Both panels are hidden first so that at most one is visible afterwards. An index other
        // than 0 or 1 leaves both hidden, and getPageIndex then reports -1.
        layoutLogin.setVisibility(View.GONE);
        layoutUserPage.setVisibility(View.GONE);

        switch (pageIndex){
            case 0:
                layoutLogin.setVisibility(View.VISIBLE);
                //初始化数据。
                setTabTextView(0);
                break;
            case 1:
                layoutUserPage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Loads a bundled drawable through Glide so the default avatar gets the same circle crop as a
     * downloaded logo. Every caller in this class passes true, so the male drawable is the one
     * shown.
     */
    private void loadDefaultUserLogo(boolean isMale){
        try {
            Drawable drawable=null;
            if(isMale){
                drawable = this.getResources().getDrawable(R.drawable.ic_man);
            }
            else{
                drawable = this.getResources().getDrawable(R.drawable.ic_woman);
            }

            Glide.with(this)
                    .load(drawable)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imageViewUserLogo);
        }
        catch (Exception e){
            log.error(e);
        }
    }

    /**
     * 获取页面索引。
     */
    private int getPageIndex(){
        // Returns 0 for the login page, 1 for the user page and -1 when neither is visible, read
        // from visibility just as getLoginMode does.
        int index=-1;
        if(layoutLogin.getVisibility()==View.VISIBLE){//当前登录页面显示了。
            index=0;
        }
        else if(layoutUserPage.getVisibility()==View.VISIBLE){//当前用户页面显示了。
            index=1;
        }

        return index;
    }

    /**
     * 清除登录模式Text状态。
     */
    private void clearTabTextView(){
        // Sets both tab labels back to white and hides both mode panels, so setTabTextView can
        // then highlight and show exactly one.
        textViewUserLoginMode.setTextColor(getResources().getColor(R.color.colorWhite));
        textViewPhoneLoginMode.setTextColor(getResources().getColor(R.color.colorWhite));

        layoutUserNameMode.setVisibility(View.GONE);
        layoutPhoneMode.setVisibility(View.GONE);
    }

    /**
     * 处理登录模式Text状态。
     */
    private void setTabTextView(int mode){
        //正在发送登录请求，不能进行别的操作。
        if(isRequestLogin()){
            return;
        }

        // Because clearing comes first, a mode other than 0 or 1 leaves both tabs white and both
        // panels hidden, and getLoginMode would then return -1.
        clearTabTextView();

        switch (mode){
            case 0://用户账户登录模式。
                textViewUserLoginMode.setTextColor(getResources().getColor(R.color.colorGreen));
                layoutUserNameMode.setVisibility(View.VISIBLE);
                // Switching to a tab empties that mode's inputs, so text typed earlier is not
                // carried over into a new attempt.
                editTextUserName.setText("");
                editTextPasswordUserName.setText("");
                break;
            case 1://手机短信登录模式。
                textViewPhoneLoginMode.setTextColor(getResources().getColor(R.color.colorGreen));
                layoutPhoneMode.setVisibility(View.VISIBLE);
                editTextPhone.setText("");
                verifyCodeViewPhone.setVcText("");
                break;
        }
    }

    /**
     * 是否正在发送请求处。
     */
    private boolean isRequestLogin(){
        // The loading flags of the two login buttons are the only guard. They are set by load() in
        // the login handlers and cleared by cancel() in handleMessage.
        if(buttonPhoneLogin.isLoad()||buttonUserNameLogin.isLoad()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * 获取当前登录模式。
     */
    private int getLoginMode(){
        // Each view's own visibility flag is read, not the parent's. While layoutLogin is hidden,
        // a mode panel left VISIBLE still reports its mode here.
        int mode=-1;
        if(layoutUserNameMode.getVisibility()==View.VISIBLE){//登录模式，用户名。
            mode=0;
        }
        else if(layoutPhoneMode.getVisibility()==View.VISIBLE){//登录模式，手机短信。
            mode=1;
        }
        return mode;
    }

    private void onRegisterUser(){
        Intent intent=new Intent(this.getContext(), RegisterUserActivity.class);
        startActivity(intent);
    }

    private void onForgottenPassword(){
        Intent intent=new Intent(this.getContext(), ForgottenPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 以用户名模式登录。
     */
    private void onUserNameLogin(){
        // A tap while this button is already loading is ignored, so this button never starts a
        // second login request while one is pending.
        if(buttonUserNameLogin.isLoad()){
            return;
        }

        String userName=editTextUserName.getText().toString();
        String password=editTextPasswordUserName.getText().toString();

        //用户名未填写。
        if(StringUtil.isNullOrEmpty(userName)){
            toast.showLong(getString(R.string.message_text_username_null));
            editTextUserName.requestFocus();
            return ;
        }

        //密码未填写。
        if(StringUtil.isNullOrEmpty(password)){
            toast.showLong(getString(R.string.message_text_password_null));
            editTextPasswordUserName.setFocus();
            return ;
        }

        // A non-zero return from the view model shows the busy message and leaves the button idle.
        // On 0 the keyboard is hidden and the button stays in its loading state until
        // handleMessage cancels it on loginSuccess or loginFail.
        int ret=viewModel.loginByUserName(userName,password);

        if(ret!=0){
            toast.showLong(getString(R.string.message_text_thread_lock));
            return ;
        }
        else{
            NEditTextUtil.clearKeyboard(this.getContext(),true);
            buttonUserNameLogin.load();
        }

    }

    /**
     * 点击发送获取手机验证码按钮。
     */
    private void onGetPhoneCode(){
        if(buttonPhoneLogin.isLoad()){//登录加载状态不能发送验证码。
            return;
        }

        String phone=editTextPhone.getText().toString();

        DataValidate validate=new DataValidate();

        if(StringUtil.isNullOrEmpty(phone)){
            toast.showLong(getString(R.string.message_text_phone_null));
            return ;
        }

        // Empty input is checked before the format check so each case gets its own message. Both
        // checks return before any request is sent.
        if(!validate.IsPhone(phone)){
            toast.showLong(getString(R.string.message_text_valid_phone_fail));
            return;
        }

        // The countdown starts only after the view model accepts the request with 0. If the
        // request is refused, the get-code button stays enabled and keeps its label.
        int ret=viewModel.sendVerificationCode(phone, VerificationCodeRequestBodyV10.SceneDefine.phoneLogin);

        if(ret!=0){
            toast.showLong(getString(R.string.message_text_thread_lock));
            return ;
        }

        //清除前次验证码输入。
        verifyCodeViewPhone.clearVcText();

        //禁用获取手机验证码。
        textViewGetPhoneCode.setEnabled(false);
        //清除键盘。
        NEditTextUtil.clearKeyboard(this.getContext(),false);

        //设置等待时间。
        final int waitTimeBase=60;
        // smsWaitSecond is the counter shared by the background loop, the label Runnables and
        // handleMessage, which can zero it early.
        this.smsWaitSecond=waitTimeBase;
        textViewGetPhoneCode.setText(String.format("%d",waitTimeBase));

        //创建异步。
        NAsynchronous phoneCodeNAsynchronous=new NAsynchronous(new NAsynchronous.NMethod() {
            @Override
            public void asynchronousAction(Object data, Handler handler) {

                try {
                    // Example: starting at 60, the first decrement gives 59, so the loop sleeps 59
                    // times, about 59 seconds, before a decrement reaches 0. If
                    // getVerificationFail zeroes the counter during a sleep, the next decrement
                    // gives -1 and the loop ends.
                    while (decrementSmsWaitSecond() > 0) {
                        Thread.sleep(1000);
                        // postAtFrontOfQueue puts the label update ahead of messages already
                        // waiting. The Runnable reads smsWaitSecond only when it runs, so it shows
                        // the current value rather than the one at posting time.
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                //刷新等待状态。
                                textViewGetPhoneCode.setText(String.format("%d", smsWaitSecond));
                            }
                        });
                    }

                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.error(e);
                } finally {
                    // Runs whether the loop ends normally or the sleep is interrupted, so the
                    // get-code button is enabled again and gets its label back in both cases.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            //启用获取手机验证码。
                            textViewGetPhoneCode.setEnabled(true);
                            textViewGetPhoneCode.setText(getString(R.string.main_my_phone_get_code));
                        }
                    });
                }
            }
        }, handler);
        //开启异步。
        phoneCodeNAsynchronous.start();
    }

    /**
     * Synchronized on the fragment instance, the same lock handleMessage holds when it zeroes the
     * counter, so a reset and a decrement cannot interleave. The pre-decrement returns the new
     * value: 60 becomes 59 and returns 59.
     */
    private synchronized int decrementSmsWaitSecond(){
        return --smsWaitSecond;
    }

    /**
     * 以手机短信模式登录。
     */
    private void onPhoneLogin(){
        if(buttonPhoneLogin.isLoad()){
            return;
        }

        String phone=editTextPhone.getText().toString();
        String vcText=verifyCodeViewPhone.getVcText();

        DataValidate validate=new DataValidate();

        if(StringUtil.isNullOrEmpty(phone)){
            toast.showLong(getString(R.string.message_text_phone_null));
            editTextPhone.requestFocus();
            return ;
        }

        if(!validate.IsPhone(phone)){
            toast.showLong(getString(R.string.message_text_valid_phone_fail));
            editTextPhone.requestFocus();
            return;
        }

        // The code must be at least 4 characters. Shorter or empty input is refused before any
        // request, and focus moves to the code view.
        if(StringUtil.isNullOrEmpty(vcText)||vcText.length()<4){
            toast.showLong(getString(R.string.message_text_code_null));
            verifyCodeViewPhone.requestFocus();
            return;
        }

        // Same return rule as the user-name login: 0 puts the button into its loading state, and
        // anything else shows the busy message.
        int ret=viewModel.loginByPhone(phone,vcText);

        if(ret!=0){
            toast.showLong(getString(R.string.message_text_thread_lock));
            return ;
        }
        else{
            NEditTextUtil.clearKeyboard(this.getContext(),true);
            buttonPhoneLogin.load();
        }
    }

    /**
     * 退出用户登录。
     */
    private void onUserLogout(){

        // The callback runs after the user answers. Only the positive button logs out; any other
        // button closes the dialog with no change.
        NMessageBox messageBox = new NMessageBox(getContext(), NMessageBox.NMessageBoxIcon.Query,
                NMessageBox.NMessageBoxButton.YesNo, getString(R.string.message_text_quest_logout), "myFragment", new NMessageBox.NMessageBoxAction() {
            @Override
            public void OnClick(DialogInterface dialog, int which, String data) {

                if(which== DialogInterface.BUTTON_POSITIVE){//Yes
                    try {

                        // A non-zero return from userLogout shows the failure toast and the user
                        // page stays. Only on 0 does the login page appear, followed by the
                        // success toast. An exception also ends in the failure toast.
                        int ret=viewModel.userLogout();

                        if(ret!=0){
                            toast.showLong(MyFragment.this.getString(R.string.message_text_failure));
                            return ;
                        }
                        changePage(0);

                        //显示操作成功消息。
                        toast.showLong(getString(R.string.message_text_user_logout));
                    } catch (Exception e) {
                        log.error(e);
                        toast.showLong(getString(R.string.message_text_failure));
                    }
                }
            }
        });
        messageBox.show();
    }

    //region 用户信息
    /**
     * 显示用户信息
     */
    private void onShowUserInfo(){
        UserInformationResponseBodyV10 userInfo= NApplication.getInstance().getViewData().getUserInfo();

        // With no user info, the nickname falls back to the default text and loadUserLogo is reset
        // so the next real logo file is loaded rather than skipped. The default avatar is shown.
        if(userInfo==null){
            log.debug("onShowUserInfo->userInfo is null");

            textViewUserNickname.setText(getString(R.string.main_my_default_username));
            this.loadUserLogo=false;
            loadDefaultUserLogo(true);
            return ;
        }

        textViewUserNickname.setText(userInfo.getNickName());

        if(!StringUtil.isNullOrEmpty(userInfo.getLogo())) {
            NPath nPath = NApplication.getInstance().getViewData().getnPath();
            // The local logo file path is built from the user id under the data root, so each user
            // id maps to one local file.
            String iconFileName = nPath.getFileName(userInfo.getUserId(), NBasePath.DirectoryType.DataRoot);

            //获取获取读写外部存储区域权限。
            int result = nPath.getPermissions(((MainActivity) getActivity()).getPermissions(), false);
            // getActivity() is cast to MainActivity above, so this fragment must be hosted by that
            // activity. A non-zero permission result returns here with the nickname set but the
            // avatar unchanged.
            if (result != 0) {
                return;
            }

            //如果已经从外部存储下载，就使用外部存储文件。
            try {
                final File iconFile = new File(iconFileName);

                // downloadUserLogo is static, so once a download has succeeded in this process,
                // later calls use the existing file without downloading again, even from a new
                // fragment instance.
                if (this.downloadUserLogo && iconFile.exists()) {
                    onShowUserLogo(false);
                } else {
                    // Otherwise an existing file is shown at once while a fresh copy is
                    // downloaded. If no file exists yet, the current avatar stays until the
                    // download ends.
                    if (iconFile.exists()) {
                        onShowUserLogo(false);
                    }

                    NApplication.getInstance().getViewData().getHttpDownFileUtils()
                            .downFileFromServiceToLocalDir(NApplication.getInstance().getViewData().getLocalConfig()
                                    .getUrl(userInfo.getLogo()), iconFileName, true, new OnFileDownListener() {

                                @Override
                                public void onFileDownStatus(Object data, int status, Object result, int code, long bytes, long totalLength) {
                                    // Only status 1 is treated as finished, and other statuses are
                                    // ignored. showUserLogo makes handleMessage call
                                    // onShowUserLogo(true), so the new file is read even though an
                                    // avatar was already loaded.
                                    if (status == 1) {
                                        log.debug("onShowUserInfo->download user logo finish");

                                        Message message = new Message();
                                        message.what = NMessageDefine.showUserLogo.value();
                                        handler.sendMessage(message);

                                        //在下载文件后，就设置下载过了。
                                        downloadUserLogo = true;
                                    }
                                }

                                @Override
                                public void OnError(Object data, String message) {
                                    // A failed download clears the static flag, so the next
                                    // onShowUserInfo starts another download.
                                    log.errorMessage("onShowUserInfo->download user logo fail");
                                    log.errorMessage(message);

                                    //下载失败，肯定没有保存文件。
                                    downloadUserLogo = false;
                                }
                            });
                }
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * 显示用户头像。
     * @param loadFile 是否加载文件。
     */
    private void onShowUserLogo(boolean loadFile){

        // With no stored user info the default avatar is shown, the same fallback onShowUserInfo
        // uses.
        UserInformationResponseBodyV10 userInfo= NApplication.getInstance().getViewData().getUserInfo();
        if(userInfo==null){
            loadDefaultUserLogo(true);
            log.debug("onShowUserLogo->userInfo is null");
            return ;
        }

        try {
            String iconFileName = NApplication.getInstance().getViewData().getnPath()
                    .getFileName(userInfo.getUserId(), NBasePath.DirectoryType.DataRoot);

            File iconFile = new File(iconFileName);

            if (iconFile.exists()) {

                // With loadFile false, an avatar already loaded from file is kept as it is.
                // handleMessage and onActivityResult pass true to force a reload after the file
                // may have changed.
                if (!loadFile && this.loadUserLogo) {//no change
                    return;
                }

                log.debug("onShowUserLogo->user logo");
                // Memory and disk caching are both turned off because a replaced logo keeps the
                // same file path. A cached bitmap for that path could otherwise show the old
                // picture.
                Glide.with(this)
                        .load(NBasePath.getUriFromFile(getContext(), iconFile))
                        .dontAnimate()

                        //never cache
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)

                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(imageViewUserLogo);

                this.loadUserLogo = true;
            } else {
                // A missing file shows the default avatar and leaves loadUserLogo as it was.
                loadDefaultUserLogo(true);
            }
        }
        catch (Exception e){
            log.error(e);
        }
    }
    //endregion

    //region 检查更新
    /**
     * 检查更新。
     */
    private void onCheckUpdate(){
        try {
            //检查网络状态。
            if (!NApplication.getInstance().isNetworkAvailable()) {
                toast.showLong(getString(R.string.message_text_network_not_available));
                return;
            }

            // A return of 1 shows the busy message and any other non-zero value shows the
            // update-failed message. On 0 this method shows nothing itself.
            int ret=viewModel.checkUpdate(true);

            if(ret==1){
                toast.showLong(getString(R.string.message_text_thread_lock));
                return ;
            }
            else if(ret!=0){
                toast.showLong(getString(R.string.message_text_check_app_update_fail));
                return ;
            }
        }
        catch (Exception e){
            log.error(e);
        }
    }
    //endregion

    private void onAbout(){
        Intent intent=new Intent(this.getContext(), AboutActivity.class);
        startActivity(intent);
    }

    private void onCooperationPartners(){

    }

    private void onHelp(){

    }

    private void onUserPasswordChange(){
        //检查网络状态。
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }

        //是否已处于登录状态。
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_no_login));
            return;
        }

        // Network is checked before the session here. The user info and logo pages check the
        // session first and send an expired user back to the login page instead of showing a
        // toast.
        Intent intent=new Intent(this.getContext(), UserChangePasswordActivity.class);

        startActivity(intent);
    }

    private void onGotoUserInfoPage(){
        // An expired session switches straight to the login page instead of opening the info page.
        if (NApplication.getInstance().getViewData().isSessionExpireTime()){
            changePage(0);
            return ;
        }

        //检查网络状态。
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }

        Intent intent=new Intent(this.getContext(), UserInformationActivity.class);

        // Request code 4 is matched in onActivityResult, which refreshes the nickname and avatar
        // when the activity returns result 0.
        startActivityForResult(intent, 4);
    }

    private void onGotoUserLogoPage(){
        if (NApplication.getInstance().getViewData().isSessionExpireTime()){
            changePage(0);
            return ;
        }

        //检查网络状态。
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }

        Intent intent=new Intent(this.getContext(), UserLogoActivity.class);
        // Request code 3 is matched in onActivityResult, which reloads the avatar from file when
        // the activity returns result 0.
        startActivityForResult(intent, 3);
    }

    private void onLoginBack(){
        // Returns from the login panel to the user page without checking the session.
        changePage(1);
    }

    private void initView(){

    }
}
