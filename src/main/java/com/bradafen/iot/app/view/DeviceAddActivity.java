/*
 * Lets the user pick a device in three linked steps (manufacturer, then classify, then model) and
 * hands the choice to the bind screen. Each step asks the view model for data. OnRequestData
 * stores the returned list in a field and sends a message through handler, and handleMessage
 * closes the loading indicator and calls the matching fill method. Filling the spinner selects its
 * first entry, whose selection requests the classify list. Filling the classify list requests the
 * models of its first entry, so one successful start cascades through all three lists. The loading
 * indicator also acts as a busy flag: a new selection is refused while it is shown.
 */
package com.bradafen.iot.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.adapter.DeviceClassifyAdapter;
import com.bradafen.iot.app.view.adapter.DeviceClassifyListItem;
import com.bradafen.iot.app.view.adapter.DeviceModelListAdapter;
import com.bradafen.iot.app.view.adapter.DeviceModelListItem;
import com.bradafen.iot.app.viewModel.DeviceAddModel;
import com.bradafen.iot.app.viewModel.DeviceAddModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

import nl.dorravio.protocol.android.v10.DeviceClassify;
import nl.dorravio.protocol.android.v10.DeviceManufacturer;
import nl.dorravio.protocol.android.v10.DeviceModel;

/**
 * 设备添加页面
 */
