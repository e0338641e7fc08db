/*
 * A consent screen: the user must tick the agreement box before the start button is enabled, and
 * pressing it saves the agreement time to the local config and opens MainActivity. Clause
 * documents are downloaded and opened as on the about screen: showClause, then
 * OnDownloadFileFinish, then handleMessage. A broadcast receiver keeps an app-wide network flag
 * current, and showClause reads it. When permissions are granted, a background NAsynchronous task
 * runs onWaitLoad. It checks the view data and then, on the handler, enables the checkbox and
 * replays a clause request that was put off while permissions were missing
 * (operatorFlagParameter). permissionsPass records whether the permission check has passed.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.AuthorizeModel;
import com.bradafen.iot.app.viewModel.AuthorizeModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.otdrlibrary.view.NPDFViewerActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NApplicationUtils;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.controls.NBaseActivity;
import com.norlevan.android.utils.controls.NBroadcastReceiverEvent;
import com.norlevan.android.utils.controls.NLoadButton;

import java.io.File;

import nl.beldelix.DateTime;

public class AuthorizeActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener,
        NAsynchronous.NMethod, NBroadcastReceiverEvent, NBaseActivity.NBaseActivityPermissionListener {
    private TextView textViewVersion;
    private TextView textViewClause1;
    private TextView textViewClause2;
    private CheckBox checkBoxAgree;
    /**
     * Starts disabled through onAgreeClause and is enabled only while checkBoxAgree is ticked.
     */
    private NLoadButton buttonStart;

    private AuthorizeModel viewModel;
    private int clauseIndex;
    private File clauseFile;
    /**
     * Holds a request put off until loading finishes, as Object[]{tag, index}, where tag 1 means
     * open clause index; null means nothing is waiting.
     */
    private Object operatorFlagParameter;
    /**
     * True once getPermissions returned 0 in initView or the permission callback reported a grant;
     * showClause asks for permissions only while it is false.
     */
    private boolean permissionsPass;

    /**
     * Runs onWaitLoad through asynchronousAction; it is started from the permission-grant
     * callback.
     */
    private NAsynchronous asyncLoadMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        textViewClause1 = (TextView) findViewById(R.id.textViewClause1);
        textViewClause2 = (TextView) findViewById(R.id.textViewClause2);
        buttonStart = (NLoadButton) findViewById(R.id.buttonStart);
        checkBoxAgree = (CheckBox) findViewById(R.id.checkBoxAgree);

        textViewClause1.setOnClickListener(this);
        textViewClause2.setOnClickListener(this);
        checkBoxAgree.setOnClickListener(this);
        buttonStart.setOnClickListener(this);
        SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        loading = new NLoading(spinKitView);
        loading.close();

        viewModel = new AuthorizeModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, NApplication.getInstance().getViewData().getnPath());

        // The receiver and filter are set up, the download-complete and connectivity actions are
        // added, then registration happens; onReceive acts only on the connectivity action.
        this.initBroadcastReceiver(this);
        this.initIntentFilter();
        this.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        this.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiverExt();

        // This activity is passed as the NMethod, so the task calls back into asynchronousAction,
        // with handler for posting results.
        asyncLoadMethod = new NAsynchronous(this, handler);

        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
        // Routes permission results to onRequestPermissionsResultExt.
        this.setPermissionListener(this);
        initView();
    }

    private void initView() {
        String version = getString(R.string.about_version);
        String versionPackage = NApplicationUtils.versionName(this);
        version = "V";
        textViewVersion.setText(String.format("%s %s", version, versionPackage));
        // Permissions are requested as the page opens. The checkbox is cleared and onAgreeClause
        // runs so the start button matches it, disabled.
        int ret = getPermissions(this.permissions, true);
        checkBoxAgree.setChecked(false);
        permissionsPass = ret == 0;
        onAgreeClause();
        operatorFlagParameter = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        NMessageDefine value = NMessageDefine.valueOf(msg.what);
        switch (value) {
            case result:
                loading.close();
                if (clauseFile == null) {
                    toast.showLong(getString(R.string.message_text_download_fail));
                } else {
                    Intent intent = new Intent(this, NPDFViewerActivity.class);
                    intent.setData(NPath.getUriFromFile(this, clauseFile));
                    startActivity(intent);
                }
                break;
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResultExt(boolean isGrantedResult, String[] permissionsData, int[] grantRes) {
        // On a grant, the background load is started unless it is already running; the isRun check
        // keeps a repeated grant from starting it twice.
        if (isGrantedResult) {
            permissionsPass = true;
            if (!asyncLoadMethod.isRun()) {
                asyncLoadMethod.start();
            }
        } else {
            toast.showLong(getString(R.string.message_text_get_permission_fail));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The app-wide flag set here is what showClause reads before trying a download.
            if (this.isNetworkAvailable(context)) {
                NApplication.getInstance().setNetworkAvailable(true);
            } else {
                NApplication.getInstance().setNetworkAvailable(false);
            }
        }
    }

    @Override
    public void asynchronousAction(Object method, Handler handler) {
        // Ids are compared so that onWaitLoad runs only for this activity's own task.
        if (((NAsynchronous) method).getId().equals(asyncLoadMethod.getId())) {
            onWaitLoad();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.buttonStart:
                onStartPage();
                break;
            case R.id.checkBoxAgree:
                onAgreeClause();
                break;
            case R.id.textViewClause1:
                onOpenClause1();
                break;
            case R.id.textViewClause2:
                onOpenClause2();
                break;
        }
    }

    @Override
    public void OnChangeFragmentData(int tabType, int eventId, int messageId, Object data, boolean errorFlag) {

    }

    @Override
    public void OnRequestData(int methodId, Object id, int code, String msg) {
        if (code != 0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", code, msg);
        }
    }

    @Override
    public void OnDownloadFileFinish(int methodId, Object httpPath, Object localFile) {
        Message message = null;
        if (methodId == NDataService.MethodId.downloadClause.value()) {
            clauseIndex = Integer.parseInt(httpPath.toString());
            clauseFile = (File) localFile;
            message = new Message();
            message.what = NMessageDefine.result.value();
        }
        if (message != null) {
            handler.sendMessage(message);
        }
    }

    private void onOpenClause1() {
        int index = 0;
        showClause(index);
    }

    private void onOpenClause2() {
        int index = 1;
        showClause(index);
    }

    private void showClause(int index) {
        if (loading.isShow()) {
            return;
        }
        // No download is attempted while the network flag from onReceive is false.
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }

        if (!permissionsPass) {
            // If permissions are still missing, they are requested again and the clause request is
            // saved for onWaitLoad to repeat.
            int ret = getPermissions(this.permissions, true);
            if (ret != 0) {
                log.debug("showClause->call getPermissions,%d", ret);
                // remember the request so it can be repeated once loading has finished
                operatorFlagParameter = new Object[]{1, index};
                return;
            }
        }

        clauseFile = null;
        int ret = viewModel.getClauseFile(index);
        if (ret != 0) {
            toast.showLong(getString(R.string.message_text_download_fail));
            return;
        }
        loading.show();
    }

    private void onAgreeClause() {
        boolean enable = checkBoxAgree.isChecked();
        // The start button simply follows the checkbox; update() redraws the NLoadButton after the
        // change.
        buttonStart.setEnabled(enable);
        buttonStart.update();
    }

    private void onStartPage() {
        try {
            // The config is loaded first, so the save writes the existing settings plus the new
            // date; a load or save failure shows a toast and keeps the user on this page.
            NLocalConfig config = new NLocalConfig(this);
            int ret = config.loadAppConfig();
            if (ret != 0) {
                log.errorMessage("onStartPage->call loadAppConfig fail,%d", ret);
                toast.showLong(getString(R.string.message_text_failure));
                return;
            }
            // The agreement moment is stored as the millisecond value of the current local time.
            config.setLastAgreeAuthorizeDate(DateTime.getLocalTime().getTime());
            ret = config.saveAppConfig();
            if (ret != 0) {
                log.errorMessage("onStartPage->call saveAppConfig fail,%d", ret);
                toast.showLong(getString(R.string.message_text_failure));
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            // Finishing removes the consent page, so Back from MainActivity does not return to it.
            this.finish();
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void onWaitLoad() {
        try {
            // Any result other than 400 or 0 leaves the checkbox as it is and does not replay the
            // saved request.
            int ret = NApplication.getInstance().getViewData().check(this);
            // both 400 and 0 let the page continue
            if (ret == 400 ||
                    ret == 0) {
                // The view changes are posted through handler instead of being made directly
                // inside the asynchronous action.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkBoxAgree.setEnabled(true);
                            if (operatorFlagParameter != null) {
                                Object[] data = (Object[]) operatorFlagParameter;
                                // Only tag 1 is known: it reopens the clause whose index was saved
                                // in data[1].
                                if (((Integer) data[0]) == 1) {
                                    showClause((Integer) data[1]);
                                }
                            }
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            log.error(e);
        }
    }
}
