/*
 * Hosts a three-tab screen that switches among the tool, device and "my" fragments, all sharing
 * one MainViewModel. The view model reports back through OnChangeFragmentData and OnRequestData,
 * and the activity routes each result to the fragment whose tab id matches. onCreate binds the
 * views and registers a receiver for finished downloads and connectivity changes. It then runs
 * initApp (config, authorization, permissions, view data, update checker) and initUI (fragments
 * and the first tab). Update-checker callbacks become handler messages that handleMessage acts on.
 * A granted permission result starts an asynchronous load that refreshes the components and the
 * user information.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.NUpdate;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.app.view.main.DeviceFragment;
import com.bradafen.iot.app.view.main.MyFragment;
import com.bradafen.iot.app.view.main.ToolFragment;
import com.bradafen.iot.app.viewModel.MainViewModel;
import com.bradafen.iot.app.viewModel.MainViewModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewMode;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.controls.NBaseActivity;
import com.norlevan.android.utils.controls.NBroadcastReceiverEvent;
import com.norlevan.android.utils.controls.NButtonAnimator;
import com.norlevan.android.utils.controls.NMessageBox;

import java.util.List;

/**
 * 模块描述:主页面
 */
public class MainActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, NBroadcastReceiverEvent,
        NUpdate.NUpdateAction, NAsynchronous.NMethod, NBaseActivity.NBaseActivityPermissionListener {
    /**
     * 权限加载异步线程
     */
    private NAsynchronous asyncLoadMethod;
    /**
     * Index of the visible tab: 0 tool, 1 device, 2 my. initUI sets it to -1 so that its first
     * setChoiceItem(0) passes the same-tab guard.
     */
    private int curPageIndex;
    /**
     * Counts back presses. A delayed task resets it to 0 two seconds after a first press made
     * while a download is running.
     */
    private int backCount;
    private FragmentManager fManager;
    /**
     * Made visible when the connectivity broadcast reports no network, and hidden again when the
     * network returns.
     */
    private FrameLayout layoutNetworkNotAvailable;
    private RelativeLayout layoutTool;
    private RelativeLayout layoutDevice;
    private RelativeLayout layoutMy;
    private ImageView imageViewTool;
    private ImageView imageViewDevice;
    private ImageView imageViewMy;
    private TextView textViewTool;
    private TextView textViewDevice;
    private TextView textViewMy;
    /**
     * The three fragments are created together in initUI. setChoiceItem creates any one that is
     * still null before showing it.
     */
    private ToolFragment toolFragment;
    private DeviceFragment deviceFragment;
    private MyFragment myFragment;
    /**
     * One instance shared by all three fragments. It must exist before initUI hands it to them.
     */
    private MainViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        layoutNetworkNotAvailable = findViewById(R.id.layoutNetworkNotAvailable);
        layoutTool = findViewById(R.id.layoutTool);
        layoutDevice = findViewById(R.id.layoutDevice);
        layoutMy = findViewById(R.id.layoutMy);
        imageViewTool = findViewById(R.id.imageViewTool);
        imageViewDevice = findViewById(R.id.imageViewDevice);
        imageViewMy = findViewById(R.id.imageViewMy);
        textViewTool = findViewById(R.id.textViewTool);
        textViewDevice = findViewById(R.id.textViewDevice);
        textViewMy = findViewById(R.id.textViewMy);

        // Any exception during setup is only logged, so the activity can stay up with only part of
        // its setup done.
        try {
            SpinKitView spinKit = findViewById(R.id.spin_kit);
            // While this indicator is showing, setChoiceItem refuses every tab switch. It closes
            // only in OnChangeFragmentData.
            loading = new NLoading(spinKit);

            fManager = getSupportFragmentManager();
            layoutTool.setOnClickListener(this);
            layoutDevice.setOnClickListener(this);
            layoutMy.setOnClickListener(this);
            // The view model is created and given both listeners before initUI passes it to the
            // fragments, so their requests can already report back here.
            viewModel = new MainViewModelImpl();
            ((NBaseViewMode) viewModel).setOnChangeFragmentDataListener(this);
            ((NBaseViewMode) viewModel).setOnRequestDataListener(this);

            // The receiver is set up, given its filter, given both actions, and only then
            // registered, so it sees both download-complete and connectivity broadcasts.
            initBroadcastReceiver(this);
            initIntentFilter();
            addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiverExt();

            // Created here but started only after permissions are granted, in
            // onRequestPermissionsResultExt. The activity handler is passed so the async work can
            // post back to it.
            asyncLoadMethod = new NAsynchronous(this, handler);

            // Set before initApp requests permissions, so the grant result reaches
            // onRequestPermissionsResultExt.
            setPermissionListener(this);

            // initApp can start AuthorizeActivity and call finish(), but it only returns, so
            // initUI still runs on this instance.
            initApp();
            initUI();
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        log.debug("MainActivity::onDestroy->end");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what is mapped back to the message enum. These messages come from onAppNewVersion,
        // onAppForLastVersion and onCheckVersion.
        NMessageDefine type = NMessageDefine.valueOf(msg.what);
        switch (type) {
            case update_app:
                upgrade();
                break;
            case update_app_for_last_version:
                toast.showLong(getString(R.string.message_text_check_app_update_latest));
                break;
            case update_check_version:
                // arg1 carries the eventId from onCheckVersion. Only the Fail and Error events
                // show a toast; any other event is ignored.
                if (msg.arg1 == NUpdate.EventId.Fail.value() || msg.arg1 == NUpdate.EventId.Error.value()) {
                    toast.showLong(getString(R.string.message_text_check_app_update_fail));
                }
                break;
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The downloaded package is installed automatically only when the application's
            // install type is 1.
            if (NApplication.getInstance().getInstallType() == 1) {
                viewModel.installApp();
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // On a working connection the shared network flag and the banner are updated, then an
            // update check and a user-information refresh run.
            if (isNetworkAvailable(context)) {
                NApplication.getInstance().setNetworkAvailable(true);
                layoutNetworkNotAvailable.setVisibility(View.GONE);
                log.debug("onReceive->network available");

                viewModel.checkUpdate(false);
                viewModel.getUserInformation();
            } else {
                NApplication.getInstance().setNetworkAvailable(false);
                layoutNetworkNotAvailable.setVisibility(View.VISIBLE);
                log.debug("onReceive->network not available");
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layoutTool:
                // The device and my tabs also call changeFragment directly. setChoiceItem calls it
                // too when the tab really changes, so the view model can be asked twice. The
                // direct call still runs when the switch is refused because the tab is already
                // current or loading is showing.
                setChoiceItem(0);
                break;
            case R.id.layoutDevice:
                setChoiceItem(1);
                viewModel.changeFragment(1);
                break;
            case R.id.layoutMy:
                setChoiceItem(2);
                viewModel.changeFragment(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no download running, the first back press finishes at once. With download status 1,
        // it toasts and the counter resets after 2000 ms, so a second press within two seconds
        // finishes. Example: presses at 0 s and 1 s finish; presses at 0 s and 3 s toast twice.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backCount++;
            if (backCount == 2) {
                finish();
            } else {
                try {
                    if (NApplication.getInstance().getViewData().getnUpdate().getDownloadStatus() == 1) {
                        toast.showLong(getString(R.string.message_text_app_update));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backCount = 0;
                            }
                        }, 2000);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    // If reading the download status throws, backCount stays at 1, so the next
                    // press reaches 2 and finishes.
                    log.error(e);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.debug("onActivityResult->requestCode=%d,resultCode=%d,curPageIndex=%d", requestCode, resultCode, curPageIndex);
        // The result goes only to the fragment of the current tab. With curPageIndex -1 it goes
        // nowhere.
        switch (curPageIndex) {
            case 0:
                toolFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                deviceFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                myFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResultExt(boolean isGrantedResult, String[] permissions, int[] grantResults) {
        // A denial only toasts. A grant starts the async load unless it is already running, so
        // repeated grants do not start it twice.
        if (!isGrantedResult) {
            toast.showLong(getString(R.string.message_text_get_permission_fail));
        } else {
            if (!asyncLoadMethod.isRun()) {
                asyncLoadMethod.start();
            }
        }
    }

    @Override
    public void asynchronousAction(Object sender, Handler handler) {
        NAsynchronous tempAsyncLoadMethod = (NAsynchronous) sender;
        // Only the async task created in onCreate triggers onWaitLoad; a sender with any other id
        // is ignored.
        if (tempAsyncLoadMethod.getId().equals(asyncLoadMethod.getId())) {
            onWaitLoad();
        }
    }

    @Override
    public void onAppNewVersion(Object sender) {
        // The dialog is not opened here. A message is posted and handleMessage opens it through
        // upgrade().
        Message msg = new Message();
        msg.what = NMessageDefine.update_app.value();
        handler.sendMessage(msg);
    }

    @Override
    public void onAppForLastVersion(Object sender) {
        NUpdate nUpdate = (NUpdate) sender;
        // "Already the latest version" is reported only for a manual check; automatic checks stay
        // silent.
        if (nUpdate.isManual()) {
            Message msg = new Message();
            msg.what = NMessageDefine.update_app_for_last_version.value();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCheckVersion(Object sender, int eventId, int value) {
        NUpdate nUpdate = (NUpdate) sender;
        // Only manual checks are forwarded. The eventId travels in arg1 so handleMessage can test
        // for Fail or Error.
        if (nUpdate.isManual()) {
            Message msg = new Message();
            msg.what = NMessageDefine.update_check_version.value();
            msg.arg1 = eventId;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnChangeFragmentData(int id, int cmd, int errorCode, Object result, boolean isLoadFinish) {
        // id is the tab index: 0 tool, 1 device, 2 my. Any other id reaches no fragment but still
        // passes through the error and loading checks below.
        switch (id) {
            case 0:
                toolFragment.OnChangeFragmentData(0, cmd, errorCode, result, isLoadFinish);
                break;
            case 1:
                deviceFragment.OnChangeFragmentData(1, cmd, errorCode, result, isLoadFinish);
                break;
            case 2:
                myFragment.OnChangeFragmentData(2, cmd, errorCode, result, isLoadFinish);
                break;
        }

        // A failed load shows a toast unless the session has expired. The toast is posted to the
        // handler instead of being shown directly.
        if (errorCode != 0 && !NApplication.getInstance().getViewData().isSessionExpireTime()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast.showLong(getString(R.string.message_text_load_fail));
                }
            });
        }

        // Loading closes only when the finished result belongs to the visible tab. Results for
        // hidden tabs, or unfinished ones, leave it open and keep tab switches blocked.
        if (id == curPageIndex && isLoadFinish) {
            //关闭Loading框
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.close();
                }
            });
        }
    }

    @Override
    public void OnRequestData(int id, Object data, int errorCode, String msg) {
        // The createSession and verificationCode results are forwarded, and only to the my fragment.
        if (id == NDataService.MethodId.createSession.value() || id == NDataService.MethodId.verificationCode.value()) {
            myFragment.OnRequestData(id, data, errorCode, msg);
        }
    }

    /**
     * 初始化应用程序
     */
    private void initApp() {
        NViewData viewData = NApplication.getInstance().getViewData();
        try {
            //获取应用程序设置
            NLocalConfig nLocalConfig = new NLocalConfig(this);
            // A config failure returns before permissions, view data and initComponent, so no
            // update checker is created.
            int errorCode = nLocalConfig.loadAppConfig();
            if (errorCode != 0) {
                log.errorMessage("initApp->call loadAppConfig fail,%d", errorCode);
                return;
            }

            //判断用户是否同意授权
            long agreeAuthDate = nLocalConfig.getLastAgreeAuthorizeDate();
            // A stored date of 0 means the user never agreed. The user is sent to
            // AuthorizeActivity and this activity finishes.
            if (agreeAuthDate == 0) {
                startActivity(new Intent(this, AuthorizeActivity.class));
                finish();
                return;
            }

            //初始化权限
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE};
            // A failed permission request is only logged; loading the view data still goes ahead.
            errorCode = getPermissions(permissions, true);
            if (errorCode != 0) {
                log.errorMessage("initApp->call getPermissions fail,%d", errorCode);
            }

            //加载本地配置到全局变量
            errorCode = viewData.load(this);
            // A view-data load failure skips initComponent. onWaitLoad can run initComponent
            // later.
            if (errorCode != 0) {
                log.errorMessage("initApp->call loadConfig fail,%d", errorCode);
                return;
            }

            //初始化全局变量
            initComponent();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 初始化全局变量
     */
    private void initComponent() {
        try {
            // This activity is both the context and the NUpdate.NUpdateAction listener. Only on
            // success is the checker registered with the view model and the local package checked.
            int errorCode = NApplication.getInstance().getViewData().createNUpdate(this, this);
            if (errorCode == 0) {
                ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NUpdate, NApplication.getInstance().getViewData().getnUpdate());
                NApplication.getInstance().getViewData().getnUpdate().checkLocalApk();
                // backCount is reset only when the update checker was created successfully.
                backCount = 0;
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //清理原有Fragment
        List<Fragment> fragmentList = fManager.getFragments();
        // Removes any of the three fragment types the manager already holds, such as ones restored
        // with saved state, so new copies do not stack in main_layout.
        if (fragmentList != null && fragmentList.size() > 0) {
            FragmentTransaction transaction = fManager.beginTransaction();
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof ToolFragment || fragmentList.get(i) instanceof DeviceFragment ||
                        fragmentList.get(i) instanceof MyFragment) {
                    transaction.remove(fragmentList.get(i));
                }
            }
            transaction.commit();
        }

        //默认选择项
        toolFragment = new ToolFragment();
        // All three fragments are added to the same container in one transaction. setChoiceItem
        // then hides all of them and shows only the selected one.
        deviceFragment = new DeviceFragment();
        myFragment = new MyFragment();
        toolFragment.setViewModel(viewModel);
        deviceFragment.setViewModel(viewModel);
        myFragment.setViewModel(viewModel);

        FragmentTransaction transaction = fManager.beginTransaction();
        transaction.add(R.id.main_layout, toolFragment);
        transaction.add(R.id.main_layout, deviceFragment);
        transaction.add(R.id.main_layout, myFragment);
        transaction.commit();

        // Reset to -1 so the following setChoiceItem(0) is not skipped as "already current".
        curPageIndex = -1;
        setChoiceItem(0);
    }

    /**
     * 跳转我的界面
     */
    public void gotoLoginPage() {
        // Public entry for switching to the my tab, index 2, with the same loading and same-tab
        // guards as a tap.
        setChoiceItem(2);
    }

    /**
     * 根据当前选中页面索引设置选中页面状态
     */
    private void setChoiceItem(int index) {
        // A switch is refused while loading is showing, so a tap made during a load is lost, not
        // queued.
        if(loading.isShow()){
            return;
        }

        if(curPageIndex == index){
            return;
        }

        try {
            //初始化权限
            getPermissions(permissions, true);

            //初始化变量
            NApplication.getInstance().getViewData().check(this);

            //打开Loading框
            loading.show();

            // All hide, show and add steps go into one transaction, so the tab changes in a single
            // commit.
            FragmentTransaction transaction = fManager.beginTransaction();

            // Every icon and label is first reset to its white, unselected style, and only the
            // chosen tab is turned green below.
            clearChoice();
            hideFragments(transaction);
            int colorId = ContextCompat.getColor(this, R.color.colorGreen);
            switch (index) {
                case 0:
                    imageViewTool.setImageDrawable(getDrawable(R.drawable.ic_tools));
                    NButtonAnimator.changeSize(imageViewTool, 200);
                    textViewTool.setTextColor(colorId);
                    // The null branches rebuild a missing fragment and add it, instead of showing
                    // a fragment that does not exist.
                    if (toolFragment == null) {
                        toolFragment = new ToolFragment();
                        toolFragment.setViewModel(viewModel);
                        transaction.add(R.id.main_layout, toolFragment);
                    } else {
                        transaction.show(toolFragment);
                    }
                    break;
                case 1:
                    imageViewDevice.setImageDrawable(getDrawable(R.drawable.ic_device));
                    NButtonAnimator.changeSize(imageViewDevice, 200);
                    textViewDevice.setTextColor(colorId);
                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                        deviceFragment.setViewModel(viewModel);
                        transaction.add(R.id.main_layout, deviceFragment);
                    } else {
                        transaction.show(deviceFragment);
                    }
                    break;
                case 2:
                    imageViewMy.setImageDrawable(getDrawable(R.drawable.ic_my));
                    NButtonAnimator.changeSize(imageViewMy, 200);
                    textViewMy.setTextColor(colorId);
                    if (myFragment == null) {
                        myFragment = new MyFragment();
                        myFragment.setViewModel(viewModel);
                        transaction.add(R.id.main_layout, myFragment);
                    } else {
                        transaction.show(myFragment);
                    }
                    break;
            }
            transaction.commit();

            // The index is set before changeFragment so a load result for this tab matches
            // curPageIndex and closes the loading indicator.
            curPageIndex = index;
            int errorCode = viewModel.changeFragment(index);
            // Besides 0, code 10 is also not logged as a failure.
            if(errorCode != 0 && errorCode != 10){
                log.errorMessage("setChoiceItem->call changeFragment fail,%d", errorCode);
                return;
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks let this run before any fragment has been created.
        if (toolFragment != null) {
            transaction.hide(toolFragment);
        }
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    /**
     * 清空选中状态
     */
    private void clearChoice() {
        imageViewTool.setImageDrawable(getDrawable(R.drawable.ic_tools_white));
        imageViewDevice.setImageDrawable(getDrawable(R.drawable.ic_device_white));
        imageViewMy.setImageDrawable(getDrawable(R.drawable.ic_my_white));

        int colorId = ContextCompat.getColor(this, R.color.colorWhite);
        textViewTool.setTextColor(colorId);
        textViewDevice.setTextColor(colorId);
        textViewMy.setTextColor(colorId);
    }

    /**
     * 执行应用程序更新
     */
    private void upgrade() {
        // YesNo query dialog. Yes checks permissions and starts the download through the view
        // model; No cancels the pending update.
        NMessageBox confirmDialog = new NMessageBox(this, NMessageBox.NMessageBoxIcon.Query, NMessageBox.NMessageBoxButton.YesNo,
                getString(R.string.update_message0), "update", new NMessageBox.NMessageBoxAction() {
            @Override
            public void OnClick(DialogInterface dialog, int which, String data) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        log.debug("confirm update app");
                        // If the permissions are not in place, Yes does nothing more and shows no
                        // message.
                        if (getPermissions(permissions, false) != 0) {
                            break;
                        }

                        // A nonzero result from updateApp reports a failed download. Zero means
                        // the download continues in the background, and the download-complete
                        // broadcast in onReceive later handles installation.
                        if (viewModel.updateApp() != 0) {
                            toast.showLong(getString(R.string.message_text_download_fail));
                        } else {
                            toast.showLong(getString(R.string.message_text_background_downloading));
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        viewModel.cancelUpdateApp();
                        break;
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * 动态加载权限后异步方式加载相应数据
     */
    private void onWaitLoad() {
        try {
            // initComponent runs unless check returns 400.
            int errorCode = NApplication.getInstance().getViewData().check(this);
            if (errorCode != 400) {
                initComponent();
            }

            // The user information is requested only when the application network flag, which
            // onReceive maintains, reports a connection.
            if (NApplication.getInstance().isNetworkAvailable()) {
                viewModel.getUserInformation();
            }
        } catch (Exception e) {
            try {
                log.error(e);
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }
}
