/*
 * Holds app settings kept in two private SharedPreferences files. Server URLs and the update and
 * authorization timestamps live in the app file. User choices such as update frequency, file name
 * prefix, recent multi-core count and fiber operator live in the user file. The constructor reads
 * the server URLs once and derives the device service and update URLs from the root URL. load then
 * reads the user settings before the app timestamps, and each save method writes its own file back
 * with commit. Shared default constants are defined here as well.
 */
package com.bradafen.iot.app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NLocalConfig {
	/**
	 * Three seconds expressed in milliseconds.
	 */
	public final static int def_button_lock_time = 3 * 1000;
	public final static int def_push_interval = 2;
	public final static int def_load_timeout = 30;
	public final static int def_sms_lock_seconds = 60;
	public final static int def_request_otdr_test_timeout = 120;
	public final static int def_otdr_upload_test_wait_seconds = 15;
	public final static int def_request_remote_control_timeout = 60;
	public final static byte def_clause_file_update_days = 7;
	public final static byte def_custom_file_type = 127;
	public final static String def_device_model_root_directory_name="device_model";
	public final static String def_device_model_root_directory_photo_name="photo";

	public static final String def_android_error_message = "android app error";

	public static final int def_verify_code_length = 4;

	final String def_app_config_name = "NAppLocalConfig";
	final String def_user_config_name = "NUserLocalConfig";
	final String def_user_session = "userSessionConfig";

    final String def_url_update = "/update/android/app/";

	public NLocalConfig(Activity activity_) {
		activity = activity_;
		init();
	}
	
	/**
	 * Server URLs are read only here, not in load or loadAppConfig, so a rootUrl changed in
	 * preferences takes effect only in a newly built instance.
	 */
	private void init() {
        // 正式版正式服务器
        SharedPreferences server = activity.getSharedPreferences(def_app_config_name, 0);
        rootUrl = server.getString("rootUrl", "http://www.optic-cloud.example");
        // Derived by appending to rootUrl, so a root of R gives R/android/api/ here and an update
        // URL of R/update/android/app/ below.
        deviceServiceUrl = rootUrl+"/android/api/";
        webSocketServerUrl = server.getString("webSocketServerUrl", "ws://www.optic-cloud.example/ws/webSocketServer.action");

		updateUrl = rootUrl + def_url_update;

		// Defaults until load runs; multiCoreRecentMeasurements and fiberOperator are not set
		// here, so they stay 0 and null until loadUserConfig.
		updateFrequency = 3;
		fileNamePrefix = "nk";
		lastCheckUpdateDate = 0;
		lastAgreeAuthorizeDate = 0;
	}

	public int load() {
		int ret;
		// Stops at the first non-zero result, although both loaders as written always return 0.
		if ( (ret = loadUserConfig()) != 0 ) return ret;
		if ( (ret = loadAppConfig()) != 0 ) return ret;

		return 0;
	}

	public int loadUserConfig() {
		// Missing keys fall back to the same defaults as init, except that
		// multiCoreRecentMeasurements defaults to 7 and fiberOperator to an empty string.
		SharedPreferences settings = activity.getSharedPreferences(def_user_config_name, mode);

		updateFrequency = settings.getInt("updateFrequency", 3);
		fileNamePrefix = settings.getString("fileNamePrefix", "nk");
		multiCoreRecentMeasurements = settings.getInt("multiCoreRecentMeasurements",7);
		fiberOperator = settings.getString("fiberOperator", "");

		return 0;
	}

	public int saveUserConfig() {
		SharedPreferences settings = activity.getSharedPreferences(def_user_config_name, mode);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("updateFrequency", updateFrequency);
		editor.putString("fileNamePrefix", fileNamePrefix);
		editor.putInt("multiCoreRecentMeasurements", multiCoreRecentMeasurements);
		editor.putString("fiberOperator", fiberOperator);

		// commit writes synchronously; its boolean result is ignored and the method returns 0.
		editor.commit();

		return 0;
	}

	public int loadAppConfig() {
		// Mode 0 is the same value as the MODE_PRIVATE used for the user file.
		SharedPreferences settings = activity.getSharedPreferences(def_app_config_name, 0);
		lastCheckUpdateDate = settings.getLong("lastCheckUpdateDate", 0);
		lastAgreeAuthorizeDate = settings.getLong("lastAgreeAuthorizeDate", 0);
		return 0;
	}
	
	public int saveAppConfig() {
		SharedPreferences settings = activity.getSharedPreferences(def_app_config_name, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("lastCheckUpdateDate", lastCheckUpdateDate);
		editor.putLong("lastAgreeAuthorizeDate", lastAgreeAuthorizeDate);

		editor.commit();

		return 0;
	}

	public String getUrl(String subUrl) {
		// Inserts a slash only when subUrl lacks one: with rootUrl R, both "api/x" and "/api/x"
		// give R/api/x. A null subUrl throws.
		if (subUrl.startsWith("/")) return String.format("%s%s", rootUrl, subUrl);
		return String.format("%s/%s", rootUrl, subUrl);
	}

	public String getUpdateUrl() {
		return updateUrl;
	}
	public String getRootUrl() {
		return rootUrl;
	}
	public String getDeviceServiceUrl() {
		return deviceServiceUrl;
	}
	public String getWebSocketServerUrl() {
		return webSocketServerUrl;
	}
	public int getUpdateFrequency() {
		return updateFrequency;
	}

	public void setUpdateFrequency(int updateFrequency) {
		this.updateFrequency = updateFrequency;
	}

	public long getLastCheckUpdateDate() {
		return lastCheckUpdateDate;
	}

	public void setLastCheckUpdateDate(long lastCheckUpdateDate) {
		this.lastCheckUpdateDate = lastCheckUpdateDate;
	}

	public long getLastAgreeAuthorizeDate() {
		return lastAgreeAuthorizeDate;
	}

	public void setLastAgreeAuthorizeDate(long lastAgreeAuthorizeDate) {
		this.lastAgreeAuthorizeDate = lastAgreeAuthorizeDate;
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public int getMultiCoreRecentMeasurements() {
		return multiCoreRecentMeasurements;
	}

	public void setMultiCoreRecentMeasurements(int multiCoreRecentMeasurements) {
		this.multiCoreRecentMeasurements = multiCoreRecentMeasurements;
	}

	public String getFiberOperator() {
		return fiberOperator;
	}

	public void setFiberOperator(String fiberOperator) {
		this.fiberOperator = fiberOperator;
	}

	private Activity activity;

	private String rootUrl;
	private String deviceServiceUrl;
	private String webSocketServerUrl;
	private String updateUrl;

	private int updateFrequency; // 更新频率
	private long lastCheckUpdateDate; // 最后检测更新的时间
	private long lastAgreeAuthorizeDate; // 最后同意授权的日期
	private String fileNamePrefix; // 文件名的前缀
	private int multiCoreRecentMeasurements; // 重复多芯测量时最近次数
	private String fiberOperator; // 光纤运营商

	final int mode = Context.MODE_PRIVATE;
}
