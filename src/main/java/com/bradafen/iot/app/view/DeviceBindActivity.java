/*
 * Shows the manufacturer and model chosen on the add screen, loads the model's photos into a
 * banner, and sends a bind request for a serial number the user types or scans. initView reads the
 * pair stored in the application's view data and starts the photo download. OnRequestData turns
 * each response into a message for handleMessage, which fills the banner or finishes after a
 * successful bind. Scanning needs permissions first: if they are missing, a marker in
 * permissionCallback lets onRequestPermissionsResultExt retry the scan once they are granted. The
 * result code set on finish tells the add screen whether to close as well.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.adapter.DeviceModelPhotoAdapter;
import com.bradafen.iot.app.view.adapter.DeviceModelPhotoDataBean;
import com.bradafen.iot.app.view.zxing.activity.CaptureActivity;
import com.bradafen.iot.app.viewModel.DeviceBindModel;
import com.bradafen.iot.app.viewModel.DeviceBindModelImpl;
import com.bradafen.iot.app.viewModel.NBaseViewModeImpl;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnDownloadFileListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.controls.NBaseActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import nl.dorravio.protocol.android.v10.DeviceManufacturer;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelPhoto;
import nl.beldelix.DataValidate;
import nl.beldelix.StringUtil;

/**
 * 设备绑定
 */
public class DeviceBindActivity extends NActivity implements OnChangeFragmentDataListener, OnRequestDataListener, OnDownloadFileListener, NBaseActivity.NBaseActivityPermissionListener {
	private DeviceBindModel viewModel;
	/**
	 * Both are set from view data in initView; onBindDevice sends the manufacturer id as the
	 * enterprise id, and fillView reads the model's photo list.
	 */
	private DeviceManufacturer deviceManufacturer;
	private DeviceModel deviceModel;
	
	private Banner bannerImageView;
	private TextView textViewDeviceManufacturerName; // 厂家名称
	private TextView textViewDeviceModelName; // 型号名称
	private TextView textViewDeviceModelDescription; // 型号描述
	private EditText editTextDeviceSN; // 设备序列号输入框
	private ImageView imageViewButtonQRCode; // 二维码扫描按钮
	private Button buttonBind; // 绑定按钮

