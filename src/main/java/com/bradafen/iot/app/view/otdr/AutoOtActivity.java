/*
 * Displays fiber test traces across tabbed chart, list and event-map fragments, and runs tests on
 * a device through the view model. It also opens, saves and shares trace files and exports a PDF
 * report. The launch mode from the intent extras picks the tab set, which buttons are enabled and
 * where decision conditions come from. The work type kept in the shared AutoOt view parameter
 * (Open or Test) drives the file-name bar and which file-menu items are enabled. The loader, the
 * current trace index, the current test result and the test flag are shared by every flow.
 * Fragments read that state back through the extension-handler callbacks and are refreshed with
 * updateTab.
 */
package com.bradafen.iot.app.view.otdr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.extend.NNdkJni;
import com.bradafen.iot.app.otdr.NParameter;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.NMessageDefine;
import com.bradafen.iot.app.view.control.NFilePicker;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.app.viewModel.otdr.AutoOtModel;
import com.bradafen.iot.app.viewModel.otdr.AutoOtModelImpl;
import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.view.NBaseViewParameter;
import com.bradafen.iot.otdrlibrary.view.NOTWorkType;
import com.bradafen.iot.otdrlibrary.view.NPDFActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.controls.NMenu;
import com.bradafen.iot.otdrlibrary.view.fragments.AutoOtTab0;
import com.bradafen.iot.otdrlibrary.view.fragments.AutoOtTab1;
import com.bradafen.iot.otdrlibrary.view.fragments.AutoOtTab2;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTErrorCode;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTExtensionsHandler;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTResultView;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFDocument;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFOpticalFiberData;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.controls.NBaseActivity;
import com.norlevan.android.utils.controls.NMessageBox;
import com.norlevan.android.utils.controls.NSimpleEditTextFilter;
import com.norlevan.android.utils.controls.NTabControl;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NDecisionCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.calbetor.NBaseInfo;
import nl.beldelix.DateTime;

/**
 * Three kinds of input reach the activity. The view model reports through OnRequestData, the tab
 * fragments call back through NOTExtensionsHandler, and handleMessage decodes the success and fail
 * codes that exportReport sends through handler. UI work that starts on a view-model callback is
 * posted to handler rather than done in place.
 */
