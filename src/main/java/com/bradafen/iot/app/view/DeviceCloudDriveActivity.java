/*
 * Lets the user browse a remote device's storage: it reads the chosen device from shared view
 * data, asks the view model for storage totals and, only after those arrive, for the root file
 * list. Every view-model answer comes back through OnRequestData, which stores the payload in a
 * field and posts a message; handleMessage then closes the spinner and calls the matching show or
 * open step. Folder navigation is kept in pathList, a breadcrumb that tap handlers push and pop
 * and that the failure branch rolls back through pendingPathFile. A long press downloads a file
 * and then opens or shares it from the currentSelectFile field.
 */
package com.bradafen.iot.app.view;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.adapter.DeviceFileAdapter;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.app.viewModel.DeviceCloudDriveModel;
import com.bradafen.iot.app.viewModel.DeviceCloudDriveModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NPopupMenu;
import com.norlevan.android.utils.OpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationResponseBodyV10;
import nl.dorravio.protocol.android.v10.FileInformation;
import nl.beldelix.StringUtil;

/**
 * Of the three listener interfaces implemented here, only OnRequestData does any work; the other
 * two callbacks are empty.
 */
public class DeviceCloudDriveActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener {

    /**
     * Both device fields are filled once in initView and passed to every later view-model request.
     */
    private DeviceInformation deviceInformation;
    private DeviceModel deviceModel;

    private TextView textViewUsedStorageSize;
    private ProgressBar progressBarDeviceStorage;
    private LinearLayout layoutButtonPath;
    private ListView listViewDeviceFile;

