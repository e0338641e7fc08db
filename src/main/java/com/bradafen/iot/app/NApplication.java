/*
 * Android application object that installs itself into static hooks of the shared library base
 * class and the SOR loader, so library code reaches this app's view data and native SOR routines.
 * Each SOR query, read or write is forwarded to a native NNdkJni bridge. A background service is
 * started on create, started again on view resume when the status flag is false, and stopped on
 * terminate. It also holds update-install details and a network flag that is passed on to the
 * WebSocket client.
 */
package com.bradafen.iot.app;

import android.content.Intent;
import android.location.Location;

import com.bradafen.iot.app.extend.NNdkJni;
import com.bradafen.iot.app.service.NBackgroundService;
import com.bradafen.iot.app.utils.NViewData;
import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.SorFileHandler;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.norlevan.android.utils.ot.DataSor;

import nl.melvono.update.ApplicationManifest;

public class NApplication extends NBaseApplication implements NBaseApplication.ExtensionsHandler,SorFileHandler {
	private boolean networkAvailable;
	public static final String app_name="firber.iot.app";
	private String installFileName=null;
	private  int installType=-1;
	private ApplicationManifest applicationManifest=null;

	/**
	 * Registers this instance as current, as the extension handler and as the static SOR file
	 * handler, so getInstance and the library callbacks work only after Android has constructed
	 * the application.
	 */
	public NApplication(){
		viewData = new NViewData();
		current = this;
		extensionsHandler=this;
		NSorLoader.sorFileHandler=this;
	}

	@Override
	public void onTerminate() {
		// Stops the service started in startBackgroundService and clears the intent, which is what
		// lets a later start create it again.
		if ( notificationService!=null ) {
			stopService(notificationService);
			notificationService = null;
		}

		super.onTerminate();

		log.debug("onTerminate->end");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startBackgroundService();

		log.debug("onCreate->end");
	}

	@Override
	public void onPlaySound() {

	}
    @Override
	public int getSorDataPointCount(String fileName){
		// A new bridge object is created on each call and none is kept in a field.
		NNdkJni ndk=new NNdkJni();
		return ndk.getSorDataPointCount(fileName);
	}
	@Override
	public  int IsSor(String path) {
		NNdkJni ndk=new NNdkJni();
		return ndk.IsSor(path);
	}

	@Override
	public int NReadSor(String path, DataSor sor, int point_count) {
		NNdkJni ndk=new NNdkJni();
		return ndk.NReadSor(path,sor,point_count);
	}

	@Override
	public int NWriteSor(String path, DataSor sor, int point_count) {
		NNdkJni ndk=new NNdkJni();
		return ndk.NWriteSor(path,sor,point_count);
	}
	@Override
	public void onResumeView() {
		// Restarts only when the status flag is false and the intent is also null, because
		// startBackgroundService returns early while an intent is held.
		if(!isNotificationServiceStatus()) startBackgroundService();
	}
	@Override
	public void onPushLocation(Location location) {

    }

	public static NApplication getInstance(){
		return (NApplication)current;
	}
	public ApplicationManifest getApplicationManifest() {
		return applicationManifest;
	}
	public void setApplicationManifest(ApplicationManifest applicationManifest) {
		this.applicationManifest = applicationManifest;
	}
	public String getInstallFileName() {
		return installFileName;
	}
	public void setInstallFileName(String installFileName) {
		this.installFileName = installFileName;
	}
	public int getInstallType() {
		return installType;
	}
	public void setInstallType(int installType) {
		this.installType = installType;
	}
	public boolean isNetworkAvailable() {
		return networkAvailable;
	}
	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
		// The WebSocket client may be absent, so the flag is passed on only when one exists.
		if(((NViewData)viewData).getWebSocketClient()!=null)((NViewData)viewData).getWebSocketClient().setNetworkEnableStatus(networkAvailable);
	}
	public boolean isNotificationServiceStatus() {
		return notificationServiceStatus;
	}
	public void setNotificationServiceStatus(boolean notificationServiceStatus) {
		this.notificationServiceStatus = notificationServiceStatus;
	}

	@Override
	public NViewData getViewData() {
		return (NViewData)viewData;
	}

	private void startBackgroundService(){
		try {
			// Guards against starting the service twice; on any exception the intent is reset to
			// null so a later call tries again.
			if ( notificationService!=null ) return;

			notificationService = new Intent(this, NBackgroundService.class);
			startService(notificationService);

			log.debug("startBackgroundService->end");
		} catch ( Exception e ) {
			notificationService = null;
			log.error(e);
		}
	}
	private Intent notificationService;
	private boolean notificationServiceStatus;
}