public class DeviceAddActivity extends NActivity implements
		OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Data source for all three lists; its calls return 0 when a request was accepted, and the
	 * results come back through OnRequestData.
	 */
	private DeviceAddModel viewModel;
	private Spinner spinnerManufacturer;
	private ArrayAdapter<String> deviceManufacturerAdpter;
	private DeviceClassifyAdapter deviceClassifyAdpter;
	private DeviceModelListAdapter deviceModelListAdpter;
	private ListView listViewDeviceClassify1,listViewDeviceClassify2;
	/**
	 * The three lists below are replaced wholesale by OnRequestData on success and read by the
	 * fill methods; each stays null until its first successful response.
	 */
	private List<DeviceManufacturer> deviceManufacturerList;
	private List<DeviceClassify> deviceClassifyList;
	private List<DeviceModel> deviceModelList;

	/**
	 * Manufacturer whose classify request was last accepted, later handed with the chosen model to
	 * the bind screen; a refused selection keeps the previous value.
	 */
	private DeviceManufacturer selectDeviceManufacturer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);

		spinnerManufacturer = (Spinner) this.findViewById(R.id.spinnerManufacturer);
		listViewDeviceClassify1 = (ListView) this.findViewById(R.id.listViewDeviceClassify1);
		listViewDeviceClassify2 = (ListView) this.findViewById(R.id.listViewDeviceClassify2);

		// Spinner selections drive the classify request, so the listener must be attached before
		// the spinner is filled.
		spinnerManufacturer.setOnItemSelectedListener(this);

		// 用于加载过程的界面配置
		SpinKitView loadingView = (SpinKitView) this.findViewById(R.id.spin_kit);
		// loading serves both as the visible progress indicator and as the busy flag checked by
		// the selection handlers.
		loading = new NLoading(loadingView);

		// The view model reports back through these three listener hooks, which are set before
		// initView so the first response reaches this activity.
		viewModel = new DeviceAddModelImpl();
		((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
		((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
		((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);

		// Starts the chain by requesting the manufacturer list.
		initView();
	}

	@Override
	public boolean handleMessage(android.os.Message message) {
		// Each success case closes the indicator before filling, because the fill methods may
		// start the next request and show it again; failure cases only close it, so the next
		// selection is no longer refused as busy.
		NMessageDefine value = NMessageDefine.valueOf(message.what);
		switch (value){
			case getDeviceManufacturerListSuccess:
				loading.close();
				fillDeviceManufacturerList();
				break;
			case getDeviceManufacturerListFail:
				loading.close();
				break;
			case getDeviceClassifyListSuccess:
				loading.close();
				fillDeviceClassifyList();
				break;
			case getDeviceClassifyListFail:
				loading.close();
				break;
			case getDeviceModelListSuccess:
				loading.close();
				fillDeviceModelList();
				break;
			case getDeviceModelListFail:
				loading.close();
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		default:
			break;
		}
	}

	/**
	 * 请求返回
	 */
	@Override
	public void OnRequestData(int methodId, Object data,
							  final int code, String message) {
		// A non-zero code means failure; it is logged here and also shown to the user below.
		if(code != 0){
			log.errorMessage("OnRequestData->code=%d,message=%s",code,message);
		}
		// msg stays null for method ids this screen does not handle, so such responses are
		// ignored.
		Message msg = null;
		if (methodId == NDataService.MethodId.getDeviceManufacturerList.value()) {
			if (code == 0) {
				msg = new Message();
				msg.what = NMessageDefine.getDeviceManufacturerListSuccess.value();
				// The list is stored before the message is sent, so handleMessage finds it when it
				// calls fillDeviceManufacturerList.
				deviceManufacturerList = (List<DeviceManufacturer>)data;
			} else {
				// The error text is posted separately from the failure message, which only closes
				// the indicator.
				handler.post(new Runnable() {
					@Override
					public void run() {
						NDataService.showResponseMessage(
								DeviceAddActivity.this.getApplicationContext(),
								toast,
								NDataService.MethodId.getDeviceManufacturerList,
								code);
					}
				});

				msg = new Message();
				msg.what = NMessageDefine.getDeviceManufacturerListFail.value();
			}
		}else if(methodId == NDataService.MethodId.getDeviceClassifyList.value()){
			if (code == 0) {
				msg = new Message();
				msg.what = NMessageDefine.getDeviceClassifyListSuccess.value();
				deviceClassifyList = (List<DeviceClassify>)data;
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						NDataService.showResponseMessage(
								DeviceAddActivity.this.getApplicationContext(),
								toast,
								NDataService.MethodId.getDeviceClassifyList,
								code);
					}
				});

				msg = new Message();
				msg.what = NMessageDefine.getDeviceClassifyListFail.value();
			}
		}else if(methodId == NDataService.MethodId.getDeviceModelList.value()){
			if (code == 0) {
				msg = new Message();
				msg.what = NMessageDefine.getDeviceModelListSuccess.value();
				deviceModelList = (List<DeviceModel>)data;
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						NDataService.showResponseMessage(
								DeviceAddActivity.this.getApplicationContext(),
								toast,
								NDataService.MethodId.getDeviceModelList,
								code);
					}
				});

				msg = new Message();
				msg.what = NMessageDefine.getDeviceModelListFail.value();
			}
		}
		if(msg != null){
			handler.sendMessage(msg);
		}
	}

	@Override
	public void OnDownloadFileFinish(int requestMethodId, Object requestData, Object responseData) {}

	@Override
	public void OnChangeFragmentData(int type, int code, int bindId,
									 Object data, boolean IsSave) {}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
		// Only the manufacturer spinner is handled; the index is bounds-checked against the stored
		// list because the spinner labels were built from that list in the same order.
		int viewId = adapterView.getId();
		log.debug("onItemSelected->viewId=%d,index=%d",viewId,index);
		switch (viewId) {
			case R.id.spinnerManufacturer:
				if(deviceManufacturerList != null && deviceManufacturerList.size() > index){
					DeviceManufacturer selectDeviceManufacturer = deviceManufacturerList.get(index);
					// The return code is ignored; when the call refuses, neither the stored
					// manufacturer nor the lists change.
					onSelectDeviceManufacturer(selectDeviceManufacturer);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// requestCode 是进入这个页面带的code
		// resultCode 是页面返回传入值时带的code
		if (requestCode == 101) {
			switch (resultCode) {
				case 0:
					finish();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		try {
			// The indicator is shown only if the request was accepted (code 0); an exception is
			// logged and leaves the screen empty.
			int code = viewModel.getDeviceManufacturerList();
			if(code == 0) {
				loading.show();
			}
		}catch (Exception exception){
			log.error(exception);
		}
	}

	/**
	 * 填充厂家列表
	 */
	private void fillDeviceManufacturerList() {
		if(deviceManufacturerList == null)
			return;
		try{
			// Labels are the manufacturer names in list order, so spinner index i maps back to
			// deviceManufacturerList.get(i) in onItemSelected.
			List<String> deviceManufacturerNameList = new ArrayList<>();
			for (DeviceManufacturer deviceManufacturer:
					deviceManufacturerList) {
				deviceManufacturerNameList.add(deviceManufacturer.getName());
			}

			deviceManufacturerAdpter = new ArrayAdapter<String>(this,R.layout.layout_spinner_item,deviceManufacturerNameList);
			// 设置下拉列表的风格
			deviceManufacturerAdpter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
			spinnerManufacturer.setAdapter(deviceManufacturerAdpter);
			deviceManufacturerAdpter.notifyDataSetChanged();

			// Selecting index 0 reports through onItemSelected, which requests the first
			// manufacturer's classify list; an empty list selects nothing and starts no request.
			if (deviceManufacturerNameList.size() > 0) {
				spinnerManufacturer.setSelection(0);
			}
		}catch (Exception exception){
			log.error(exception);
		}
	}

	private void fillDeviceClassifyList() {
		if(deviceClassifyList == null)
			return;
		try{
			List<DeviceClassifyListItem> listData = new ArrayList<>();
			{
				for (DeviceClassify deviceClassify :
						deviceClassifyList) {
					// Null entries are skipped, so positions in listData can differ from those in
					// deviceClassifyList.
					if(deviceClassify == null)
						continue;
					DeviceClassifyListItem listItem = new DeviceClassifyListItem();
					listItem.setDeviceClassifyId(deviceClassify.getId());
					listItem.setEnterpriseId(deviceClassify.getEnterpriseId());
					listItem.setTitle(deviceClassify.getName());
					// Only the first added item starts selected, matching the model request made
					// for listData.get(0) below.
					listItem.setSelected(listData.size() == 0);
					listData.add(listItem);
				}
			}

			deviceClassifyAdpter = new DeviceClassifyAdapter(
					this,
					listViewDeviceClassify1,
					listData,
					new DeviceClassifyAdapter.OnClickListener() {
						@Override
						public boolean OnDeviceClassifyClick(DeviceClassifyListItem listItem) {
							// Returns true only when the model request for the clicked classify
							// was accepted; a busy, offline or refused click returns false.
							int code = onSelectDeviceClassify(listItem);
							return code == 0;
						}
					}
			);
			listViewDeviceClassify1.setDivider(null);
			listViewDeviceClassify1.setAdapter(deviceClassifyAdpter);
			deviceClassifyAdpter.notifyDataSetChanged();

			if(listData.size() > 0){
				// Requests models for the first classify straight from the view model, without the
				// busy and network checks of onSelectDeviceClassify; the indicator is shown only
				// if the request is accepted.
				int code = viewModel.getDeviceModelList(listData.get(0).getDeviceClassifyId());
				if(code == 0) {
					loading.show();
				}
			}
		}catch (Exception exception){
			log.error(exception);
		}
	}

	private void fillDeviceModelList() {
		if(deviceModelList == null)
			return;
		try{
			List<DeviceModelListItem> listData = new ArrayList<>();
			{
				for (DeviceModel deviceModel :
						deviceModelList) {
					if(deviceModel == null)
						continue;
					DeviceModelListItem listItem = new DeviceModelListItem();
					listItem.setDeviceModelId(deviceModel.getId());
					listItem.setEnterpriseId(deviceModel.getEnterpriseId());
					listItem.setTitle(deviceModel.getName());
					listItem.setSubTitle(deviceModel.getCode());
					// Each row's image path comes from the application's view data for that model.
					listItem.setFileName(NApplication.getInstance().getViewData().getDeviceModelDefaultPhotoPath(deviceModel));
					listData.add(listItem);
				}
			}

			deviceModelListAdpter = new DeviceModelListAdapter(this,
					listData,
					R.layout.listview_item_device_model,
					2,
					new DeviceModelListAdapter.OnClickListener() {
						@Override
						public void OnDeviceModelListItemClick(DeviceModelListItem listItem) {
							onSelectDeviceModel(listItem);
						}
					});
			listViewDeviceClassify2.setDivider(null);
			listViewDeviceClassify2.setAdapter(deviceModelListAdpter);
			deviceModelListAdpter.notifyDataSetChanged();
		}catch (Exception exception){
			log.error(exception);
		}
	}

	/**
	 * 选择设备厂家
	 */
	private int onSelectDeviceManufacturer(DeviceManufacturer selectDeviceManufacturer) {
		// Return codes: 0 means the request started, 1 another request is in progress, 2 no
		// network, and 3 the view model refused.
		if(loading.isShow())
			return 1;
		if(!NApplication.getInstance().isNetworkAvailable()) {
			toast.showLong(getString(R.string.message_text_network_not_available));
			return 2;
		}
		int code = viewModel.getDeviceClassifyList(selectDeviceManufacturer.getId());
		if(code != 0){
			toast.showLong(getString(R.string.message_text_thread_lock));
			return 3;
		}

		// The field and both lists change only after the request is accepted; clearing the
		// adapters hides the old manufacturer's classifies and models until the new data arrives.
		this.selectDeviceManufacturer = selectDeviceManufacturer;
		listViewDeviceClassify1.setAdapter(null);
		listViewDeviceClassify2.setAdapter(null);

		loading.show();
		return 0;
	}

	/**
	 * 选择设备类型
	 */
	private int onSelectDeviceClassify(DeviceClassifyListItem deviceClassifyListItem) {
		// Same return codes as onSelectDeviceManufacturer, but the lists are not cleared, so the
		// old models stay visible until fillDeviceModelList replaces them.
		if(loading.isShow())
			return 1;
		if(!NApplication.getInstance().isNetworkAvailable()) {
			toast.showLong(getString(R.string.message_text_network_not_available));
			return 2;
		}
		int code = viewModel.getDeviceModelList(deviceClassifyListItem.getDeviceClassifyId());
		if(code != 0){
			toast.showLong(getString(R.string.message_text_thread_lock));
			return 3;
		}

		loading.show();
		return 0;
	}

	/**
	 * 选择设备产品
	 */
	private void onSelectDeviceModel(DeviceModelListItem deviceModelListItem) {
		// The clicked row carries only an id, so the full DeviceModel is found again by id in
		// deviceModelList, and the first match wins.
		if(deviceModelList == null)
			return;
		try{
			DeviceModel selectDeviceModel = null;
			for (DeviceModel deviceModel:
					deviceModelList) {
				if(deviceModel == null)
					continue;

				if(deviceModel.getId().equals(deviceModelListItem.getDeviceModelId())){
					selectDeviceModel = deviceModel;
					break;
				}
			}

			if(selectDeviceModel == null) {
				log.errorMessage("onSelectDeviceModel->selectDeviceModel is null");
				return;
			}

			// 配置界面需要的数据
			NApplication.getInstance().getViewData().getView(
					NViewDefine.DeviceAdd.value()
			).setData(new Object[]{
					selectDeviceManufacturer,
					selectDeviceModel,
			});
			// DeviceBindActivity.initView reads the stored array back as index 0 = manufacturer
			// and index 1 = model; request code 101 is the one onActivityResult checks.
			startActivityForResult(new Intent(this,DeviceBindActivity.class),101);
		}catch (Exception exception){
			log.error(exception);
		}
	}
}
