/*
 * Checks a server for a newer build of the app, downloads the APK and starts its installer.
 * checkAppVersion decides whether a check is due. checkApp then downloads the app.xml manifest
 * into the data root and loads it into appAm, and validApp compares version names and reports
 * through NUpdateAction callbacks. updateApp reuses a matching APK from the download directory, or
 * queues a new download with the system DownloadManager; either way it records the install file
 * and type on the NApplication singleton. installApk reads those values later. updateApp needs
 * appAm to hold a manifest first, loaded by checkApp, checkLocalApk or readApplicationManifest.
 */
package com.bradafen.iot.app.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.config.NLocalConfig;
import com.norlevan.android.utils.HttpDownFileUtils;
import com.norlevan.android.utils.NApplicationUtils;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.OnFileDownListener;

import java.io.File;
import java.util.Date;

import nl.melvono.update.ApplicationInfo;
import nl.melvono.update.ApplicationManifest;
import nl.calbetor.NBaseInfo;
import nl.beldelix.DateTime;
import nl.beldelix.EncoderHandler;

public class NUpdate {
    public static final int install_apk=1199880;
    /**
     * Byte codes passed as eventId to onCheckVersion; Return means an automatic check was skipped
     * because the interval had not elapsed.
     */
    public enum EventId{
        Success((byte)1),
        Fail((byte)2),
        Error((byte)3),
        Return((byte)4);
        private byte value;
        EventId(byte value){
            this.value = value;
        }
        public byte value(){
            return value;
        }
    }
    /**
     * onCheckVersion receives an EventId value plus a code: Success with 0, Return with 0, Fail
     * with 2 when the manifest has no "app" entry, Fail with the manifest loader's error code, and
     * Error with 1 when the download reports an error.
     */
    public interface NUpdateAction{
        void onCheckVersion(Object sender, int eventId,int code);
        void onAppForLastVersion(Object sender);
        void onAppNewVersion(Object sender);
    }
    private NLogback log = new NLogback(NUpdate.class);
    private NPath nPath;
    private String url;
    /**
     * Appended directly to url for the download and also used as the local file name, so url must
     * already end with a path separator.
     */
    final String def_app_package="app.xml";
    /**
     * Most recently loaded manifest; getAppInfo, updateApp and checkLocalApk all read the "app"
     * entry from it.
     */
    private ApplicationManifest appAm;
    private Activity activity;
    private NUpdateAction action;
    private String appVersion;
    private HttpDownFileUtils httpDownFileUtils;
    /**
     * Set on every checkAppVersion call and only read back through isManual.
     */
    private boolean manual;
    private String[] permissions;
    /**
     * 0 means no download is tracked; downloadFile sets it and clearDownloadId resets it.
     */
    private long downloadId;
    public NUpdate(Activity activity, String urlApp, NUpdateAction action){
        this.activity=activity;
        this.url=urlApp;
        this.action=action;
        // Compared by plain string equality later, so any remote version name that differs, higher
        // or lower, counts as a new version.
        this.appVersion= NApplicationUtils.versionName(activity.getApplicationContext());
        nPath=new NPath(activity);
        httpDownFileUtils=new HttpDownFileUtils(activity);
        // Requested through nPath before both checking and installing; a nonzero result from
        // getPermissions aborts either one.
        permissions=new String[]{permission.WRITE_EXTERNAL_STORAGE,permission.READ_EXTERNAL_STORAGE,
                permission.INTERNET,permission.ACCESS_WIFI_STATE,
                permission.WRITE_SYNC_SETTINGS,permission.ACCESS_NETWORK_STATE};
        // Starts with no tracked download, so getDownloadStatus returns -1 until downloadFile
        // queues one.
        clearDownloadId();
    }
    /**
     * downSaveDirName is used as the full destination file path, not a directory; updateApp passes
     * the complete APK path here.
     */
    public void downloadFile(Activity activity, String downloadURL, String downFileName, String downSaveDirName){
        DownloadManager dm=(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(downloadURL));
        request.setTitle(downFileName);
        request.setDescription(activity.getString(R.string.update_message1));
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(Uri.fromFile(new File(downSaveDirName)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        // This call replaces the earlier visibility setting, so the notification shows during the
        // download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Keeps the id that DownloadManager returns so getDownloadStatus can filter its query to
        // this one download.
        downloadId=dm.enqueue(request);
    }
    /**
     * Returns -1 when no download is tracked, 1 when the download is paused, pending or running, 0
     * on success and -10 on failure. It returns -2 when no row is found, the query throws, or the
     * status matches none of these.
     */
    public int getDownloadStatus(){
        if(downloadId==0)
            return -1;
        int re=-2;
        DownloadManager dm=(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Query query=new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor=null;
        try {
            cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                    re = 1;
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    re=0;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    re=-10;
                }
            }
        }catch (Exception ex){
            log.error(ex);
        }finally {
            // Closes the cursor whether or not the query threw, since the finally block runs in
            // both cases.
            if(cursor!=null)
                cursor.close();
        }
        return re;
    }
    public void clearDownloadId(){
        downloadId=0;
    }
    /**
     * Returns silently unless permissions are granted, the application singleton exists, an
     * install file name is set with install type 1 (as updateApp sets them), and that file exists.
     * Only then does it open the APK through a read-granted URI with ACTION_VIEW.
     */
    public void installApk(){
        log.debug("installApk->begin");
        int re = nPath.getPermissions(permissions,false);
        if(re!=0){
            log.errorMessage("installApk->no permission");
            return ;
        }
        NApplication nApplication=NApplication.getInstance();
        if(nApplication==null){
            log.debug("installApk->NApplication is null");
            return ;
        }
        if(NBaseInfo.isNullOrEmpty(nApplication.getInstallFileName())||nApplication.getInstallType()!=1){
            log.debug("installApk->install filename is null or install type error");
            return ;
        }
        String fileName = nApplication.getInstallFileName();
        log.debug("apk file=%s",fileName);
        File file = new File(fileName);
        if(file.exists()==false){
            log.debug("installApk->file not found");
            return ;
        }
        Uri uri= nPath.getUriFromFile(activity.getApplicationContext(),file);
        log.debug("installApk->uri=%s",uri.toString());
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        activity.startActivity(intent);
        log.debug("installApk->start");
        // Ends this app's own process right after the installer activity starts, so code in the
        // caller that follows installApk never runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * True when no check was ever recorded (0), or when the whole days since the last check reach
     * the configured frequency. Example: a last check 36 hours ago gives 129600000 ms / 86400000 =
     * 1.5 days, so this returns true for frequency 1 and false for frequency 2.
     */
    private boolean isCheck(){
        NLocalConfig localConfig=NApplication.getInstance().getViewData().getLocalConfig();
        long value=localConfig.getLastCheckUpdateDate();
        Date now = DateTime.UTCNow();
        long nowInt=now.getTime();
        if(value==0)
            return true;
        Date last = DateTime.getDate(value);
        // Both values are epoch milliseconds from DateTime.UTCNow().getTime(), the same source
        // updateLastUpdate stores.
        long timeValue=nowInt-value;
        float days=timeValue/(float)(24*60*60*1000);
        log.debug("isCheck->time difference(d)=%f,config(d)=%d,now=%s,last=%s",days,localConfig.getUpdateFrequency(),DateTime.toString(null,now),DateTime.toString(null,last));
        return days>=localConfig.getUpdateFrequency();
    }
    /**
     * Stores the current time as the last check; if saving the config fails, the error is only
     * logged and the in-memory value stays changed.
     */
    public void updateLastUpdate(){
        NLocalConfig localConfig=NApplication.getInstance().getViewData().getLocalConfig();
        Date now = DateTime.UTCNow();
        localConfig.setLastCheckUpdateDate(now.getTime());
        int re = localConfig.saveAppConfig();
        if(re!=0){
            log.debug("updateLastUpdate->call saveAppConfig fail,%d",re);
        }
    }
    /**
     * Passing true forces a check regardless of the interval; false checks only when isCheck
     * allows it, and otherwise reports Return with code 0.
     */
    public void checkAppVersion(boolean flag){
        manual=flag;
        if(flag==false&&isCheck()==false){
            log.debug("checkAppVersion->no check,return");
            if(action!=null)
                action.onCheckVersion(this,EventId.Return.value(),0);
            return ;
        }
        checkApp();
    }
    /**
     * Returns the first manifest entry named exactly "app". It returns null when no manifest is
     * loaded, the manifest has no info list, or no entry matches.
     */
    private ApplicationInfo getAppInfo(){
        ApplicationInfo re=null;
        if(appAm!=null&&appAm.getInfo()!=null) {
            for (int i=0;i < appAm.getInfo().size();i++) {
                ApplicationInfo app=appAm.getInfo().get(i);
                if(app.getName().equals("app")) {
                    re = app;
                    break;
                }
            }
        }
        return re;
    }
    /**
     * When permissions are missing it returns without any callback. Otherwise it downloads the
     * manifest to the data root and handles the result asynchronously in the listener below.
     */
    private void checkApp(){
        int re=nPath.getPermissions(permissions,false);
        if(re!=0){
            log.errorMessage("checkApp->call getPermissions fail,%d",re);
            return ;
        }
        final String appInfo= nPath.getFileName(def_app_package, NBasePath.DirectoryType.DataRoot);
        log.debug("checkApp->url=%s",url+def_app_package);
        httpDownFileUtils.downFileFromServiceToLocalDir(url+def_app_package, appInfo,true, new OnFileDownListener() {
                    @Override
                    public void onFileDownStatus(Object sender, int status, Object object, int percentage, long downSize, long allSize) {
                        // Only status 1 leads to loading the manifest; any other status reported
                        // to this listener is ignored.
                        if (status == 1) {
                            appAm=new ApplicationManifest();
                            int re = appAm.load(appInfo);
                            if (re == 0) {
                                re=validApp();
                                // The check time is saved only when no "app" entry exists (1) or
                                // the version is current (2). After a new version (0) or a load
                                // failure, automatic checks are not pushed back.
                                if(re!=0){
                                    updateLastUpdate();
                                }
                            } else {
                                if(action!=null)
                                    action.onCheckVersion(NUpdate.this,EventId.Fail.value(), re);
                                log.debug("load fail,%d", re);
                            }
                        }
                    }
                    @Override
                    public void OnError(Object sender, String desc) {
                        log.debug("load error,%s",desc);
                        if(action!=null)
                            action.onCheckVersion(NUpdate.this,EventId.Error.value(), 1);
                        log.errorMessage(desc);
                    }
                }
        );
    }
    /**
     * Returns 0 when a new version exists, firing Success and then onAppNewVersion. It returns 1
     * when there is no "app" entry, reported as Fail with code 2, and 2 otherwise. Example: local
     * "1.2.0" and remote "1.3.0" give 0, while remote "1.2.0" or an empty remote name give 2.
     */
    private int validApp(){
        ApplicationInfo appInfo = getAppInfo();
        if(appInfo==null){
            log.debug("validApp->appInfo is null");
            if(action!=null)
                action.onCheckVersion(NUpdate.this,EventId.Fail.value(), 2);
            return 1;
        }
        log.debug("validApp->version=%s,new version=%s",appVersion,appInfo.getVersionName());
        if(appVersion.equals(appInfo.getVersionName())==false&&NBaseInfo.isNullOrEmpty(appInfo.getVersionName())==false){
            //升级
            if(action!=null)
                action.onCheckVersion(NUpdate.this,EventId.Success.value(), 0);
            if(action!=null)
                action.onAppNewVersion(this);
            return 0;
        }
        log.debug("validApp->It is currently the latest version");
        if(action!=null)
            action.onAppForLastVersion(this);
        return 2;
    }
    /**
     * Accepts only a non-empty name with no directory part that is not "." or "..". For example,
     * "../a.apk" fails because File.getName() yields "a.apk", which differs from the input.
     */
    private static boolean isPlainFileName(String name){
        return NBaseInfo.isNullOrEmpty(name)==false&&name.equals(new File(name).getName())
                &&name.equals(".")==false&&name.equals("..")==false;
    }
    /**
     * Dereferences the "app" entry directly, so a manifest containing that entry must already be
     * loaded. A file in the download directory whose MD5 matches the manifest hash is reused, and
     * any mismatching file is deleted before a fresh download.
     */
    public void updateApp(){
        ApplicationInfo appInfo = getAppInfo();
        if(isPlainFileName(appInfo.getPackageFileName())==false){
            log.debug("updateApp->package file name is not a plain file name");
            return ;
        }
        String packageFile= nPath.getFileName(appInfo.getPackageFileName(), NBasePath.DirectoryType.SystemDownload);
        File file=new File(packageFile);
        if(file.exists()==true){
            byte[] data= nPath.readFile(packageFile);
            String hashCode=EncoderHandler.md5ByBuffer(data);
            log.debug("updateApp->app hashCode %s,%s",hashCode,appInfo.getHashCode());
            if(hashCode.equals(appInfo.getHashCode())){
                NApplication.getInstance().setApplicationManifest(appAm);
                NApplication.getInstance().setInstallFileName(packageFile);
                NApplication.getInstance().setInstallType(1);
                Intent intent=new Intent();
                intent.setAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // Sends the download-complete action with no download id, so receivers of that
                // broadcast handle the existing file as if a download had just finished.
                activity.sendOrderedBroadcast(intent,null,null,null,0,null,null);
                return ;
            }
            file.delete();
        }
        // These values are recorded before the download is queued so that installApk can find the
        // file once the download completes.
        NApplication.getInstance().setApplicationManifest(appAm);
        NApplication.getInstance().setInstallFileName(packageFile);
        NApplication.getInstance().setInstallType(1);
        // Concatenated with no separators added, e.g. url "u/", relative path "r/" and name
        // "a.apk" give "u/r/a.apk".
        String downUrl=url+appInfo.getRelativePath()+appInfo.getPackageFileName();
        downloadFile(activity,downUrl,appInfo.getPackageFileName(),packageFile);
    }
    /**
     * Reuses the manifest cached by an earlier check, without network access or callbacks. If a
     * downloaded APK for a different version matches the hash, updateApp is invoked, which hashes
     * it again and broadcasts completion. If the APK is for the current version, it is deleted. A
     * hash mismatch leaves the file in place.
     */
    public void checkLocalApk(){
        String appInfo = nPath.getFileName(def_app_package, NBasePath.DirectoryType.DataRoot);
        File file = new File(appInfo);
        if(file.exists()==true) {
            appAm=new ApplicationManifest();
            int re = appAm.load(appInfo);
            if (re==0) {
                ApplicationInfo info = getAppInfo();
                if(info==null){
                    log.debug("checkLocalApk->appInfo is null");
                    return ;
                }
                if(isPlainFileName(info.getPackageFileName())==false){
                    log.debug("checkLocalApk->package file name is not a plain file name");
                    return ;
                }
                String packageFile= nPath.getFileName(info.getPackageFileName(), NBasePath.DirectoryType.SystemDownload);
                file = new File(packageFile);
                if (file.exists()==true) {
                    if (NBaseInfo.isNullOrEmpty(info.getVersionName()) == false && appVersion.equals(info.getVersionName()) == false) {
                        //升级
                        byte[] data= nPath.readFile(packageFile);
                        String hashCode= EncoderHandler.md5ByBuffer(data);
                        if(hashCode.equals(info.getHashCode())){
                            updateApp();
                        }
                    } else {
                        if (NBaseInfo.isNullOrEmpty(info.getVersionName()) == false && appVersion.equals(info.getVersionName())) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
    /**
     * Takes the manifest held by the application singleton and clears it there, so only the first
     * call after it was stored picks it up; when nothing is stored, appAm is kept unchanged.
     */
    public void readApplicationManifest(){
        ApplicationManifest applicationManifest = NApplication.getInstance().getApplicationManifest();
        if(applicationManifest!=null) {
            appAm = applicationManifest;
            NApplication.getInstance().setApplicationManifest(null);
        }
    }
    /**
     * Reports whether the most recent checkAppVersion call was the forced, interval-ignoring kind.
     */
    public boolean isManual(){
        return manual;
    }
}
