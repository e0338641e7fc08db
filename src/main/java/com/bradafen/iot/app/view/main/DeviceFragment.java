/*
 * Shows the signed-in user's devices in a pull-to-refresh list and opens a details screen or the
 * add-device screen from it. A pull, or a refresh mark found on resume, asks the shared
 * MainViewModel to reload. The view model answers through OnChangeFragmentData, which turns the
 * result into a showDeviceList or sessionExpire message for handleMessage and stops the spinner
 * once the load is finished. The device and model lists are read from the application's shared
 * view data, not from the callback's data argument. setViewModel must be called before any
 * refresh, because onRefresh casts and uses the stored view model.
 */
package com.bradafen.iot.app.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.DeviceAddActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.NMessageDefine;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.app.view.adapter.DeviceListAdapter;
import com.bradafen.iot.app.view.adapter.DeviceListItem;
import com.bradafen.iot.app.viewModel.MainViewModel;
import com.bradafen.iot.app.viewModel.NBaseViewMode;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.NBaseViewParameter;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.android.AndroidDeviceModelViewType;
import nl.dorravio.protocol.android.AndroidDeviceModelViewTypeDefine;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.beldelix.StringUtil;

public class DeviceFragment extends NFragment implements OnChangeFragmentDataListener, OnRequestDataListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mainView;

    //controls
    private ImageView imageViewAddDevice;
    private TextView textViewDevices;
    private TextView textViewLoad;
    private ListView listViewDevice;

    private SwipeRefreshLayout swipeRefreshLayout;

    //data
    private boolean reloadFlag;

    //adapter
    private DeviceListAdapter deviceListAdapter;

    //view model
    private MainViewModel viewModel;

    public DeviceFragment() {
        // Required empty public constructor
    }

    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_main_device, container, false);

        imageViewAddDevice = mainView.findViewById(R.id.imageViewAddDevice);
        textViewDevices = mainView.findViewById(R.id.textViewDevices);
        listViewDevice = mainView.findViewById(R.id.listViewDevice);
        swipeRefreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
        // Pull gestures call onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        textViewLoad = mainView.findViewById(R.id.textViewLoad);

        // Clicks reach onClick, which first passes the view to the NFragment handler and then
        // checks for the add button.
        imageViewAddDevice.setOnClickListener(this);

        // The screen starts empty with a count of 0; real data only arrives after the view model
        // reports through OnChangeFragmentData.
        initView();
        return mainView;
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.what holds an NMessageDefine value, as set in OnChangeFragmentData; ids without
        // a case are ignored, and the method always returns false.
        NMessageDefine messageDefine = NMessageDefine.valueOf(message.what);
        switch (messageDefine) {
            case showDeviceList:
                onShowDeviceList();
                break;
            case sessionExpire:
                // On session expiry the list is reset to empty with a zero count rather than
                // reloaded.
                initView();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageViewAddDevice) {
            onAddDevice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks whether another screen has marked the device list for refresh.
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnChangeFragmentData(int requestType, int action, int code, Object data, boolean finished) {
        Message message = null;
        try {
            // The action is compared with the device-count view id, and a match means device data
            // is ready. reloadFlag is read here, before the message is sent, so onShowDeviceList
            // can later tell whether the list must be rebuilt.
            if (action == R.id.textViewDevices) {
                reloadFlag = ((NBaseViewMode) viewModel).isReload(1);
                message = new Message();
                message.what = NMessageDefine.showDeviceList.value();
            } else if (code == 100) {
                message = new Message();
                message.what = NMessageDefine.sessionExpire.value();
            }
            if (message != null) {
                // View updates are routed through the handler as messages rather than made inside
                // this callback.
                handler.sendMessage(message);
            }
            // The spinner is stopped only on the finished call, queued on the same handler after
            // the message above.
            if (finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        } catch (Exception e) {
            // Errors are logged and the callback returns normally.
            log.error(e);
        }
    }

    @Override
    public void OnRequestData(int action, Object resultData, int resultCode, String resultMessage) {

    }

    @Override
    public void onRefresh() {
        ((NBaseViewMode) viewModel).reloadFlag(1);
        // Marks the view model for reload before asking it to change fragment, using the same
        // index 1 that OnChangeFragmentData checks with isReload(1). The result comes back through
        // OnChangeFragmentData.
        viewModel.changeFragment(1);
    }

    public void hideLoading() {
        // Besides stopping the spinner, this forces the refresh container visible.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void initView() {
        // main_device_subtitle is a format string that takes the device count, here 0.
        textViewDevices.setText(String.format(getString(R.string.main_device_subtitle), 0));
        fillDeviceList(null, null);
    }

    private void refreshView() {
        try {
            NBaseViewParameter viewParameter = NApplication.getInstance().getViewData().getView(NViewDefine.MyDevice.value());
            // The MyDevice view parameter carries a refresh mark set elsewhere. It is cleared
            // whether or not it was set, so one mark triggers one reload; exceptions are only
            // logged.
            if (viewParameter.isRefresh()) {
                onRefresh();
            }
            viewParameter.clearRefresh();
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void onShowDeviceList() {

        List<DeviceInformation> deviceInformationList = NApplication.getInstance().getViewData().getUserDeviceList();
        Map<String, DeviceModel> deviceModelList = NApplication.getInstance().getViewData().getUserDeviceModelList();

        try {
            // The count updates on every showDeviceList; for example, 3 entries give the subtitle
            // formatted with 3. A null list throws here, and the catch keeps the previous text.
            textViewDevices.setText(String.format(getString(R.string.main_device_subtitle), deviceInformationList.size()));
            // After initView has built an adapter, the list is rebuilt only when reloadFlag was
            // set in OnChangeFragmentData.
            if (reloadFlag || deviceListAdapter == null) {
                fillDeviceList(deviceInformationList, deviceModelList);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Builds one DeviceListItem for each device whose model id is found in the model map. Devices
     * without a known model are left out, and a null device list gives an empty list. Each call
     * replaces the adapter with a new one.
     */
    private void fillDeviceList(List<DeviceInformation> deviceInformationList, Map<String, DeviceModel> deviceModelList) {
        List<DeviceListItem> items = new ArrayList<>();
        if (deviceInformationList != null) {
            for (DeviceInformation deviceInformation : deviceInformationList) {
                if (deviceModelList.containsKey(deviceInformation.getDeviceModelId())) {
                    DeviceModel deviceModel = deviceModelList.get(deviceInformation.getDeviceModelId());

                    DeviceListItem item = new DeviceListItem();
                    item.setDeviceId(deviceInformation.getId());
                    item.setEnterpriseId(deviceInformation.getEnterpriseId());
                    item.setTitle(deviceModel.getName());
                    // The subtitle reuses the device id, while the title comes from the model
                    // name.
                    item.setSubTitle(deviceInformation.getId());
                    item.setFileName(NApplication.getInstance().getViewData().getDeviceModelDefaultPhotoPath(deviceModel));
                    item.setOnline(deviceInformation.isOnline());

                    items.add(item);
                }
            }
        }

        // Taps on an item's core-number control pass that item to onSelectDevice.
        deviceListAdapter = new DeviceListAdapter(this.getContext(), items, R.layout.listview_item_device, 2, new DeviceListAdapter.OnClickListener() {
            @Override
            public void OnCoreNumberClick(DeviceListItem item) {
                onSelectDevice(item);
            }
        });

        listViewDevice.setDivider(null);
        listViewDevice.setAdapter(deviceListAdapter);
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the tapped device again in the shared device list by both id and enterprise id, taking
     * the first match. It then opens the page chosen by its model's view type, which is JSON
     * parsed into AndroidDeviceModelViewType whose dt value selects the page. Otdr opens the
     * details screen, None shows the not-supported toast, and any other value does nothing.
     */
    private void onSelectDevice(DeviceListItem item) {

        DeviceInformation deviceInformation = null;
        DeviceModel deviceModel = null;
        AndroidDeviceModelViewType androidDeviceModelViewType = null;
        AndroidDeviceModelViewTypeDefine androidDeviceModelViewTypeDefine = AndroidDeviceModelViewTypeDefine.None;

        List<DeviceInformation> deviceInformationList = NApplication.getInstance().getViewData().getUserDeviceList();
        // A missing list or no matching device returns silently, with no toast.
        if (deviceInformationList == null) return;

        for (DeviceInformation information : deviceInformationList) {
            if (information != null) {
                if (information.getId().equals(item.getDeviceId()) && information.getEnterpriseId().equals(item.getEnterpriseId())) {
                    deviceInformation = information;
                    break;
                }
            }
        }

        if (deviceInformation == null) return;

        // Within this try, any exception from the model lookup, JSON parsing or enum conversion
        // ends in the not-supported toast.
        try {
            //get device model
            deviceModel = NApplication.getInstance().getViewData().getUserDeviceModelList().get(deviceInformation.getDeviceModelId());

            //get view type
            if (StringUtil.isNullOrEmpty(deviceModel.getViewType())) {
                log.errorMessage("onSelectDevice->viewType is null");
                toast.showLong(getString(R.string.message_text_device_not_support));
                return;
            }

            androidDeviceModelViewType = JsonDataUtils.getObjectFromJson(deviceModel.getViewType(), AndroidDeviceModelViewType.class);
            if (androidDeviceModelViewType == null) {
                log.errorMessage("onSelectDevice->androidDeviceModelViewType is null");
                toast.showLong(getString(R.string.message_text_device_not_support));
                return;
            }

            androidDeviceModelViewTypeDefine = AndroidDeviceModelViewTypeDefine.valueOf(androidDeviceModelViewType.getDt());

            //select device page
            switch (androidDeviceModelViewTypeDefine) {
                case None:
                    log.errorMessage("onSelectDevice->androidDeviceModelViewTypeDefine is None");
                    toast.showLong(getString(R.string.message_text_device_not_support));
                    return;
                case Otdr:
                    //select page
                    NApplication.getInstance().getViewData().getView(NViewDefine.DeviceDetails.value()).setData(new Object[]{deviceModel, deviceInformation});
                    // The model and device are stored in the DeviceDetails view slot before the
                    // activity starts, so the slot holds them when it opens.
                    Intent intent = new Intent(getContext(), OTDRDeviceDetailsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            toast.showLong(getString(R.string.message_text_device_not_support));
            log.error(e);
        }
    }

    private void onAddDevice() {

        // The checks run in order: no network stops with a toast, then an expired session sends
        // the user to login, and only when both pass is the add screen opened.
        if (!NApplication.getInstance().isNetworkAvailable()) {
            toast.showLong(getString(R.string.message_text_network_not_available));
            return;
        }

        // The cast below requires the host activity to be MainActivity.
        if (NApplication.getInstance().getViewData().isSessionExpireTime()) {
            toast.showLong(getString(R.string.message_text_no_login));
            ((MainActivity) getActivity()).gotoLoginPage();
            return;
        }

        Intent intent = new Intent(this.getContext(), DeviceAddActivity.class);
        startActivity(intent);
    }

}