	// 权限
	private String[] qrcodePermissions;
	/**
	 * Holds an Object[] whose first element says what to resume after permissions are granted;
	 * only the value 1 (QR scan) is acted on.
	 */
	private Object permissionCallback; // 权限授予回调方法

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bind);

		bannerImageView = (Banner) this.findViewById(R.id.bannerImageView);
		textViewDeviceManufacturerName = (TextView) this.findViewById(R.id.textViewDeviceManufacturerName);
		textViewDeviceModelName = (TextView) this.findViewById(R.id.textViewDeviceModelName);
		textViewDeviceModelDescription = (TextView) this.findViewById(R.id.textViewDeviceModelDescription);
		editTextDeviceSN = (EditText) this.findViewById(R.id.editTextDeviceSN);
		buttonBind = (Button) this.findViewById(R.id.buttonBind);
		imageViewButtonQRCode = (ImageView) this.findViewById(R.id.imageViewButtonQRCode);

		// Clicks from both views go to onClick, which dispatches by view id.
		buttonBind.setOnClickListener(this);
		imageViewButtonQRCode.setOnClickListener(this);

		// 用于加载过程的界面配置
		SpinKitView loadingView = (SpinKitView) this.findViewById(R.id.spin_kit);
		loading = new NLoading(loadingView);
		
		viewModel = new DeviceBindModelImpl();
		((NBaseViewModeImpl) viewModel).setOnChangeFragmentDataListener(this);
		((NBaseViewModeImpl) viewModel).setOnRequestDataListener(this);
		((NBaseViewModeImpl) viewModel).setOnDownloadFileListener(this);

		// The whole set is requested through getPermissions before the scanner is started.
		qrcodePermissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.WRITE_SYNC_SETTINGS,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.VIBRATE,
				Manifest.permission.CAMERA
		};
		// Registers this activity to receive onRequestPermissionsResultExt.
		setPermissionListener(this);
		
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner is started in fillView, so it is destroyed along with the screen.
		bannerImageView.destroy();
	}
	
	@Override
	public boolean handleMessage(android.os.Message message) {
		// success and fail belong to the photo download; deviceBindSuccess closes this screen with
		// result 0, while deviceBindFail only closes the indicator so the user can try again.
		NMessageDefine value = NMessageDefine.valueOf(message.what);
		switch (value){
		case success:
			loading.close();
			fillView();
			break;
		case fail:
			loading.close();
			break;
		case deviceBindSuccess:
			loading.close();
			toast.showLong(getString(R.string.message_text_device_bind_ok));
			saveAndFinish();
			break;
		case deviceBindFail:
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
		case R.id.buttonBind:
			onBindDevice();
			break;
		case R.id.imageViewButtonQRCode:
			onScanQRCode();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求返回
	 */
	@Override
	public void OnRequestData(int methodId, Object data,
			final int code, String message) {
		if(code != 0){
			log.errorMessage("OnRequestData->code=%d,message=%s",code,message);
		}
		// msg stays null for other method ids, so unrelated responses are ignored.
		Message msg = null;
		if (methodId == NDataService.MethodId.downloadDeviceModelPhoto.value()) {
			if (code == 0) {
				msg = new Message();
				msg.what = NMessageDefine.success.value();
			} else {
				// The error text is posted separately from the failure message, which only closes
				// the indicator.
				handler.post(new Runnable() {
					@Override
					public void run() {
						NDataService.showResponseMessage(
								DeviceBindActivity.this.getApplicationContext(),
								toast,
								NDataService.MethodId.downloadDeviceModelPhoto,
								code);
					}
				});

				msg = new Message();
				msg.what = NMessageDefine.fail.value();
			}
		}else if(methodId == NDataService.MethodId.deviceBindRequest.value()){
			if (code == 0) {
				msg = new Message();
				msg.what = NMessageDefine.deviceBindSuccess.value();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						NDataService.showResponseMessage(
								DeviceBindActivity.this.getApplicationContext(),
								toast,
								NDataService.MethodId.deviceBindRequest,
								code);
					}
				});

				msg = new Message();
				msg.what = NMessageDefine.deviceBindFail.value();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//requestCode 是进入这个页面带的code
		//resultCode 是页面返回传入值时带的code
		if (requestCode == 11002) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Bundle bundle = intent.getExtras();
					String scanResult = bundle.getString("qr_scan_result");
					editTextDeviceSN.setText(scanResult);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResultExt(boolean isGranted, String[] permissions, int[] grantResults) {
		//授权成功，继续扫描二维码
		try {
			// Only a grant with a pending marker whose first element is 1 restarts the scan, and
			// onScanQRCode then checks permissions again before starting the scanner.
			if (isGranted) {
				if(permissionCallback != null) {
					Object[] paramter = (Object[]) permissionCallback;
					if ((Integer) paramter[0] == 1) {
						onScanQRCode();
					}
				}
			}
		}catch (Exception exception){
			log.error(exception);
		}
	}

	private void initView() {
		try {
			// 通过参数传递绑定对象
			Object[] paramter = (Object[])NApplication.getInstance().getViewData().getView(
					NViewDefine.DeviceAdd.value()).getData();
			// Without the pair stored by DeviceAddActivity there is nothing to show, so the screen
			// closes at once.
			if(paramter == null){
				finish();
				return;
			}
			// Index 0 is the manufacturer and index 1 the model, the order DeviceAddActivity
			// stored them in.
			deviceManufacturer = (DeviceManufacturer)paramter[0];
			deviceModel = (DeviceModel)paramter[1];

			textViewDeviceManufacturerName.setText(deviceManufacturer.getName());
			textViewDeviceModelName.setText(deviceModel.getName());

			// An empty or null description leaves the layout's own text in place.
			if(!StringUtil.isNullOrEmpty(deviceModel.getDescription()))
				textViewDeviceModelDescription.setText(deviceModel.getDescription());

			// A non-zero code means the view model refused; after the toast no indicator is shown
			// and the banner stays empty.
			int code = viewModel.downDeviceModelPhoto(deviceModel);
			if(code != 0){
				toast.showLong(getString(R.string.message_text_thread_lock));
				return;
			}

			loading.show();
		}catch (Exception exception){
			log.error(exception);
		}
	}

	private void fillView() {
		try{
			List<DeviceModelPhotoDataBean> listData = new ArrayList<>();
			// Photos whose local path lookup is null or empty are skipped, so the banner may show
			// fewer images than the model lists, or none.
			if(deviceModel.getPhotoList() != null) {
				for (DeviceModelPhoto item:
						deviceModel.getPhotoList()) {
					String fullFileName = NApplication.getInstance().getViewData().getDeviceModelPhotoPath(deviceModel,item);
					if(!StringUtil.isNullOrEmpty(fullFileName)){
						DeviceModelPhotoDataBean dataBean = new DeviceModelPhotoDataBean();
						dataBean.setId(item.getId());
						dataBean.setFileName(fullFileName);
						listData.add(dataBean);
					}
				}
			}

			// 添加型号图片轮播
			DeviceModelPhotoAdapter adapter = new DeviceModelPhotoAdapter(listData);
			bannerImageView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			bannerImageView.start();
		}catch (Exception exception){
			log.error(exception);
		}
	}

	/**
	 * 绑定设备
	 */
	private void onBindDevice() {
		// Checks run in this order: busy, offline, expired session (which also closes the screen),
		// then empty serial number; only after all of them pass is the request sent.
		if(loading.isShow())
			return;
		if(!NApplication.getInstance().isNetworkAvailable()) {
			toast.showLong(getString(R.string.message_text_network_not_available));
			return;
		}
		if(NApplication.getInstance().getViewData().isSessionExpireTime()) {
			toast.showLong(getString(R.string.message_text_user_session_expire));
			finish();
			return;
		}

		DataValidate validate = new DataValidate();
		String enterpriseId = deviceManufacturer.getId();
		// The typed text passes through DataValidate.getString before the empty check.
		String deviceSN = validate.getString(editTextDeviceSN.getText().toString());
		if(StringUtil.isNullOrEmpty(deviceSN)){
			toast.showLong(getString(R.string.message_text_device_sn_null));
			return;
		}

		try{
			int code = viewModel.requestBindDevice(enterpriseId,deviceSN);
			if(code != 0){
				toast.showLong(getString(R.string.message_text_thread_lock));
				return;
			}
			// The indicator is shown only when the request was accepted; the outcome arrives later
			// through OnRequestData.
			loading.show();
			return;
		}catch (Exception exception){
			log.error(exception);
		}
	}

	/**
	 * 启动扫描二维码
	 */
	private void onScanQRCode() {
		// 提示权限，并回调
		int code = getPermissions(qrcodePermissions,true);
		// Any code other than 0 or 10 leaves the scan unstarted and sets no marker.
		if(code == 0){ // 权限已获取
			startActivityForResult(new Intent(this, CaptureActivity.class),11002);
		} else if(code == 10){
			// 没有权限，等待回调
			permissionCallback = new Object[]{
					1 // 1-扫描二维码
			};
		}
	}

	/**
	 * 返回上级页面
	 */
	private void back() {
		// Result 1 leaves DeviceAddActivity open; only result 0 makes it finish.
		setResult(1, new Intent());
		finish();
	}

	/**
	 * 绑定成功后关闭页面
	 */
	private void saveAndFinish() {
		// Result 0 is what DeviceAddActivity checks for request code 101 before closing itself as
		// well.
		setResult(0, new Intent());
		finish();
	}
}
