/*
 * Shows the details of one OTDR device and offers four actions: remote control, cloud storage, map
 * position and unbind. onCreate binds the views, registers this activity as the listener of an
 * OtdrDeviceDetailsModelImpl view model, and fills the fields from the application's view data.
 * Each action first checks the loading indicator, the network and the session expiry. Request
 * results arrive in OnRequestData, which either posts UI work to handler or sends a Message whose
 * what code handleMessage decodes through NMessageDefine. Whenever the loading indicator is shown,
 * all four action buttons ignore clicks.
 */
package com.bradafen.iot.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.app.viewModel.OtdrDeviceDetailsModel;
import com.bradafen.iot.app.viewModel.OtdrDeviceDetailsModelImpl;
import com.bradafen.iot.app.viewModel.RegisterObjectDefine;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.controls.NMessageBox;

import java.io.File;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.beldelix.DateTime;
import nl.beldelix.StringUtil;

/**
 * Of the three listener callbacks, only OnRequestData acts. OnChangeFragmentData and
 * OnDownloadFileFinish have empty bodies here.
 */
public class OTDRDeviceDetailsActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {
    private NPath nPath;
    private OtdrDeviceDetailsModel viewModel;
    /**
     * Holds the code from the most recent OnRequestData call. A later callback overwrites it.
     */
    private int responseCode;
    /**
     * Set by initView from element 0 of the DeviceDetails view data, then passed to
     * createRemoteControlSession.
     */
    private DeviceModel deviceModel;
    /**
     * Set by initView from element 1 of the DeviceDetails view data. It supplies the unbind
     * request's ids and the position check, so it stays null if initView fails.
     */
    private DeviceInformation deviceInformation;