    private DeviceCloudDriveModel viewModel;
    private DeviceFileAdapter deviceFileAdapter;
    /**
     * Written by OnRequestData on success before the message is sent, then read by
     * showDeviceStorageInformation.
     */
    private DeviceStorageInformationResponseBodyV10 deviceStorageInformationResponseBodyV10;
    /**
     * Replaced by each successful list response; showDeviceFileList inserts the "..." parent row
     * into this same list, not into a copy.
     */
    private List<FileInformation> fileInformationList;
    /**
     * Breadcrumb of folders: index 0 is the root entry (alias "/", empty id) and the last entry is
     * the folder shown or being requested.
     */
    private List<FileInformation> pathList;
    /**
     * Set on long press so the popup menu and the later download result both act on the same file.
     */
    private FileInformation currentSelectFileInformation;
    /**
     * Local file returned by either download request; handleMessage decides whether it is shared
     * or opened.
     */
    private File currentSelectFile;
    /**
     * Folder already pushed onto pathList whose list request has not yet answered; both list
     * outcomes clear it.
     */
    private FileInformation pendingPathFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_cloud_drive);

        this.textViewUsedStorageSize = findViewById(R.id.textViewUsedStorageSize);
        this.progressBarDeviceStorage = findViewById(R.id.progressBarDeviceStorage);
        this.layoutButtonPath = findViewById(R.id.layoutButtonPath);
        this.listViewDeviceFile = findViewById(R.id.listViewDeviceFile);

        SpinKitView spinKitView = findViewById(R.id.spin_kit);
        this.loading = new NLoading(spinKitView);
        // The listeners are attached before initView runs, because initView starts the first
        // request and its answer is delivered only through OnRequestData.
        this.viewModel = new DeviceCloudDriveModelImpl();
        ((NBaseViewModeImpl) this.viewModel).setOnChangeFragmentDataListener(DeviceCloudDriveActivity.this);
        ((NBaseViewModeImpl) this.viewModel).setOnRequestDataListener(DeviceCloudDriveActivity.this);
        ((NBaseViewModeImpl) this.viewModel).setOnDownloadFileListener(DeviceCloudDriveActivity.this);

        this.initView();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Converts msg.what back into the enum that OnRequestData used to build the message; each
        // handled case closes the spinner first.
        NMessageDefine messageDefine = NMessageDefine.valueOf(msg.what);
        switch (messageDefine) {
            case getDeviceStorageInformationFail: {
                this.loading.close();
                break;
            }
            case getDeviceStorageInformationSuccess: {
                this.loading.close();
                this.showDeviceStorageInformation();
                break;
            }
            case getDeviceFileListFail: {
                this.loading.close();
                // Undoes the optimistic push only if the last breadcrumb entry is the very object
                // pushed (identity check) and is not the root; e.g. [/, A, B] with B pending
                // becomes [/, A], matching the list still on screen, whose breadcrumb layout was
                // never rebuilt.
                if (this.pendingPathFile != null && this.pathList.size() >= 2
                        && this.pathList.get(this.pathList.size() - 1) == this.pendingPathFile) {
                    this.pathList.remove(this.pathList.size() - 1);
                }
                this.pendingPathFile = null;
                break;
            }
            case getDeviceFileListSuccess: {
                this.loading.close();
                // Clearing the pending folder on success keeps the pushed entry in pathList for
                // good.
                this.pendingPathFile = null;
                this.showDeviceFileList();
                break;
            }
            case getDeviceFileSuccess:{
                this.loading.close();
                // Download for sharing finished, so the file in currentSelectFile is handed to the
                // share step.
                this.onDownloadSelectFile();
                break;
            }
            case getDeviceFileFail:{
                this.loading.close();
                break;
            }
            case getDeviceFileAndOpenSuccess:{
                this.loading.close();
                // Download for opening finished; onOpenSelectFile picks the viewer by file type.
                this.onOpenSelectFile();
                break;
            }
            case getDeviceFileAndOpenFail:{
                this.loading.close();
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        v.getId();
    }

    @Override
    public void OnChangeFragmentData(int dataId, int fragmentId, int methodId, Object data, boolean isSuccess) {

    }

    /**
     * Maps the method id and result code to a handler message: code 0 means success and data is
     * cast to that request's payload type, any other code shows the service's response text and
     * sends the matching failure message. An unrecognised method id leaves msg null, so nothing is
     * sent.
     */
    @Override
    public void OnRequestData(int methodId, Object data, final int code, final String message) {

        // Every non-zero code is logged with its method id and message before any branch is taken.
        if (code != 0) {
            this.log.errorMessage("OnRequestData->methodId=%d,code=%d,message=%s", methodId, code, message);
        }
        Message msg = null;
        if (methodId == NDataService.MethodId.getDeviceStorageInformation.value()) {
            if (code == 0) {
                msg = new Message();
                msg.what = NMessageDefine.getDeviceStorageInformationSuccess.value();
                // The payload is stored before sendMessage, so handleMessage always finds it
                // already set.
                this.deviceStorageInformationResponseBodyV10 = (DeviceStorageInformationResponseBodyV10) data;
            } else {
                // The error toast is queued on the same handler that runs handleMessage rather
                // than shown from this callback directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(DeviceCloudDriveActivity.this.getApplicationContext(),
                                DeviceCloudDriveActivity.this.toast, NDataService.MethodId.getDeviceStorageInformation, code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.getDeviceStorageInformationFail.value();
            }
        } else if (methodId == NDataService.MethodId.getDeviceFileList.value()) {
            if (code == 0) {
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileListSuccess.value();
                // Unchecked cast; the whole list is replaced, discarding any "..." row added to
                // the previous one.
                this.fileInformationList = (List<FileInformation>) data;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(DeviceCloudDriveActivity.this.getApplicationContext(),
                                DeviceCloudDriveActivity.this.toast, NDataService.MethodId.getDeviceFileList, code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileListFail.value();
            }
        } else if (methodId == NDataService.MethodId.getDeviceFile.value()) {
            if (code == 0) {
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileSuccess.value();
                // Both download kinds write this same field; only the message type decides what
                // happens to it next.
                this.currentSelectFile = (File) data;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NDataService.showResponseMessage(DeviceCloudDriveActivity.this.getApplicationContext(),
                                DeviceCloudDriveActivity.this.toast, NDataService.MethodId.getDeviceFile, code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileFail.value();
            }
        } else if (methodId == NDataService.MethodId.getDeviceFileAndOpen.value()) {
            if (code == 0) {
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileAndOpenSuccess.value();
                this.currentSelectFile = (File) data;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures of the open-after-download request are reported with the
                        // getDeviceFile method id.
                        NDataService.showResponseMessage(DeviceCloudDriveActivity.this.getApplicationContext(),
                                DeviceCloudDriveActivity.this.toast, NDataService.MethodId.getDeviceFile, code);
                    }
                });
                msg = new Message();
                msg.what = NMessageDefine.getDeviceFileAndOpenFail.value();
            }
        }
        if (msg != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnDownloadFileFinish(int code, Object file, Object data) {

    }

    /**
     * Seeds the breadcrumb with the root, loads the device, and starts the storage request that
     * begins the whole load sequence.
     */
    private void initView() {

        try {
            this.pathList = new ArrayList<>();
            FileInformation homeFile = new FileInformation();
            homeFile.setAlias("/");
            // The empty id marks the root: showFilePath prints the alias without a leading slash
            // for it, and the root list is requested with "".
            homeFile.setId("");
            this.pathList.add(homeFile);

            // Expects the view data stored under DeviceDetails to be an array with the model at
            // index 0 and the device information at index 1; a wrong shape throws, is logged, and
            // no request is made.
            Object[] objects = (Object[]) NApplication.getInstance().getViewData().getView(NViewDefine.DeviceDetails.value()).getData();
            this.deviceModel = (DeviceModel) objects[0];
            this.deviceInformation = (DeviceInformation) objects[1];

            int result = this.viewModel.getDeviceStorageInformation(this.deviceInformation.getId(), this.deviceInformation.getEnterpriseId());
            // A non-zero result means the request was not started, so the spinner is not shown and
            // the user only sees the toast.
            if (result != 0) {
                this.toast.showLong(this.getString(R.string.message_text_device_load_storage_information_fail));
            } else {
                this.loading.show();
            }
        }catch (Exception ex){
            this.log.error(ex);
        }
    }

    /**
     * Sizes are multiplied by 100 and truncated to int so the ProgressBar keeps two decimals:
     * total 512.25 and used 12.5 give max 51225 and progress 1250.
     */
    private void showDeviceStorageInformation() {
        if (this.deviceStorageInformationResponseBodyV10 == null) {
            return;
        }
        try {
            Double value = this.deviceStorageInformationResponseBodyV10.getTotalStorageSize() * 100;
            int maxValue = value.intValue();
            value = this.deviceStorageInformationResponseBodyV10.getUsedStorageSize() * 100;
            int progressValue = value.intValue();
            String showSize;
            // The unit depends on the used size alone: used 12.5, total 512 shows "12.50MB /
            // 512.00MB"; used 2048, total 8192 is divided by 1024 and shows "2.00GB / 8.00GB".
            if (this.deviceStorageInformationResponseBodyV10.getUsedStorageSize() < 100) {
                Double totalSize = this.deviceStorageInformationResponseBodyV10.getTotalStorageSize();
                Double useSize = this.deviceStorageInformationResponseBodyV10.getUsedStorageSize();
                showSize = String.format("%.2fMB / %.2fMB", useSize, totalSize);
            } else {
                Double totalSize = this.deviceStorageInformationResponseBodyV10.getTotalStorageSize() / 1024;
                Double useSize = this.deviceStorageInformationResponseBodyV10.getUsedStorageSize() / 1024;
                showSize = String.format("%.2fGB / %.2fGB", useSize, totalSize);
            }
            this.textViewUsedStorageSize.setText(showSize);

            this.progressBarDeviceStorage.setMax(maxValue);
            this.progressBarDeviceStorage.setProgress(progressValue);
            // The first file-list request is made only here, so the list never loads unless the
            // storage request succeeded; "" asks for the root.
            int result = this.viewModel.getDeviceFileList(this.deviceInformation.getId(), this.deviceInformation.getEnterpriseId(), "");
            if (result != 0) {
                this.toast.showLong(this.getString(R.string.message_text_device_load_file_list_fail));
            }

        }catch (Exception ex){
            this.log.error(ex);
        }
    }

    /**
     * Rebuilds the list and breadcrumb from fileInformationList and pathList; it must run after
     * pathList already reflects the folder just requested.
     */
    private void showDeviceFileList(){
        try {
            // Below the root, a "..." row of type 127 is added whose id is the parent's: for [/,
            // A, B] it takes A's id, for [/, A] it takes the root's empty id.
            if(this.pathList.size()>=2){
                FileInformation currentPathFile = this.pathList.get(this.pathList.size()-2);
                FileInformation parentPathFile = new FileInformation();
                parentPathFile.setAlias("...");
                parentPathFile.setId(currentPathFile.getId());
                parentPathFile.setFileType((byte) 127);
                this.fileInformationList.add(0, parentPathFile);
            }
            this.deviceFileAdapter = new DeviceFileAdapter(DeviceCloudDriveActivity.this, listViewDeviceFile, this.fileInformationList, new DeviceFileAdapter.OnClickListener() {

                @Override
                public boolean OnDeviceFileClick(View view, FileInformation fileInformation) {
                    // Taps are ignored while a request is pending, so two navigations can never
                    // push or pop pathList at the same time.
                    if (DeviceCloudDriveActivity.this.loading.isShow()) {
                        return false;
                    }
                    if (!NApplication.getInstance().isNetworkAvailable()) {
                        DeviceCloudDriveActivity.this.toast.showLong(getString(R.string.message_text_network_not_available));
                        return false;
                    }
                    if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
                        DeviceCloudDriveActivity.this.toast.showLong(getString(R.string.message_text_no_login));
                        return false;
                    }

                    try {
                        // Type 1 opens a folder; result 1 shows the thread-lock message, any other
                        // non-zero result shows the load failure, and in both cases pathList is
                        // left unchanged.
                        if(fileInformation.getFileType() == (byte) 1){
                            int result = DeviceCloudDriveActivity.this.viewModel.getDeviceFileList(DeviceCloudDriveActivity.this.deviceInformation.getId(), DeviceCloudDriveActivity.this.deviceInformation.getEnterpriseId(), fileInformation.getId());
                            if(result == 1){
                                DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_thread_lock));
                                return false;
                            }else if(result != 0){
                                DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_device_load_file_list_fail));
                                return false;
                            }
                            // The path is pushed as soon as the request is accepted, not when the
                            // list arrives, and is taken off again if the list request fails.
                            // showDeviceFileList reads pathList at arrival time to decide whether
                            // to add "...".
                            DeviceCloudDriveActivity.this.pathList.add(fileInformation);
                            DeviceCloudDriveActivity.this.pendingPathFile = fileInformation;
                            DeviceCloudDriveActivity.this.loading.show();
                        }else if(fileInformation.getFileType() == (byte) 127){
                            int result = DeviceCloudDriveActivity.this.viewModel.getDeviceFileList(DeviceCloudDriveActivity.this.deviceInformation.getId(), DeviceCloudDriveActivity.this.deviceInformation.getEnterpriseId(), fileInformation.getId());
                            if(result == 1){
                                DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_thread_lock));
                                return false;
                            }else if(result != 0){
                                DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_device_load_file_list_fail));
                                return false;
                            }
                            if(DeviceCloudDriveActivity.this.pathList.size()>=2) {
                                DeviceCloudDriveActivity.this.pathList.remove(DeviceCloudDriveActivity.this.pathList.size() - 1);
                            }
                            DeviceCloudDriveActivity.this.loading.show();
                        }

                        // Also returned for plain file rows, which start no request on a tap.
                        return true;
                    } catch (Exception ex) {
                        DeviceCloudDriveActivity.this.log.error(ex);
                    }
                    return false;
                }

                @Override
                public void OnDeviceFileLongPress(View view, FileInformation fileInformation) {
                    if (DeviceCloudDriveActivity.this.loading.isShow()) {
                        return;
                    }
                    // Only rows that are neither folders nor the "..." row get the open/share
                    // menu.
                    if(fileInformation.getFileType() != (byte) 1 && fileInformation.getFileType() != (byte) 127){
                        currentSelectFileInformation = fileInformation;
                        NPopupMenu.showPopupMenu(DeviceCloudDriveActivity.this, view, R.menu.menu_device_file, new Point(), new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                int id = menuItem.getItemId();

                                if (DeviceCloudDriveActivity.this.loading.isShow()) {
                                    return false;
                                }
                                if (!NApplication.getInstance().isNetworkAvailable()) {
                                    DeviceCloudDriveActivity.this.toast.showLong(getString(R.string.message_text_network_not_available));
                                    return false;
                                }
                                if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
                                    DeviceCloudDriveActivity.this.toast.showLong(getString(R.string.message_text_user_session_expire));
                                    return false;
                                }
                                // Open and share differ only in the final boolean of
                                // downloadDeviceFile; the answer arrives through OnRequestData and
                                // leads to onOpenSelectFile or onDownloadSelectFile. Any non-zero
                                // result here is reported with the thread-lock message.
                                if(id == R.id.menuFileOpen){
                                    int result = DeviceCloudDriveActivity.this.viewModel.downloadDeviceFile(DeviceCloudDriveActivity.this.deviceInformation, DeviceCloudDriveActivity.this.deviceModel, DeviceCloudDriveActivity.this.currentSelectFileInformation, true);
                                    if(result != 0){
                                        DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_thread_lock));
                                        return false;
                                    }
                                    DeviceCloudDriveActivity.this.loading.show();
                                }else if(id == R.id.menuFileShare){
                                    int result = DeviceCloudDriveActivity.this.viewModel.downloadDeviceFile(DeviceCloudDriveActivity.this.deviceInformation, DeviceCloudDriveActivity.this.deviceModel, DeviceCloudDriveActivity.this.currentSelectFileInformation, false);
                                    if(result != 0){
                                        DeviceCloudDriveActivity.this.toast.showLong(DeviceCloudDriveActivity.this.getString(R.string.message_text_thread_lock));
                                        return false;
                                    }
                                    DeviceCloudDriveActivity.this.loading.show();
                                }
                                // Returns false for every item, including the ones that started a
                                // download.
                                return false;
                            }
                        }, null);
                    }
                }
            });

            // A new adapter is built and attached for each list response rather than updating the
            // old one.
            this.listViewDeviceFile.setAdapter(this.deviceFileAdapter);
            this.deviceFileAdapter.notifyDataSetChanged();
            // The breadcrumb is redrawn only here, after a successful list, so it changes only
            // when the shown list changes.
            this.showFilePath();
        }catch (Exception ex){
            this.log.error(ex);
        }
    }

    /**
     * Walks pathList from the deepest entry upward and adds views in that order, so the current
     * folder comes first: [/, A, B, C] adds C, B, A and leaves out the root.
     */
    private void showFilePath(){
        try {
            this.layoutButtonPath.removeAllViews();
            // show at most the last three path entries
            int showCount = 3;
            for(int i=this.pathList.size()-1;i>=0;i--){
                // Post-decrement lets the checks at 3, 2 and 1 pass and breaks at 0, giving at
                // most three labels.
                if(showCount--<=0){
                    break;
                }
                FileInformation fileInformation = this.pathList.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
                textView.setTag(fileInformation);
                textView.setLayoutParams(layoutParams);
                // The root has an empty id and already reads "/", so only the other entries get a
                // "/" prefix.
                if(StringUtil.isNullOrEmpty(fileInformation.getId())) {
                    textView.setText(fileInformation.getAlias());
                }else {
                    textView.setText("/" + fileInformation.getAlias());
                }
                textView.setTextSize(16);
                this.layoutButtonPath.addView(textView);
            }
        }catch (Exception ex){
            this.log.error(ex);
        }
    }

    /**
     * Does nothing unless both the selected entry and the downloaded file are set.
     */
    private void onOpenSelectFile(){
        if(this.currentSelectFileInformation == null || this.currentSelectFile == null){
            return;
        }
        try {
            if (this.currentSelectFileInformation.getFileType() == (byte) 2) {  //OTDR
                // File type 2 is handed to AutoOtActivity through the view data stored under
                // DeviceCloudDrive, not through the intent; the bundle carries only the Browser
                // mode.
                NApplication.getInstance().getViewData().getView(NViewDefine.DeviceCloudDrive.value()).setData(this.currentSelectFile);
                Intent intent = new Intent(DeviceCloudDriveActivity.this, AutoOtActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", NOTMode.Browser.value());
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(this.currentSelectFileInformation.getFileType() == (byte) 3){   //Image
                // File type 3 goes to the image opener; any other type shows the open-failure
                // message.
                OpenFileUtil.openImageFile(DeviceCloudDriveActivity.this, this.currentSelectFile);
            }else{
                this.toast.showLong(this.getString(R.string.message_text_device_open_file_fail));
            }
        }catch (Exception ex){
            this.log.error(ex);
        }
    }

    /**
     * Shares the downloaded file, but only when both the selected entry and the file are set.
     */
    private void onDownloadSelectFile(){
        if(this.currentSelectFileInformation == null || this.currentSelectFile == null){
            return;
        }
        try {
            this.shareFromFile(this.currentSelectFile);
        }catch (Exception ex){
            this.log.error(ex);
        }
    }
}