public class AutoOtActivity extends NActivity implements OnRequestDataListener, OnDownloadFileListener
        , NBaseActivity.NBaseActivityPermissionListener, NTabControl.NTabControlChangedListener
        , NOTExtensionsHandler, NAsynchronous.NMethod {

    /**
     * Shows the trace file name. It can be edited only in the Test work type when the mode is not
     * MultiCoreOT, and saveFile reads the name to save under from it.
     */
    private EditText editTextFileName;
    private LinearLayout layoutFileName;
    private LinearLayout layoutFooter;

    private FragmentManager fragmentManager;
    private NTabControl mTabHost;
    private FrameLayout mTabHostView;
    private TextView textViewLoad;
    private TextView textViewInfo;

    private NMenu menuFile;
    private NFilePicker nFilePicker;

    private NImageButton footerButton0;
    private NImageButton footerButton1;
    private NImageButton footerButton2;

    private SpinKitView spinkitView;
    /**
     * Entry i is the fragment for tab i as added by initTab, so onNTabChanged and
     * getCurrentFragment can index it by the current tab.
     */
    private NFragment[] fragments;
    private AutoOtModel viewModel;

    /**
     * Read from the "mode" intent extra in readParameter. It chooses the tab arrays, the enabled
     * buttons and menu items, and the source of decision conditions.
     */
    private NOTMode mode;
    /**
     * Read from the "resultView" extra. When it is MultiCore, saveFile in the Test work type calls
     * saveAndClose instead of writing a file.
     */
    private NOTResultView resultView;
    private String[] testInfoArray;
    /**
     * The name or path last used by saveFile. It becomes a full path through getFullSorName and
     * then getSorDir before it is written.
     */
    private String fileName;

    /**
     * True from a successful otdrStart until otdrCancel or otdrTestFinish. While set,
     * onNTabChanged pins tab 0, footer button 2 acts as stop, and exitRemoteControlMode cancels
     * the running test.
     */
    private boolean testFlag;
    /**
     * The requested orientation captured in readParameter, before any test locks it. otdrCancel
     * restores it.
     */
    private int defaultOrientation;

    private NPath nPath;

    /**
     * The loaded set of traces. openFileFromFileName replaces it, otdrStart sets it to null,
     * onPause stores it in the shared AutoOt view parameter, and initUI restores it from there
     * when the activity is recreated.
     */
    private NSorLoader sorLoader;
    /**
     * Index into the loader's file list, its DataSor list and its chart groups, all at once. It is
     * reset to 0 whenever a file set is opened or a test starts.
     */
    private int currentLoaderSorIndex;
    /**
     * Marker positions taken from the first and last event when a file is opened. Fragments update
     * them through onSetALabelX and onSetBLabelX, and exportReport copies them into the first
     * fiber entry of the PDF.
     */
    private float aLabelX;
    private float bLabelX;

    private DeviceModel deviceModel;
    private DeviceInformation deviceInformation;
    private NAsynchronous testMethod;
    /**
     * The DataSor being worked on in the Test work type. When it is non-null,
     * updateFileNameAndMenu enables Save, Attributes and Report. It is cleared when a test starts
     * or a file is opened.
     */
    private DataSor currentTestResult;
    /**
     * Parsed from the "errorCode" entry of a failed command, or -1 when the entry or the map is
     * absent. The runnable posted from OnRequestData reads it later on the handler's thread.
     */
    private int deviceResponseErrorCode;
    /**
     * Indexed 1 to 7 by the known device error codes in OnRequestData.
     */
    private String[] otdrErrorArray;
    /**
     * Path of a remote test result just written to disk. The posted runnable in
     * onSaveRemoteTestResult opens it afterwards.
     */
    private String resultTestFileName;

    /**
     * Searched by wavelength in getCondition, but only in the two multi-core modes. When it is
     * null, that lookup returns null.
     */
    private List<NDecisionCondition> conditionList;

    /**
     * Set-up order matters. Views and listeners come first, then the view-model wiring, then
     * readParameter, because every tab array and initUI depend on mode. initTab follows, then the
     * file-name bar and menu state. Any exception is logged, and the remaining steps are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_ot);

        editTextFileName = (EditText) findViewById(R.id.editTextFileName);
        layoutFileName = (LinearLayout) findViewById(R.id.layout_file_name);
        layoutFooter = (LinearLayout) findViewById(R.id.layout_footer);
        mTabHost = (NTabControl) findViewById(R.id.main_tab);
        mTabHostView = (FrameLayout) findViewById(R.id.main_view);
        textViewLoad = (TextView) findViewById(R.id.textViewLoad);
        textViewInfo = (TextView) findViewById(R.id.textViewInfo);

        footerButton0 = (NImageButton) findViewById(R.id.footerBtn0);
        footerButton1 = (NImageButton) findViewById(R.id.footerBtn1);
        footerButton2 = (NImageButton) findViewById(R.id.footerBtn2);
        footerButton0.setOnClickListener(this);
        footerButton1.setOnClickListener(this);
        footerButton2.setOnClickListener(this);
        footerButton2.setUseCheckBox(true);

        menuFile = new NMenu(this, R.layout.menu_auto_ot_file);
        menuFile.findViewById(R.id.menuFileItem0).setOnClickListener(this);
        menuFile.findViewById(R.id.menuFileItem1).setOnClickListener(this);
        menuFile.findViewById(R.id.menuFileItem2).setOnClickListener(this);
        menuFile.findViewById(R.id.menuFileItem3).setOnClickListener(this);
        menuFile.findViewById(R.id.menuFileItem4).setOnClickListener(this);
        menuFile.findViewById(R.id.menuFileItem5).setOnClickListener(this);
        // Save, Share file, Attributes and Report start disabled until updateFileNameAndMenu
        // decides from the work type and the current test result.
        menuFile.setEnable(R.id.menuFileItem1, false);
        menuFile.setEnable(R.id.menuFileItem3, false);
        menuFile.setEnable(R.id.menuFileItem4, false);
        menuFile.setEnable(R.id.menuFileItem5, false);

        spinkitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The spinner wrapper shown while a test waits to start or a PDF is being built.
        loading = new NLoading(spinkitView);

        fragmentManager = this.getSupportFragmentManager();
        nFilePicker = new NFilePicker(this);
        NSimpleEditTextFilter.setEtFilter(editTextFileName);

        nPath = NApplication.getInstance().getViewData().getnPath();
        permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.INTERNET",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.WRITE_SYNC_SETTINGS",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_FINE_LOCATION"
        };
        setPermissionListener(this);
        // A return of 0 lets updateLocal run right away. Otherwise updateLocal waits until
        // onRequestPermissionsResultExt reports a true result.
        int permission = this.getPermissions(permissions, true);
        testMethod = new NAsynchronous(this, handler);

        this.testInfoArray = getResources().getStringArray(R.array.test_info_array);
        this.otdrErrorArray = getResources().getStringArray(R.array.otdr_response_code_array);

        // Results, progress and device errors come back through OnRequestData. The NPath
        // registered here is the same one this activity uses to build file paths.
        viewModel = new AutoOtModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, nPath);

        try {
            // readParameter also runs initUI, which restores or clears the shared loader before
            // the tabs and the file name are built.
            this.readParameter(savedInstanceState);

            if (permission == 0) {
                this.updateLocal();
            }

            this.initTab();
            this.initFileName();
            this.updateFileNameAndMenu();
            this.fillData();
        } catch (Exception ex) {
            this.log.error(ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.debug("AutoOtActivity::onStop->end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the loader in the shared AutoOt view parameter, so that initUI can restore it when
        // savedInstanceState is not null.
        NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).setResult(sorLoader);
        log.debug("AutoOtActivity::onPause->end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.debug("AutoOtActivity::onDestroy->end");
    }

    @Override
    public void OnDownloadFileFinish(int methodId, Object result, Object url) {
    }

    /**
     * success and fail come from exportReport's background thread. On success the PDF document is
     * already stored in the view data, so NPDFActivity is opened. finish and cancel are routed to
     * otdrTestFinish and otdrCancel. The method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        NMessageDefine messageDefine = NMessageDefine.valueOf(msg.what);
        switch (messageDefine) {
            case success:
                restoreFooterButton1();
                startActivity(new Intent(AutoOtActivity.this, NPDFActivity.class));
                break;
            case fail:
                restoreFooterButton1();
                toast.showShort(getString(R.string.auto_ot_message_export_pdf_fail));
                break;
            case finish:
                this.otdrTestFinish();
                break;
            case cancel:
                this.otdrCancel();
                break;
        }

        return false;
    }

    /**
     * While a test runs, a switch to any tab other than 0 is undone right away, so only the trace
     * view can be shown.
     */
    @Override
    public void onNTabChanged(int index) {
        if (this.testFlag) {
            if (this.mTabHost.getCurrentTab() != 0) {
                this.mTabHost.setCurrentTab(0);
                return;
            }
        }

        // All fragments are hidden and only the current one is shown, all in one transaction. For
        // example, with tab 1 current, tab 1 gets the select colour and fragment 1 is shown, while
        // tabs 0 and 2 are black with their normal icons.
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        int[] img = this.getTabsImg();
        int[] imgLight = this.getTabsImgLight();

        this.hideFragments(transaction);

        for (int ii = 0; ii < this.mTabHost.size(); ii++) {
            View view = this.mTabHost.getTab(ii);
            TextView txt = view.findViewById(R.id.foot_tv);
            ImageView iv = view.findViewById(R.id.foot_iv);

            if (ii == this.mTabHost.getCurrentTab()) {
                view.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                iv.setImageResource(imgLight[ii]);
                transaction.show(fragments[ii]);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                iv.setImageResource(img[ii]);
            }
        }

        transaction.commit();
        // Any change of tab also leaves full-screen mode and brings back the tab bar and footer.
        this.fullScreen(false);
    }

    /**
     * Three request codes are handled here. 1001 is the file picker, 100 is the settings screen
     * from openOtdrSettings, and 105 is the attribute editor from setSorAttribute. The last two
     * are acted on only when they return RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // file picker result
            if (requestCode == 1001) {
                // A return of 0 from getData means files were chosen. Each name is joined to the
                // picker's folder, so folder "/data/sor" with name "a.sor" gives
                // "/data/sor/a.sor". All of the files are opened into one loader, and the bar
                // shows the first name.
                int result = this.nFilePicker.getData(data);
                if (result == 0) {
                    String filePath = this.nFilePicker.getCurrentPath();
                    List<String> fileName = this.nFilePicker.getFileNames();
                    String[] fileFullName = new String[fileName.size()];
                    for (int i = 0; i < fileFullName.length; i++) {
                        fileFullName[i] = String.format("%s%s%s", filePath, File.separator, fileName.get(i));
                    }

                    result = this.openFileFromFileName(fileFullName);
                    // If opening fails, the toast has already been shown, and the result is not
                    // forwarded to the fragment.
                    if (result != 0) {
                        return;
                    }

                    this.updateFileName(fileName.get(0));
                }

                // The current fragment receives the picker result whenever the open did not fail,
                // including when getData returned non-zero.
                NFragment fragment = this.getCurrentFragment();
                if (fragment == null) {
                    this.log.errorMessage("onActivityResult->fragment is null");
                    return;
                }

                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            // The settings screen returns a startFlag. After the current tab is refreshed, a value
            // of 1 starts a test unless one is already running.
            Bundle retResult = data.getExtras();
            int startFlag = retResult.getInt("startFlag");

            this.updateTab(true);
            if (startFlag == 1) {
                if (!this.testFlag) {
                    this.otdrStart();
                }
            }
        } else if (requestCode == 105 && resultCode == Activity.RESULT_CANCELED) {
            // The attribute editor's changes come back through the shared view data. updateDatasor
            // must run before the tab refresh so that the edited DataSor is the one shown.
            this.updateDatasor();
            this.updateTab(true);
        }
    }

    @Override
    public void onRequestPermissionsResultExt(boolean result, String[] permissions, int[] grantResults) {
        // updateLocal runs only when the permission request reports success. Any exception it
        // throws is logged.
        if (result) {
            try {
                this.updateLocal();
            } catch (Exception e) {
                this.log.error(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // NImageButton.getId resolves the id for both the footer buttons and the plain menu views,
        // so one switch handles all nine click sources.
        int viewId = NImageButton.getId(v);
        switch (viewId) {
            case R.id.footerBtn0:
                this.openOtdrSettings();
                break;
            case R.id.footerBtn1:
                this.menuFile.PopupToBottom(footerButton0, 0, 0);
                break;
            case R.id.footerBtn2:
                // Footer button 2 is a check-style toggle, and test() starts or stops depending on
                // testFlag.
                this.test();
                break;
            case R.id.menuFileItem0:
                this.openFile();
                break;
            case R.id.menuFileItem1:
                this.saveFile();
                break;
            case R.id.menuFileItem2:
                this.shareScreen();
                break;
            case R.id.menuFileItem3:
                this.shareFile();
                break;
            case R.id.menuFileItem4:
                this.setSorAttribute();
                break;
            case R.id.menuFileItem5:
                this.exportReport();
                break;
        }
    }

    @Override
    public void OnRequestData(int methodId, Object result, int code, String message) {
        // A non-zero code is only logged here. The branches below still run, and the fail branch
        // hands the code to showResponseMessage when the device error is not a known one.
        if (code != 0) {
            this.log.errorMessage("OnRequestData->code=%d,message=%s", code, message);
        }

        try {
            if (methodId == NDataService.MethodId.websocketExecuteCommandFail.value()) {
                // The device error code arrives as a string in the result map. For example,
                // {"errorCode":"3"} parses to 3. A non-numeric string throws, and the throw is
                // caught and logged below before any cancel is posted.
                if (result != null && result instanceof Map) {
                    Map mapResult = (Map) result;
                    if (mapResult.containsKey("errorCode")) {
                        this.deviceResponseErrorCode = Integer.parseInt((String) mapResult.get("errorCode"));
                    } else {
                        this.deviceResponseErrorCode = -1;
                    }
                } else {
                    this.deviceResponseErrorCode = -1;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The UI is returned to idle first, and then the error text is shown.
                        otdrCancel();

                        NOTErrorCode notErrorCode = NOTErrorCode.valueOf(deviceResponseErrorCode);
                        // Each known device error has a fixed slot from 1 to 7 in otdrErrorArray.
                        // Any other value, including -1, falls to the generic response message for
                        // websocketExecuteCommandFail.
                        switch (notErrorCode) {
                            case WithLightTest:
                                toast.showLong(otdrErrorArray[1]);
                                break;
                            case HardwareError:
                                toast.showLong(otdrErrorArray[2]);
                                break;
                            case HardwareCommunication:
                                toast.showLong(otdrErrorArray[3]);
                                break;
                            case DataException:
                                toast.showLong(otdrErrorArray[4]);
                                break;
                            case Retain1:
                                toast.showLong(otdrErrorArray[5]);
                                break;
                            case Retain2:
                                toast.showLong(otdrErrorArray[6]);
                                break;
                            case SoftwareError:
                                toast.showLong(otdrErrorArray[7]);
                                break;
                            default:
                                NDataService.showResponseMessage(AutoOtActivity.this, AutoOtActivity.this.toast
                                        , NDataService.MethodId.websocketExecuteCommandFail, code);
                                break;
                        }
                    }
                });
            } else if (methodId == NDataService.MethodId.websocketExitRemoteControl.value()) {
                // When the device leaves remote-control mode, the activity shows a notice and
                // closes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast.showLong(getString(R.string.message_text_device_exit_remote_control_mode));
                        finish();
                    }
                });
            } else if (methodId == NDataService.MethodId.websocketExecuteCommandProgress.value()) {
                // Progress shows the loading label and the testing message on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewLoad.setVisibility(View.VISIBLE);
                        textViewInfo.setText(getString(R.string.message_text_device_otdr_testing));
                    }
                });
            } else if (methodId == NDataService.MethodId.websocketExecuteCommandSuccess.value()) {
                // Handler runnables run in the order they were posted. otdrCancel therefore runs
                // before the runnable posted by onSaveRemoteTestResult, so its blanking of the
                // file name is overwritten by the saved result's name.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        otdrCancel();
                    }
                });

                // The success result must be the raw file bytes. A result of any other type fails
                // the cast and is only logged.
                this.onSaveRemoteTestResult((byte[])result);
            }
        } catch (Exception ex) {
            this.log.error(ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so that back() can set the multi-core result and leave
        // remote-control mode as it closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The NOTExtensionsHandler callbacks let the tab fragments read the activity's test flag,
     * loader, index and conditions, and write the marker positions.
     */
    @Override
    public boolean onGetTestFlag() {
        return testFlag;
    }

    @Override
    public void onFullScreen(boolean screen) {
        this.fullScreen(screen);
    }

    @Override
    public NSorLoader onGetSorLoader() {
        return sorLoader;
    }

    @Override
    public int onGetCurrentLoaderSorIndex() {
        return currentLoaderSorIndex;
    }

    @Override
    public void onSetALabelX(double x) {
        // The fragment's double position is narrowed to float, the type used in the PDF export.
        this.setaLabelX((float) x);
    }

    @Override
    public void onSetBLabelX(double x) {
        this.setbLabelX((float) x);
    }

    @Override
    public NDecisionCondition onGetCondition(int waveLength) {
        return this.getCondition(waveLength);
    }

    /**
     * The mode and result view come from the launch extras. Bundle.getInt reads a missing key as
     * 0.
     */
    private void readParameter(Bundle savedInstanceState) {
        Bundle bundle = this.getIntent().getExtras();
        this.mode = NOTMode.valueOf(bundle.getInt("mode"));
        this.resultView = NOTResultView.valueOf(bundle.getInt("resultView"));
        // The orientation is captured before any test can lock it, so otdrCancel has a value to
        // restore.
        this.defaultOrientation = this.getRequestedOrientation();
        this.initUI(savedInstanceState);
    }

    private void initUI(Bundle savedInstanceState) {
        try {
            // MultiCoreOT disables only the Open menu item. MultiCoreResult and Browser disable
            // the settings and test buttons, so they can only view results.
            if (this.mode == NOTMode.MultiCoreOT) {
                this.menuFile.setEnable(R.id.menuFileItem0, false);
            } else if (this.mode == NOTMode.MultiCoreResult) {
                footerButton0.setEnabled(false);
                footerButton2.setEnabled(false);
            } else if (this.mode == NOTMode.Browser) {
                footerButton0.setEnabled(false);
                footerButton2.setEnabled(false);

                NBaseViewParameter baseViewParameter = NApplication.getInstance().getViewData()
                        .getView(NViewDefine.AutoOt.value());
                // On a fresh Browser start, the stored loader is cleared and the File handed over
                // in the DeviceCloudDrive view parameter, if any, is opened. On recreation the
                // loader saved in onPause is restored instead.
                if (savedInstanceState == null) {
                    baseViewParameter.clear();
                    baseViewParameter = NApplication.getInstance().getViewData()
                            .getView(NViewDefine.DeviceCloudDrive.value());
                    if (baseViewParameter.getData() != null) {
                        this.openFile((File) baseViewParameter.getData());
                    }
                } else {
                    if (baseViewParameter.getResult() != null) {
                        this.sorLoader = (NSorLoader) baseViewParameter.getResult();
                    }
                }
            } else if (this.mode == NOTMode.RemoteControl) {
                // Remote control starts listening to the device socket. It then takes the device
                // model and information from slots 0 and 1 of the DeviceDetails data array.
                this.viewModel.installWebSocketListener();
                Object[] deviceInfo = (Object[]) NApplication.getInstance().getViewData()
                        .getView(NViewDefine.DeviceDetails.value()).getData();
                this.deviceModel = (DeviceModel) deviceInfo[0];
                this.deviceInformation = (DeviceInformation) deviceInfo[1];

                NBaseViewParameter baseViewParameter = NApplication.getInstance().getViewData()
                        .getView(NViewDefine.AutoOt.value());
                if (savedInstanceState == null) {
                    baseViewParameter.clear();
                } else {
                    if (baseViewParameter.getResult() != null) {
                        this.sorLoader = (NSorLoader) baseViewParameter.getResult();
                    }
                }
            } else {
                NBaseViewParameter baseViewParameter = NApplication.getInstance().getViewData()
                        .getView(NViewDefine.AutoOt.value());
                // In the other modes a fresh start drops any loader left in the shared parameter,
                // and a recreation takes it back.
                if (savedInstanceState == null) {
                    baseViewParameter.clear();
                } else {
                    if (baseViewParameter.getResult() != null) {
                        this.sorLoader = (NSorLoader) baseViewParameter.getResult();
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        } finally {
            // Whatever path initUI takes, the activity starts out not testing.
            this.testFlag = false;
        }
    }

    /**
     * The text, image and class arrays are walked in parallel. Each known class gets a fragment
     * that calls back into this activity. The fragment is added to main_view under its simple
     * class name, and a tab view is added with the same tag. For example, EventMap builds two
     * tabs, and the second one hides its right border as the last tab.
     */
    private void initTab() {
        String[] title = getTabsTxt();
        int[] img = getTabsImg();
        Class[] clazz = getFragmentClassArray();
        NFragment fragment = null;

        fragments = new NFragment[clazz.length];

        try {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            for (int i = 0; i < title.length; i++) {

                String clazzName = clazz[i].getSimpleName();
                if (clazz[i].getSimpleName().equals(AutoOtTab0.class.getSimpleName())) {
                    fragment = new AutoOtTab0();
                    ((AutoOtTab0) fragment).setNotExtensionsHandler(this);
                } else if (clazz[i].getSimpleName().equals(AutoOtTab1.class.getSimpleName())) {
                    fragment = new AutoOtTab1();
                    ((AutoOtTab1) fragment).setNotExtensionsHandler(this);
                } else if (clazz[i].getSimpleName().equals(AutoOtTab2.class.getSimpleName())) {
                    fragment = new AutoOtTab2();
                    ((AutoOtTab2) fragment).setNotExtensionsHandler(this);
                } else {
                    continue;
                }

                fragments[i] = fragment;
                transaction.add(R.id.main_view, fragment, clazzName);

                View view = mTabHost.addTab(R.layout.foot_item, clazzName);
                TextView tv = view.findViewById(R.id.foot_tv);
                ImageView iv = view.findViewById(R.id.foot_iv);
                tv.setText(title[i]);
                iv.setImageResource(img[i]);
                if (i == title.length - 1) {
                    FrameLayout borderRight = view.findViewById(R.id.foot_border_right);
                    borderRight.setVisibility(View.INVISIBLE);
                }

                view.setBackgroundColor(getResources().getColor(R.color.colorBlack));

            }
            // The fragments are committed together in one transaction. The change listener is set
            // before tab 0 is selected.
            transaction.commit();
            mTabHost.setNTabControlChangedListener(this);
            mTabHost.setCurrentTab(0);
        } catch (Exception e) {
            this.log.error(e);
        }
    }

    /**
     * Only hides the fragments. The caller decides which one to show in the same transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragments == null || fragments.length == 0) {
            return;
        }

        for (int ii = 0; ii < fragments.length; ii++) {
            transaction.hide(fragments[ii]);
        }
    }

    /**
     * Returns null when the tabs are not built or the current index falls outside the fragment
     * array.
     */
    private NFragment getCurrentFragment() {
        if (fragments == null || fragments.length == 0) {
            return null;
        }

        int currentTab = mTabHost.getCurrentTab();
        if (currentTab >= 0 && currentTab < fragments.length) {
            return fragments[currentTab];
        }

        return null;
    }

    /**
     * Full screen hides the tab bar, the file-name bar and the footer, and drops the top margin of
     * the content. Leaving full screen restores them with a 56dp top margin. The file-name bar is
     * shown again only in the Test work type for AutoOT or EventMap, and is otherwise left as
     * updateFileNameAndMenu set it.
     */
    public void fullScreen(boolean full) {
        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (full) {
            mTabHost.setVisibility(View.GONE);
            layoutFileName.setVisibility(View.GONE);
            layoutFooter.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, 0);
        } else {
            mTabHost.setVisibility(View.VISIBLE);
            if (type == NOTWorkType.Test.value() && (mode == NOTMode.AutoOT || mode == NOTMode.EventMap)) {
                layoutFileName.setVisibility(View.VISIBLE);
            }
            layoutFooter.setVisibility(View.VISIBLE);
            lp.setMargins(0, this.dpToPX(56), 0, 0);
        }

        mTabHostView.setLayoutParams(lp);
    }

    /**
     * Takes the DataSor edited in the attribute screen from the shared view data. In the Open work
     * type it replaces the current loader entry's data, and in the Test work type it becomes
     * currentTestResult.
     */
    private void updateDatasor() {
        DataSor dataSor = NApplication.getInstance().getViewData().getSorAttributeData();
        if (dataSor == null) {
            this.log.debug("updateDatasor->dataSor is null");
            return;
        }

        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();

        if (type == NOTWorkType.Open.value()) {
            DataSorView dataSorView = sorLoader.getDataSorList().get(currentLoaderSorIndex);
            dataSorView.setDataSor(dataSor);
        } else if (type == NOTWorkType.Test.value()) {
            this.currentTestResult = dataSor;
        } else {
            this.log.debug("updateDatasor->update sor error");
        }
    }

    /**
     * Only the current fragment is refreshed. It is given the loader and index first, and then
     * updateUI with the flag the caller chose.
     */
    private void updateTab(boolean updateData) {
        NFragment fragment = this.getCurrentFragment();
        if (fragment == null || fragment.getNFragmentExtendHandler() == null) {
            this.log.errorMessage("updateTab->fragment is null or getNFragmentExtendHandler is null");
            return;
        }

        fragment.getNFragmentExtendHandler().show(this.sorLoader, currentLoaderSorIndex);
        fragment.getNFragmentExtendHandler().updateUI(updateData);
    }


    /**
     * For each mode, this array, getFragmentClassArray, getTabsImg and getTabsImgLight must keep
     * the same length and order, because initTab and onNTabChanged index them together. EventMap
     * drops the first, chart tab from every array.
     */
    public String[] getTabsTxt() {
        if (this.mode == NOTMode.AutoOT) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab0),
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else if (this.mode == NOTMode.EventMap) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else if (this.mode == NOTMode.MultiCoreOT) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab0),
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else if (this.mode == NOTMode.MultiCoreResult) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab0),
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else if (this.mode == NOTMode.Browser) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab0),
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else if (this.mode == NOTMode.RemoteControl) {
            return new String[]{
                    getResources().getString(R.string.auto_ot_bottom_tab0),
                    getResources().getString(R.string.auto_ot_bottom_tab1),
                    getResources().getString(R.string.auto_ot_bottom_tab2)
            };
        } else {
            return null;
        }
    }

    public Class[] getFragmentClassArray() {
        if (this.mode == NOTMode.AutoOT) {
            return new Class[]{AutoOtTab0.class, AutoOtTab1.class, AutoOtTab2.class};
        } else if (this.mode == NOTMode.EventMap) {
            return new Class[]{AutoOtTab1.class, AutoOtTab2.class};
        } else if (this.mode == NOTMode.MultiCoreOT) {
            return new Class[]{AutoOtTab0.class, AutoOtTab1.class, AutoOtTab2.class};
        } else if (this.mode == NOTMode.MultiCoreResult) {
            return new Class[]{AutoOtTab0.class, AutoOtTab1.class, AutoOtTab2.class};
        } else if (this.mode == NOTMode.Browser) {
            return new Class[]{AutoOtTab0.class, AutoOtTab1.class, AutoOtTab2.class};
        } else if (this.mode == NOTMode.RemoteControl) {
            return new Class[]{AutoOtTab0.class, AutoOtTab1.class, AutoOtTab2.class};
        } else {
            return null;
        }
    }

    public int[] getTabsImg() {
        if (this.mode == NOTMode.AutoOT) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else if (this.mode == NOTMode.EventMap) {
            return new int[]{
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else if (this.mode == NOTMode.MultiCoreOT) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else if (this.mode == NOTMode.MultiCoreResult) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else if (this.mode == NOTMode.Browser) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else if (this.mode == NOTMode.RemoteControl) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map
            };
        } else {
            return null;
        }
    }

    /**
     * Every entry equals the matching getTabsImg entry, so the selected tab is marked by the
     * colorSelect background alone.
     */
    public int[] getTabsImgLight() {
        if (this.mode == NOTMode.AutoOT) {
            return new int[]{R.drawable.ic_toolbar_line_chart, R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map};
        } else if (this.mode == NOTMode.EventMap) {
            return new int[]{R.drawable.ic_toolbar_list, R.drawable.ic_toolbar_event_map};
        } else if (this.mode == NOTMode.MultiCoreOT) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map};
        } else if (this.mode == NOTMode.MultiCoreResult) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map};
        } else if (this.mode == NOTMode.Browser) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map};
        } else if (this.mode == NOTMode.RemoteControl) {
            return new int[]{
                    R.drawable.ic_toolbar_line_chart,
                    R.drawable.ic_toolbar_list,
                    R.drawable.ic_toolbar_event_map};
        } else {
            return null;
        }
    }

    /**
     * The settings screen gets the current mode and answers under request code 100, with a
     * startFlag that can start a test.
     */
    private void openOtdrSettings() {
        Intent intent = new Intent(AutoOtActivity.this, OtdrSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", this.mode.value());
        intent.putExtras(bundle);
        AutoOtActivity.this.startActivityForResult(intent, 100);
    }

    /**
     * currentTestResult is preferred, and the loader's current entry is the fallback. With neither
     * available, nothing opens. The DataSor travels to the attribute editor through the shared
     * view data and comes back through updateDatasor.
     */
    private void setSorAttribute() {
        this.menuFile.close();
        DataSor dataSor = this.currentTestResult;
        NSorLoader loader = this.sorLoader;

        if (loader != null || dataSor != null) {
            if (dataSor == null) {
                dataSor = loader.getDataSorList().get(currentLoaderSorIndex).getDataSor();
            }
        } else {
            this.log.debug("setSorAttribute->loader is null");
            return;
        }

        NApplication.getInstance().getViewData().setSorAttributeData(dataSor);
        startActivityForResult(new Intent(AutoOtActivity.this, SorAttributeActivity.class), 105);
    }

    /**
     * Undoes the busy state that exportReport sets, for both the success and the fail message.
     */
    private void restoreFooterButton1() {
        loading.close();
        footerButton1.setEnabled(true);
    }

    private void exportReport() {
        NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();

        // A report needs a loader with at least one trace. Without one, only the save-fail toast
        // is shown.
        if (this.sorLoader == null || this.sorLoader.getDataSorList().size() <= 0) {
            this.toast.showShort(getString(R.string.sor_attribute_message_save_fail));
            return;
        }

        this.loading.show();
        footerButton1.setEnabled(false);

        // The PDF is built off the main thread from every trace in the loader. The A and B markers
        // are copied only into the first fiber entry. The document is left in the shared view data
        // for NPDFActivity, and the outcome is sent as success or fail to handleMessage.
        new NAsynchronous(new NAsynchronous.NMethod() {
            @Override
            public void asynchronousAction(Object threadParameter, Handler mainThreadHandler) {
                Message message = new Message();
                try {
                    NPDFDocument pdfDocument = new NPDFDocument(AutoOtActivity.this
                            , AutoOtActivity.this.nPath
                            , NApplication.getInstance().getViewData().getParameter());

                    pdfDocument.addOpticalFiberForLoader(sorLoader);
                    NPDFOpticalFiberData opticalFiberData = pdfDocument.getOpticalFiberDataByIndex(0);
                    if (opticalFiberData != null) {
                        opticalFiberData.setaLabelX(aLabelX);
                        opticalFiberData.setbLabelX(bLabelX);
                    }

                    NApplication.getInstance().getViewData().setPDFDocument(pdfDocument);
                    message.what = NMessageDefine.success.value();
                } catch (IOException ex) {
                    AutoOtActivity.this.log.error(ex);
                    message.what = NMessageDefine.fail.value();
                } catch (Exception ex) {
                    AutoOtActivity.this.log.error(ex);
                    message.what = NMessageDefine.fail.value();
                }

                mainThreadHandler.sendMessage(message);
            }
        }, this.handler).start();

        this.menuFile.close();
    }

    /**
     * The native writer is given the DataSor and its buffer length. A return of 0 means the file
     * was written; any other code is logged with the path and shown as a save failure.
     */
    private void saveFileBySor(String fileName, DataSor dataSor) {
        NNdkJni ndkJni = new NNdkJni();
        int ret = ndkJni.NWriteSor(fileName, dataSor, dataSor.buffer.length);

        if (ret == 0) {
            this.toast.showShort(getString(R.string.sor_attribute_message_save_ok));
        } else {
            this.log.debug("saveFileBySor->%s,fail,%d", fileName, ret);
            this.toast.showShort(getString(R.string.sor_attribute_message_save_fail));
        }
    }

    /**
     * The picker lists only trace files, starting at the NPath root. Selections are handled in the
     * 1001 branch of onActivityResult.
     */
    private void openFile() {
        this.menuFile.close();
        nFilePicker.setShowOnlyExtensionSor();
        nFilePicker.openFileDialog(nPath.getRootDir(), false);
    }

    /**
     * In the Open work type, the current loaded trace is written back over its own file path. In
     * the Test work type, the result is written under the typed name in the trace folder, unless
     * the result view is MultiCore, which closes the activity instead.
     */
    private void saveFile() {
        this.menuFile.close();
        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();
        if (type == NOTWorkType.Open.value()) {
            if (this.sorLoader == null) {
                this.toast.showShort(getString(R.string.sor_attribute_message_save_fail));
                return;
            }

            // The file list and the DataSor list share the same index, so the path and the data
            // written always belong to the same trace.
            this.fileName = this.sorLoader.getFileList()[currentLoaderSorIndex];
            this.currentTestResult = this.sorLoader.getDataSorList().get(currentLoaderSorIndex).getDataSor();

            this.saveFileBySor(this.fileName, this.currentTestResult);
        } else if (type == NOTWorkType.Test.value()) {
            if (this.currentTestResult == null) {
                this.log.debug("saveFile->dataSor is null");
                return;
            }

            if (this.resultView == NOTResultView.MultiCore) {
                this.saveAndClose();
                return;
            }

            this.fileName = editTextFileName.getText().toString();
            // An empty name field stops the save with a prompt to enter a name.
            if (NBaseInfo.isNullOrEmpty(this.fileName)) {
                this.toast.showShort(getString(R.string.auto_ot_message_input_file_name));
                return;
            }

            // The typed name is also recorded on the loader's current entry before the save.
            DataSorView dataSorView = this.sorLoader.getDataSorList().get(currentLoaderSorIndex);
            dataSorView.setFileName(this.fileName);

            // An existing name triggers a Yes/No prompt. Only Yes saves, over the file that exists.
            if (this.nPath.singleSorFileNameExists(this.fileName)) {
                NMessageBox messageBox = new NMessageBox(this, NMessageBox.NMessageBoxIcon.Query
                        , NMessageBox.NMessageBoxButton.YesNo, getResources().getString(R.string.auto_ot_message_file_exist)
                        , "autoOt", new NMessageBox.NMessageBoxAction() {
                    @Override
                    public void OnClick(DialogInterface dialog, int which, String tag) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AutoOtActivity.this.fileName = nPath.getFullSorName(AutoOtActivity.this.fileName);
                            AutoOtActivity.this.fileName = nPath.getSorDir(AutoOtActivity.this.fileName);
                            AutoOtActivity.this.saveFileBySor(AutoOtActivity.this.fileName, currentTestResult);
                        }
                    }
                });

                messageBox.show();
                return;
            }

            // The name is turned into a path in the same two steps as the Yes branch of the
            // prompt: getFullSorName first, then getSorDir on its result.
            this.fileName = nPath.getFullSorName(this.fileName);
            this.fileName = nPath.getSorDir(this.fileName);

            this.saveFileBySor(this.fileName, this.currentTestResult);
        }
    }

    /**
     * Starting is ignored while a test runs.
     */
    private void otdrStart() {
        if (this.testFlag) {
            this.log.debug("otdrStart->return,testFlag is true");
            return;
        }

        try {
            NParameter parameter = NApplication.getInstance().getViewData().getParameter().clone();
            // A return of 0 means the test started. A return of 1 gets the occupied-device
            // message, and any other value gets the general start-failure message. On failure the
            // toggle is unchecked again.
            int ret = this.viewModel.startOTDRTest(this.deviceInformation, parameter);

            if (ret != 0) {
                this.log.debug("otdrStart->call startOTDRTest fail,%d", ret);

                footerButton2.setChecked(false);
                if (ret == 1) {
                    this.toast.showShort(getString(R.string.auto_ot_message_otdr_occupation_status_error));
                } else {
                    this.toast.showShort(getString(R.string.auto_ot_message_otdr_start_fail));
                }

                return;
            } else {
                NApplication.getInstance().getViewData().setAutoOtStartTest();
                // The file name is generated from the current parameters before the UI changes, so
                // the bar shows the name the result will later be saved under.
                String otdrFileName = this.nPath.generateSingleSorFileName(NApplication.getInstance()
                        .getViewData().getParameter());
                textViewLoad.setVisibility(View.INVISIBLE);
                textViewInfo.setText(getString(R.string.message_text_device_otdr_wait_start));
                textViewInfo.setVisibility(View.VISIBLE);
                loading.show();

                // Old results are dropped and tab 0 is refreshed with a null loader, so no stale
                // trace stays on screen. Settings and the file menu are locked until the test
                // ends.
                this.testFlag = true;
                this.currentTestResult = null;
                this.sorLoader = null;
                mTabHost.setCurrentTab(0);
                this.updateTab(true);
                footerButton2.setChecked(true);
                footerButton0.setEnabled(false);
                footerButton1.setEnabled(false);

                this.currentLoaderSorIndex = 0;
                this.updateFileName(otdrFileName);

                // The screen is locked to its current landscape or portrait orientation for the
                // whole test. Any other orientation value leaves it unlocked. otdrCancel restores
                // defaultOrientation.
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception ex) {
            this.log.error(ex);
            this.toast.showShort(getString(R.string.auto_ot_message_otdr_start_fail));
        }
    }

    /**
     * The UI is reset before the view model is asked to cancel. If the cancel call then fails, a
     * toast is shown, but the activity already counts as idle.
     */
    private void otdrStop() {
        if (!this.testFlag) {
            this.log.debug("otdrStop->return,testFlag is false");
            return;
        }

        this.otdrCancel();

        try {
            int ret = this.viewModel.cancelOTDRTest();

            if (ret != 0) {
                this.log.debug("otdrStop->call cancelOTDRTest fail,%d", ret);
                this.toast.showShort(getString(R.string.auto_ot_message_otdr_stop_fail));
                return;
            }
        } catch (Exception ex) {
            this.log.error(ex);
            this.toast.showShort(getString(R.string.auto_ot_message_otdr_stop_fail));
        }
    }

    /**
     * Returns the screen to idle. It clears the file-name field (updateFileName also recomputes
     * the menu), hides the status texts and releases the orientation lock.
     */
    private void otdrCancel() {
        NApplication.getInstance().getViewData().setAutoOtCancelTest();
        this.loading.close();
        this.footerButton0.setEnabled(true);
        this.footerButton1.setEnabled(true);
        this.testFlag = false;
        this.footerButton2.setChecked(false);
        this.updateTab(true);
        this.updateFileName("");
        textViewLoad.setVisibility(View.INVISIBLE);
        textViewInfo.setVisibility(View.INVISIBLE);

        this.setRequestedOrientation(this.defaultOrientation);
    }

    /**
     * Footer button 2 toggles between starting and stopping, based on testFlag alone.
     */
    private void test() {
        if (testFlag) {
            this.otdrStop();
        } else {
            this.otdrStart();
        }
    }

    /**
     * Only the Open work type shares anything: the loaded file at the current index. In the Test
     * work type the Share file item stays disabled.
     */
    private void shareFile() {
        this.menuFile.close();

        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();
        if (type == NOTWorkType.Open.value()) {
            this.shareFromFile(new File(sorLoader.getFileList()[currentLoaderSorIndex]));
        }
    }

    /**
     * Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg from the local time.
     */
    private String generateFileName() {
        Date date = DateTime.getLocalTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        return String.format("IMG_%s.jpg", DateTime.toString(sdf, date));
    }

    /**
     * The screenshot is saved under DCIM once the permissions check passes without prompting, and
     * it is shared only when saveBitmapToFile returns 0. A failed capture or save is only logged.
     */
    private void shareScreen() {
        this.menuFile.close();
        Bitmap bitmap = shotScreen(this);
        String fileName = this.generateFileName();

        if (bitmap != null) {
            fileName = this.nPath.getFileName(fileName, NBasePath.DirectoryType.DCIM);
            int ret = this.getPermissions(this.permissions, false);

            if (ret != 0) {
                this.toast.showLong(getString(R.string.message_text_get_permission_fail));
                return;
            }

            ret = this.saveBitmapToFile(fileName, bitmap);
            if (ret == 0) {
                this.shareFromFile(new File(fileName));
            } else {
                this.log.errorMessage("shareScreen->call saveBitmapToFile fail,ret=%d", ret);
            }
        } else {
            this.log.errorMessage("shareScreen->call shotScreen fail");
        }
    }

    /**
     * Setting the name always recomputes the bar colour and the menu state as well.
     */
    private void updateFileName(String fileName) {
        this.editTextFileName.setText(fileName);
        this.updateFileNameAndMenu();
    }

    /**
     * In the Open work type the bar shows just the file part of the current loaded path. In the
     * Test work type it shows a name generated from the current parameters.
     */
    private void initFileName() {
        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();

        if (type == NOTWorkType.Open.value()) {
            if (sorLoader != null) {
                String fileFullName = sorLoader.getFileList()[currentLoaderSorIndex];
                File file = new File(fileFullName);
                updateFileName(file.getName());
            }
        } else if (type == NOTWorkType.Test.value()) {
            updateFileName(this.nPath.generateSingleSorFileName(NApplication.getInstance()
                    .getViewData().getParameter()));
        }
    }

    /**
     * Open: a green, read-only bar with Save, Share file, Attributes and Report enabled. Test: a
     * yellow, editable bar (hidden in MultiCoreOT), with Save, Attributes and Report following
     * currentTestResult and Share file always off. Any other work type hides the bar and disables
     * all four. The Open and Share screen items are not touched here.
     */
    private void updateFileNameAndMenu() {
        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();
        if (type == NOTWorkType.Open.value()) {
            layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            layoutFileName.setVisibility(View.VISIBLE);
            editTextFileName.clearFocus();
            editTextFileName.setEnabled(false);

            this.menuFile.setEnable(R.id.menuFileItem1, true);
            this.menuFile.setEnable(R.id.menuFileItem3, true);
            this.menuFile.setEnable(R.id.menuFileItem4, true);
            this.menuFile.setEnable(R.id.menuFileItem5, true);
        } else if (type == NOTWorkType.Test.value()) {
            if (this.mode == NOTMode.MultiCoreOT) {
                layoutFileName.setVisibility(View.GONE);
            } else {
                layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                layoutFileName.setVisibility(View.VISIBLE);
                editTextFileName.clearFocus();
                editTextFileName.setEnabled(true);
            }

            if (this.currentTestResult != null) {
                this.menuFile.setEnable(R.id.menuFileItem1, true);
                this.menuFile.setEnable(R.id.menuFileItem3, false);
                this.menuFile.setEnable(R.id.menuFileItem4, true);
                this.menuFile.setEnable(R.id.menuFileItem5, true);
            } else {
                this.menuFile.setEnable(R.id.menuFileItem1, false);
                this.menuFile.setEnable(R.id.menuFileItem3, false);
                this.menuFile.setEnable(R.id.menuFileItem4, false);
                this.menuFile.setEnable(R.id.menuFileItem5, false);
            }
        } else {
            layoutFileName.setVisibility(View.GONE);
            this.menuFile.setEnable(R.id.menuFileItem1, false);
            this.menuFile.setEnable(R.id.menuFileItem3, false);
            this.menuFile.setEnable(R.id.menuFileItem4, false);
            this.menuFile.setEnable(R.id.menuFileItem5, false);
        }
    }

    private void checkFileName() {
        int type = NApplication.getInstance().getViewData().getView(NViewDefine.AutoOt.value()).getType().value();
        if (type == NOTWorkType.Test.value()) {
            if (this.nPath.singleSorFileNameExists(editTextFileName.getText().toString())) {
                layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorRed));
            } else {
                layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            }
        }
    }

    /**
     * Every open builds a new loader with the mode's decision conditions and starts at index 0. A
     * non-zero code from loadSorList or initChartData is returned after a toast. On success the
     * work type becomes Open, and the markers move to the first and last event of group 0. For
     * example, events at x 5.0, 120.3 and 980.0 give A=5.0 and B=980.0.
     */
    private int openFileFromFileName(String... fileFullName) {
        this.sorLoader = new NSorLoader();
        this.sorLoader.setConditionList(getConditionList());
        this.currentLoaderSorIndex = 0;

        int result = this.sorLoader.loadSorList(fileFullName);
        if (result != 0) {
            this.toast.showShort(this.getString(R.string.auto_ot_message_open_file_fail));
            this.log.debug("setAutoOtDataByFile->call loadSorList fail,%d", result);
            return result;
        }

        result = this.sorLoader.initChartData();
        if (result != 0) {
            this.toast.showShort(this.getString(R.string.auto_ot_message_open_file_fail));
            this.log.debug("setAutoOtDataByFile->call initChartData fail,%d", result);
            return result;
        }

        NApplication.getInstance().getViewData().setAutoOtOpenFile();
        this.currentTestResult = null;
        NGroupData groupData = this.sorLoader.getChartNGroupData().get(currentLoaderSorIndex);
        if (groupData.getEventData().size() > 0) {
            NEventData beginEventData = groupData.getEventData().get(0);
            NEventData endEventData = groupData.getEventData().get(groupData.getEventData().size() - 1);
            this.aLabelX = beginEventData.getX();
            this.bLabelX = endEventData.getX();
        } else {
            // With no events, the markers span the whole group, from 0 to its maximum x.
            this.aLabelX = 0;
            this.bLabelX = (float) groupData.getxMaxValue();
        }

        return result;
    }

    public void setaLabelX(float aLabelX) {
        this.aLabelX = aLabelX;
    }

    public void setbLabelX(float bLabelX) {
        this.bLabelX = bLabelX;
    }

    /**
     * MultiCoreOT returns result code 1 with an empty bundle, while saveAndClose returns 0 the
     * same way. finish does not stop this method, so remote-control clean-up still runs
     * afterwards.
     */
    private void back() {
        if (this.mode == NOTMode.MultiCoreOT) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            intent.putExtras(bundle);
            this.setResult(1, intent);
            this.finish();
        } else {
            this.finish();
        }

        this.exitRemoteControlMode();
    }

    private void saveAndClose() {
        if (this.mode == NOTMode.MultiCoreOT) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            intent.putExtras(bundle);
            this.setResult(0, intent);
            this.finish();
        } else {
            this.finish();
        }

        this.exitRemoteControlMode();
    }

    public NSorLoader getSorLoader() {
        return sorLoader;
    }

    public int getCurrentLoaderSorIndex() {
        return currentLoaderSorIndex;
    }

    /**
     * AutoOT, EventMap and RemoteControl share the global condition list. Every other mode gives
     * the loader null.
     */
    public List<NDecisionCondition> getConditionList() {
        if (this.mode == NOTMode.EventMap || this.mode == NOTMode.AutoOT) {
            return NApplication.getInstance().getViewData().getConditionList();
        } else if (this.mode == NOTMode.RemoteControl) {
            return NApplication.getInstance().getViewData().getConditionList();
        } else if (this.mode == NOTMode.MultiCoreOT) {
            return null;
        } else if (this.mode == NOTMode.MultiCoreResult) {
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * The single-test modes ask the shared view data. The multi-core modes return the first entry
     * of conditionList whose wavelength matches exactly. For example, with entries at 1310 and
     * 1550, a query for 1550 returns the second entry and a query for 1625 returns null.
     */
    public NDecisionCondition getCondition(int waveLength) {
        if (this.mode == NOTMode.EventMap || this.mode == NOTMode.AutoOT) {
            return NApplication.getInstance().getViewData().getCondition(waveLength);
        }
        else if (this.mode == NOTMode.RemoteControl) {
            return NApplication.getInstance().getViewData().getCondition(waveLength);
        }
        else if (this.mode == NOTMode.MultiCoreOT) {
            if (this.conditionList == null) {
                return null;
            }

            if (this.conditionList != null) {
                for (int ii = 0; ii < this.conditionList.size(); ii++) {
                    if (this.conditionList.get(ii).getWaveLength() == waveLength) {
                        return this.conditionList.get(ii);
                    }
                }
            }

            return null;
        } else if (this.mode == NOTMode.MultiCoreResult) {
            if (this.conditionList == null) {
                return null;
            }

            if (this.conditionList != null) {
                for (int ii = 0; ii < this.conditionList.size(); ii++) {
                    if (this.conditionList.get(ii).getWaveLength() == waveLength) {
                        return this.conditionList.get(ii);
                    }
                }
            }

            return null;
        }
        else {
            return null;
        }
    }

    @Override
    public void asynchronousAction(Object threadParameter, Handler mainThreadHandler) {

    }

    private void fillData() {
        if (this.mode == NOTMode.MultiCoreOT) {
        } else if (this.mode == NOTMode.MultiCoreResult) {
        }
    }

    /**
     * Ends a test without clearing the file name. The current tab is refreshed with
     * updateTab(false), and the menu is recomputed so that it follows currentTestResult.
     */
    private void otdrTestFinish() {
        this.testFlag = false;
        this.footerButton0.setEnabled(true);
        this.footerButton1.setEnabled(true);
        this.footerButton2.setChecked(false);
        this.updateTab(false);
        this.updateFileNameAndMenu();
    }

    public boolean getTestFlag() {
        return this.testFlag;
    }

    /**
     * Only remote control needs clean-up. A running test is cancelled on the device before the
     * socket listener is removed, and any failure is logged.
     */
    private void exitRemoteControlMode() {
        if (this.mode == NOTMode.RemoteControl) {
            try {
                if (this.testFlag) {
                    this.viewModel.cancelOTDRTest();
                }

                this.log.debug("exitRemoteControlMode->testFlag=%b", this.testFlag);
                this.viewModel.uninstallWebSocketListener(true);
            } catch (Exception ex) {
                this.log.error(ex);
            }
        }
    }

    /**
     * Runs on the thread that delivered OnRequestData. The bytes are written to a path generated
     * from the current parameters, and that path is remembered. Opening the file and showing its
     * name are posted to handler, behind the otdrCancel posted just before. The stream is closed
     * in the finally block even when the write throws.
     */
    private void onSaveRemoteTestResult(byte[] otdrTestResult) {
        FileOutputStream fs = null;

        try {
            final String fileName = this.nPath.generateSingleSorFileName(NApplication.getInstance().getViewData().getParameter());
            String fullSorName = this.nPath.getFullSorName(fileName);
            String sorDir = this.nPath.getSorDir(fullSorName);
            File file = new File(sorDir);

            fs = new FileOutputStream(file);
            fs.write(otdrTestResult);
            this.resultTestFileName = sorDir;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    int ret = openFileFromFileName(resultTestFileName);
                    if (ret != 0) {
                        toast.showLong(getString(R.string.auto_ot_message_open_file_fail));
                        return;
                    }

                    updateFileName(fileName);
                    updateTab(true);
                }
            });
        } catch (Exception ex) {
            this.log.error(ex);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ex) {
                    this.log.error(ex);
                }
            }
        }
    }

    /**
     * Used by Browser mode to open a single handed-over file by its absolute path. The file part
     * of the path fills the bar, and the current tab is refreshed.
     */
    private void openFile(File file) {
        try {
            String fileName = file.getName();
            int ret = this.openFileFromFileName(file.getAbsolutePath());

            if (ret != 0) {
                toast.showLong(getString(R.string.auto_ot_message_open_file_fail));
                return;
            }

            this.updateFileName(fileName);
            this.updateTab(true);
        } catch (Exception ex) {
            this.log.error(ex);
            toast.showLong(getString(R.string.auto_ot_message_open_file_fail));
        }
    }
}