    private ImageView imageViewDeviceIcon;
    private TextView textViewDeviceModelName;
    private TextView textViewDeviceModelCode;
    private TextView textViewDeviceSN;
    private TextView textViewDeviceModuleId;
    private TextView textViewDeviceVersion;
    private TextView textViewDeviceProductionDate;
    private TextView textViewDeviceWarrantyTo;
    private TextView textViewDeviceServiceDue;
    private TextView textViewDeviceLastLogin;
    private LinearLayout layoutButtonRemoteControl;
    private LinearLayout layoutButtonCloudStorage;
    private LinearLayout layoutButtonPosition;
    private LinearLayout layoutButtonUnbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_device_details);

        imageViewDeviceIcon = (ImageView) findViewById(R.id.imageViewDeviceIcon);
        textViewDeviceModelName = (TextView) findViewById(R.id.textViewDeviceModelName);
        textViewDeviceModelCode = (TextView) findViewById(R.id.textViewDeviceModelCode);
        textViewDeviceSN = (TextView) findViewById(R.id.textViewDeviceSN);
        textViewDeviceModuleId = (TextView) findViewById(R.id.textViewDeviceModuleId);
        textViewDeviceVersion = (TextView) findViewById(R.id.textViewDeviceVersion);
        textViewDeviceProductionDate = (TextView) findViewById(R.id.textViewDeviceProductionDate);
        textViewDeviceWarrantyTo = (TextView) findViewById(R.id.textViewDeviceWarrantyTo);
        textViewDeviceServiceDue = (TextView) findViewById(R.id.textViewDeviceServiceDue);
        textViewDeviceLastLogin = (TextView) findViewById(R.id.textViewDeviceLastLogin);
        layoutButtonRemoteControl = (LinearLayout) findViewById(R.id.layoutButtonRemoteControl);
        layoutButtonCloudStorage = (LinearLayout) findViewById(R.id.layoutButtonCloudStorage);
        layoutButtonPosition = (LinearLayout) findViewById(R.id.layoutButtonPosition);
        layoutButtonUnbind = (LinearLayout) findViewById(R.id.layoutButtonUnbind);

        // All four buttons route to this activity's onClick, which dispatches on the view id.
        layoutButtonRemoteControl.setOnClickListener(this);
        layoutButtonCloudStorage.setOnClickListener(this);
        layoutButtonPosition.setOnClickListener(this);
        layoutButtonUnbind.setOnClickListener(this);

        SpinKitView spinkitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The indicator is created and closed at once, so the screen opens without a spinner and
        // the loading.isShow() guards let the first click through.
        loading = new NLoading(spinkitView);
        loading.close();

        nPath = new NPath(this);

        // The listeners and NPath are registered before initView runs and before any button can
        // start a request. The results of those requests therefore reach this activity's
        // callbacks.
        viewModel = new OtdrDeviceDetailsModelImpl();
        ((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
        ((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);
        ((NBaseViewModeImpl) viewModel).registerObject(RegisterObjectDefine.NPath, nPath);

        // Runs last, because it writes into the views looked up above.
        initView();
    }

    @Override
    public boolean handleMessage(Message message) {
        // An unknown what value decodes to responseCode, which no case below handles, so the
        // message is ignored.
        NMessageDefine action = NMessageDefine.valueOf(message.what);
        switch (action)
        {
            // Sent by OnRequestData when the unbind code is 0. It closes the spinner, reports
            // success and closes this screen, because the device is no longer bound.
            case deviceUnBindSuccess: {
                loading.close();
                toast.showLong(getString(R.string.message_text_device_unbind_ok));
                finish();
                break;
            }
            // The error text was already posted by OnRequestData, so this only closes the spinner
            // opened in onUnbind.
            case deviceUnBindFail: {
                loading.close();
                break;
            }
        }
        // Returns false for every message, handled or not.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first, then the four action buttons are dispatched by id.
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.layoutButtonCloudStorage: {
                onCloudStorage();
                break;
            }
            case R.id.layoutButtonPosition: {
                onPosition();
                break;
            }
            case R.id.layoutButtonRemoteControl: {
                onRemoteControl();
                break;
            }
            case R.id.layoutButtonUnbind: {
                onUnbind();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class. No result is used on this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnChangeFragmentData(int methodId, int code, int result, Object data, boolean isPositive) {

    }

    @Override
    public void OnRequestData(int methodId, Object data, int code, String message) {
        // Code 0 means success in every branch below. Any other code is logged here before the
        // branch handles it.
        if (code != 0) {
            log.errorMessage("OnRequestData->code=%d,message=%s", code, message);
        }
        // The runnables posted below read the parameter code, not this field, because they run
        // later and must see the code of their own callback.
        responseCode = code;

        // Only the unbind branch sets this Message, and handleMessage turns it into the success or
        // failure path.
        Message close = null;

        if (methodId == NDataService.MethodId.deviceUnBindRequest.value()) {
            if (responseCode == 0) {
                close = new Message();
                close.what = NMessageDefine.deviceUnBindSuccess.value();
            } else {
                // On failure, two steps are needed: the response text is posted for display, and
                // the fail Message is also sent so that handleMessage closes the spinner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(OTDRDeviceDetailsActivity.this.getApplicationContext(), toast, NDataService.MethodId.deviceUnBindRequest, code);
                    }
                });
                close = new Message();
                close.what = NMessageDefine.deviceUnBindFail.value();
            }
        } else if (methodId == NDataService.MethodId.websocketLoginSuccess.value()) {
        } else if (methodId == NDataService.MethodId.websocketLoginFail.value()) {
            // After a websocket login failure, the spinner shown by onRemoteControl is closed and
            // the response text for that code is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.close();
                    NDataService.showResponseMessage(OTDRDeviceDetailsActivity.this.getApplicationContext(), toast, NDataService.MethodId.websocketLoginFail, code);
                }
            });
        } else if (methodId == NDataService.MethodId.websocketRemoteSuccess.value()) {
        } else if (methodId == NDataService.MethodId.websocketRemoteFail.value()) {
            // After a websocket remote failure, the spinner is closed and the response text for
            // that code is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.close();
                    NDataService.showResponseMessage(OTDRDeviceDetailsActivity.this.getApplicationContext(), toast, NDataService.MethodId.websocketRemoteFail, code);
                }
            });
        } else if (methodId == NDataService.MethodId.getDeviceModelConfig.value()) {
            if (responseCode == 0) {
                // The device model config arrived, so remote control proceeds. The websocket
                // listener is removed from the view model, and AutoOtActivity opens in
                // RemoteControl mode in place of this screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.close();
                        viewModel.uninstallWebSocketListener();
                        Intent mainIntent = new Intent(OTDRDeviceDetailsActivity.this, AutoOtActivity.class);
                        Bundle mode = new Bundle();
                        // The mode is passed as the "mode" int extra, holding
                        // NOTMode.RemoteControl's value.
                        mode.putInt("mode", NOTMode.RemoteControl.value());
                        mainIntent.putExtras(mode);
                        OTDRDeviceDetailsActivity.this.startActivity(mainIntent);
                        OTDRDeviceDetailsActivity.this.finish();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.close();
                        NDataService.showResponseMessage(OTDRDeviceDetailsActivity.this.getApplicationContext(), toast, NDataService.MethodId.getDeviceModelConfig, code);
                    }
                });
            }
        }

        // Sent after the branches, so the unbind outcome reaches handleMessage through the
        // handler.
        if (close != null) {
            handler.sendMessage(close);
        }
    }

    @Override
    public void OnDownloadFileFinish(int code, Object data, Object args) {
    }

    /**
     * Fills the detail views once, from the DeviceDetails entry of the application's view data.
     */
    private void initView() {
        try {
            // The entry's data is expected to be an Object[] with a DeviceModel at index 0 and a
            // DeviceInformation at index 1. A wrong shape or null throws, and the exception is
            // caught below.
            Object[] arr = (Object[])NApplication.getInstance().getViewData().getView(NViewDefine.DeviceDetails.value()).getData();
            deviceModel = (DeviceModel) arr[0];
            deviceInformation = (DeviceInformation) arr[1];
            // Each optional field shows "--" unless the device supplies a value. For example, a
            // null expire date leaves the warranty view at "--".
            String version = "--";
            String productionDate = "--";
            String warrantyTo = "--";
            String serviceDue = "--";
            String lastLogin = "--";
            if (!StringUtil.isNullOrEmpty(deviceInformation.getVersion())) {
                version = deviceInformation.getVersion();
            }
            if (deviceInformation.getProductionTime() != null) {
                productionDate = DateTime.toString(null, deviceInformation.getProductionTime());
            }
            if (deviceInformation.getExpireDate() != null) {
                warrantyTo = DateTime.toString(null, deviceInformation.getExpireDate());
            }
            if (deviceInformation.getServiceExpireDate() != null) {
                serviceDue = DateTime.toString(null, deviceInformation.getServiceExpireDate());
            }
            if (deviceInformation.getLastLoginTime() != null) {
                lastLogin = DateTime.toString(null, deviceInformation.getLastLoginTime());
            }
            textViewDeviceModelName.setText(deviceModel.getName());
            textViewDeviceModelCode.setText(deviceModel.getCode());
            textViewDeviceSN.setText(deviceInformation.getId());
            textViewDeviceModuleId.setText(deviceInformation.getModuleId());
            textViewDeviceVersion.setText(version);
            textViewDeviceProductionDate.setText(productionDate);
            textViewDeviceWarrantyTo.setText(warrantyTo);
            textViewDeviceServiceDue.setText(serviceDue);
            textViewDeviceLastLogin.setText(lastLogin);
            // The icon loads only when the model has a photo path and the file exists on disk.
            // Otherwise the layout's own image stays.
            String url = NApplication.getInstance().getViewData().getDeviceModelDefaultPhotoPath(deviceModel);
            if (!StringUtil.isNullOrEmpty(url)) {
                File photoFile = new File(url);
                if (photoFile.exists()) {
                    // Memory and disk caching are both off, so the file is read again on each
                    // load. CircleCrop draws the icon as a circle.
                    Glide.with(this)
                        .load(NBasePath.getUriFromFile(this, photoFile))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(imageViewDeviceIcon);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Builds a one-key JSON object with the value inserted verbatim, unquoted. For example,
     * getMap("a", "1") gives {"a":1}, so a string value must already carry its own quotes.
     */
    private String getMap(String key, String value) {
        return String.format("{\"%s\":%s}", key, value);
    }

    /**
     * Asks the view model to open a remote control session. A nonzero result fails at once. On
     * success the spinner stays up until OnRequestData reports a websocket failure or the device
     * model config.
     */
    private void onRemoteControl() {
        if (loading.isShow()) {
            return;
        }
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }
        // If the session has expired, the user is told and this screen closes, which applies to
        // every action.
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_user_session_expire));
            finish();
            return;
        }
        try {
            // A result of 0 means the session request was started.
            int result = viewModel.createRemoteControlSession(deviceModel, deviceInformation);
            if (result != 0)
            {
                toast.showLong(getString(R.string.message_text_create_remote_control_session_fail));
                return;
            }
            // Disabling the button blocks repeat taps, and the posted runnable re-enables it 3000
            // ms later whatever the request's outcome.
            layoutButtonRemoteControl.setEnabled(false);
            loading.show();
            toast.showLong(getString(R.string.message_text_device_remote_control_wait_agree));
            // turn on buttons
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutButtonRemoteControl.setEnabled(true);
                }
            },3000);
        } catch (Exception ex) {
            log.error(ex);
            toast.showLong(getString(R.string.message_text_failure));
        }
    }

    /**
     * Opens DeviceCloudDriveActivity with no extras, after the same spinner, network and session
     * checks.
     */
    private void onCloudStorage() {
        if (loading.isShow()) {
            return;
        }
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_user_session_expire));
            finish();
            return;
        }
        try {
            // The button is disabled so that taps during the screen switch are ignored, then
            // re-enabled 3000 ms later.
            layoutButtonCloudStorage.setEnabled(false);
            startActivity(new Intent(this, DeviceCloudDriveActivity.class));
            // turn on buttons
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutButtonCloudStorage.setEnabled(true);
                }
            },3000);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Opens MapActivity, but only when the device has a position. It uses the same spinner,
     * network and session checks as the other actions.
     */
    private void onPosition() {
        if (loading.isShow()) {
            return;
        }
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_user_session_expire));
            finish();
            return;
        }
        // The null check also covers a failed initView, which leaves deviceInformation null.
        if (deviceInformation == null || deviceInformation.getPosition() == null) {
            toast.showLong(getString(R.string.message_text_device_no_gps));
            return;
        }
        try {
            layoutButtonPosition.setEnabled(false);
            startActivity(new Intent(this, MapActivity.class));
            // turn on buttons
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutButtonPosition.setEnabled(true);
                }
            },3000);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Asks for confirmation in a Yes/No dialog before sending the unbind request. The outcome is
     * handled by OnRequestData and handleMessage.
     */
    private void onUnbind() {
        if (loading.isShow()) {
            return;
        }
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_user_session_expire));
            finish();
            return;
        }
        try {
            NMessageBox messageBox = new NMessageBox(this, NMessageBox.NMessageBoxIcon.Query, NMessageBox.NMessageBoxButton.YesNo, getResources().getString(R.string.message_text_device_unbind_query), "otdrDeviceDetails", new NMessageBox.NMessageBoxAction() {
                @Override
                public void OnClick(DialogInterface dialog, int which, String tag) {
                    // Only the Yes button sends the request. Any other button closes the dialog
                    // without acting.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The request uses the device's enterprise id and device id from
                        // deviceInformation.
                        int result = viewModel.requestDeviceUnBind(deviceInformation.getEnterpriseId(), deviceInformation.getId());
                        // A nonzero result means the request was not started. The thread-lock
                        // message is shown and the spinner is not opened, so the buttons stay
                        // usable.
                        if (result != 0) {
                            toast.showLong(getString(R.string.message_text_thread_lock));
                            return;
                        }
                        loading.show();
                    }
                }
            });
            messageBox.show();
        } catch (Exception ex) {
            log.error(ex);
        }
    }
}
