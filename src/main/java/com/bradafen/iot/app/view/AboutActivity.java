/*
 * Shows the app version, opens the configured root URL in a browser, and downloads a clause
 * document by index and opens it in the PDF viewer. A click on a clause calls showClause, which
 * asks the view model for the file and shows the spinner. The view model answers through
 * OnDownloadFileFinish, which stores the file and sends a result message through handler to
 * handleMessage. handleMessage closes the spinner and either opens the viewer or shows a failure
 * toast. clauseFile is the shared state: it is cleared before each request, so a null at result
 * time means the download gave no file.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.AboutModel;
import com.bradafen.iot.app.viewModel.AboutModelImpl;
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

import java.io.File;

import nl.beldelix.StringUtil;

public class AboutActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {
    private TextView textViewVersion;
    private TextView textViewClause1;
    private TextView textViewClause2;
    private LinearLayout layoutIntroduced;

    private AboutModel viewModel;
    /**
     * Set from the download callback, where httpPath carries the clause index as text.
     */
    private int clauseIndex;
    /**
     * Null while a download is pending or after one that returned no file; handleMessage reads it
     * to choose between viewer and toast.
     */
    private File clauseFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        textViewClause1 = (TextView) findViewById(R.id.textViewClause1);
        textViewClause2 = (TextView) findViewById(R.id.textViewClause2);
        layoutIntroduced = (LinearLayout) findViewById(R.id.layoutIntroduced);
        layoutIntroduced.setOnClickListener(this);
        textViewClause1.setOnClickListener(this);
        textViewClause2.setOnClickListener(this);
        SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The spinner is created and closed right away, so it starts hidden; showClause later
        // treats a visible spinner as a busy flag.
        loading = new NLoading(spinKitView);
        loading.close();

        // The listener setters and registerObject are reached through a cast to NBaseViewModeImpl,
        // which ties this screen to that implementation; registerObject hands the app-wide NPath
        // to the view model.
        viewModel = new AboutModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, NApplication.getInstance().getViewData().getnPath());
        // Kept in the field so that showClause can check the same list again before each download.
        this.permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
        getPermissions(this.permissions, true);
        initView();
    }

    private void initView() {
        String version = getString(R.string.about_version);
        String versionPackage = NApplicationUtils.versionName(this);
        // The label and version name are joined with one space, e.g. "Version" and "1.2.3" give
        // "Version 1.2.3".
        textViewVersion.setText(String.format("%s %s", version, versionPackage));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        // Only the result code is handled, and the method returns false in every case.
        NMessageDefine value = NMessageDefine.valueOf(msg.what);
        switch (value) {
            case result:
                loading.close();
                if (clauseFile == null) {
                    toast.showLong(getString(R.string.message_text_download_fail));
                } else {
                    Intent intent = new Intent(this, NPDFViewerActivity.class);
                    // NPath builds the Uri the viewer opens from the downloaded local file.
                    intent.setData(NPath.getUriFromFile(this, clauseFile));
                    startActivity(intent);
                }
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the view id picks the action.
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.layoutIntroduced:
                onIntroduced();
                break;
            case R.id.textViewClause1:
                onOpenClause1();
                break;
            case R.id.textViewClause2:
                onOpenClause2();
                break;
        }
    }

    /**
     * Left empty: this screen ignores fragment data changes.
     */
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
        // Only clause downloads are handled; for them httpPath holds the index, so a non-numeric
        // value would make parseInt throw NumberFormatException.
        if (methodId == NDataService.MethodId.downloadClause.value()) {
            clauseIndex = Integer.parseInt(httpPath.toString());
            clauseFile = (File) localFile;
            message = new Message();
            message.what = NMessageDefine.result.value();
        }
        if (message != null) {
            // Sending through handler defers the viewer launch to handleMessage rather than doing
            // it inside the callback.
            handler.sendMessage(message);
        }
    }

    private void onIntroduced() {
        String url = NApplication.getInstance().getViewData().getLocalConfig().getRootUrl();
        // With no root URL configured, the click does nothing.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String packageName = "com.android.browser";
        String className = "com.android.browser.BrowserActivity";
        // The stock browser is tried first; if no such activity resolves, the component is cleared
        // so any app that handles ACTION_VIEW for the URL can open it.
        i.setClassName(packageName, className);
        if (i.resolveActivity(getPackageManager()) == null) {
            i.setComponent(null);
        }
        startActivity(i);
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
        // A visible spinner means a download is already running, so repeated clicks are ignored.
        if (loading.isShow()) {
            return;
        }
        // Any nonzero result is treated as missing permissions and stops the download.
        int ret = getPermissions(this.permissions, false);
        if (ret != 0) {
            toast.showLong(getString(R.string.message_text_get_permission_fail));
            return;
        }

        // Cleared so a file from an earlier download cannot be shown if this request gives none.
        clauseFile = null;
        // A nonzero return means the request did not start, so the spinner is shown only when it
        // did.
        ret = viewModel.getClauseFile(index);
        if (ret != 0) {
            toast.showLong(getString(R.string.message_text_download_fail));
            return;
        }
        loading.show();
    }
}
