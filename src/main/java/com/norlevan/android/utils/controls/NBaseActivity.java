/*
 * Abstract activity base that bundles helpers its subclasses share: logging wrappers, a toast and
 * location manager created in onCreate, a broadcast receiver built in steps and unregistered in
 * onDestroy, handler messaging, runtime permission checks with a listener callback, unit
 * conversion, sharing, screenshots, JPEG saving, keyboard control and synthetic touches. Receiver
 * setup needs initBroadcastReceiver and initIntentFilter before registerReceiverExt, with
 * addAction calls in between. Permission requests made by getPermissions come back through
 * onRequestPermissionsResult, which reports the combined outcome to the listener given to
 * setPermissionListener. The last known location sits in a static field shared by every instance.
 */
package com.norlevan.android.utils.controls;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLocal;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import nl.beldelix.StringUtil;

/**
 * The class is abstract and implements neither Handler.Callback.handleMessage nor
 * LocationListener.onLocationChanged, so each concrete subclass supplies them.
 */
public abstract class NBaseActivity extends AppCompatActivity implements
        Handler.Callback,
        View.OnClickListener, LocationListener {

    // log
    protected NLogback log = new NLogback(NBaseActivity.class);

    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult, so
     * results for other request codes never reach permissionListener.
     */
    public static final int REQUEST_CODE_CONTACT = 101;

    // Toast
    protected NToast toast;

    // Broadcast
    protected NBroadcastReceiver broadcastReceiver = null;
    protected NBroadcastReceiverEvent broadcastReceiverEvent = null;
    protected IntentFilter intentFilter = null;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the activity, which for
     * activities is the main thread, and routes every message to this object's handleMessage.
     */
    protected Handler handler = new Handler(this);

    // location GPS/Net
    protected static Location location = null;
    protected String locationProvider = null;
    protected LocationManager locationManager;

    // permission
    protected NBaseActivityPermissionListener permissionListener;
    protected String[] permissions;

    public static String[] app_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // 每次创建实例时重置共享的位置
    public NBaseActivity() {
        // Because location is static, constructing any new instance also clears the value seen by
        // instances that are still alive.
        location = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // toast and locationManager stay null until onCreate runs, so helpers that use them must
        // not be called earlier.
        this.toast = new NToast(this);
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by NLocal.setLocal becomes the base context, so resources and
        // strings of this activity resolve through it.
        super.attachBaseContext(NLocal.setLocal(newBase));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling this when no receiver was built or registered just returns 1, so onDestroy needs
        // no check of its own.
        this.unRegisterReceiverExt();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void PrintDebug(String message, Object... args) {
        log.debug(message, args);
    }

    public void PrintError(String message, Object... args) {
        log.errorMessage(message, args);
    }

    public void PrintInformation(String message, Object... args) {
        log.info(message, args);
    }

    public void PrintException(Exception ex) {
        log.error(ex);
    }

    /**
     * Receiver
     */
    protected int initBroadcastReceiver(NBroadcastReceiverEvent event) {
        // Setup order is initBroadcastReceiver, initIntentFilter, addAction for each action, then
        // registerReceiverExt; each step returns 0 on success and 1 when its precondition is
        // missing.
        if (this.broadcastReceiver != null) {
            this.broadcastReceiver.clearAbortBroadcast();
        }
        this.broadcastReceiver = new NBroadcastReceiver(event);

        return 0;
    }

    protected int initIntentFilter() {
        this.intentFilter = new IntentFilter();

        return 0;
    }

    /**
     * Returns 1 when initIntentFilter has not run yet or the action is null or empty, leaving the
     * filter untouched.
     */
    protected int addAction(String str) {
        if (this.intentFilter == null
                || str == null
                || str.isEmpty()) {
            return 1;
        }
        this.intentFilter.addAction(str);
        return 0;
    }

    protected int registerReceiverExt() {
        if (this.broadcastReceiver == null
                || this.intentFilter == null) {
            return 1;
        }

        // Registration uses the filter as it stands now, so actions added after this call have no
        // effect until it is registered again.
        registerReceiver(this.broadcastReceiver, this.intentFilter);

        return 0;
    }

    protected int unRegisterReceiverExt() {
        if (this.broadcastReceiver == null) {
            return 1;
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is turned into return code 1.
            unregisterReceiver(this.broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver was never registered
            return 1;
        }

        return 0;
    }

    /**
     * 通过handler发送消息
     */
    protected void sendMessage(Bundle data) {
        // The message has what = 0 and carries only the bundle; it is delivered to handleMessage
        // on the handler's looper.
        Message msg = new Message();
        msg.setData(data);
        this.handler.sendMessage(msg);
    }

    /**
     * Returns 1 for null or empty input, 10 if any entry is denied, else 0. Below API 23 the check
     * is skipped and the result is 0. When request is true and an entry is denied, the whole array
     * is requested once.
     */
    protected int getPermissions(String[] permissions, boolean request){
        int result = 0;
        if (permissions == null || permissions.length == 0) {
            return 1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int nCheck = checkSelfPermission(permission);
                if (nCheck == PackageManager.PERMISSION_DENIED) {
                    // The loop does not stop at the first denial, and result stays 10 once any
                    // entry is denied.
                    result = 10;
                }
            }
            if (request && result != 0) {
                // The answer arrives asynchronously in onRequestPermissionsResult, not in the
                // value returned here.
                requestPermissions(permissions, REQUEST_CODE_CONTACT);
            }
        }

        return result;
    }

    public static abstract interface NBaseActivityPermissionListener {
        void onRequestPermissionsResultExt(boolean bAllGrant, String[] permissions,
                                           int[] grantResults);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, as delivered when a request is interrupted, skips the
        // listener entirely.
        if (requestCode == REQUEST_CODE_CONTACT &&
                permissions != null && permissions.length > 0
                && grantResults != null) {
            // bGrantAll ends false if any single entry was denied; each denied name is logged.
            boolean bGrantAll = true;
            for (int i = 0; i < permissions.length; ++i) {
                int nCheckResult = grantResults[i];
                if (nCheckResult == PackageManager.PERMISSION_DENIED) {
                    bGrantAll = false;
                    log.errorMessage("onRequestPermissionsResult->permission denied,%s", permissions[i]);
                }
            }
            // The listener is optional; without one the results are only logged.
            if (this.permissionListener != null) {
                this.permissionListener.onRequestPermissionsResultExt(bGrantAll, permissions, grantResults);
            }
        }
    }

    protected int dpToPX(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    protected float pxToDP(float px) {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // No rounding here: 28 px at density 2.75 gives about 10.18 dp.
        float dp = px / metrics.density;
        return dp;
    }

    public void playRingtone() {
        // Plays the device's default notification sound once through the application context.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * 分享文件, file为null时返回1
     *
     * @param file
     */
    public int shareFromFile(File file) {
        if (file == null) {
            return 1;
        }

        Uri uri = NBasePath.getUriFromFile(getApplicationContext(), file);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "*/*");

        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        return 0;
    }

    /**
     * Same intent as shareFromFile, but the caller's URI is used as given, so it must already be
     * readable by the receiving app.
     */
    public int shareFromUri(Uri uri) {
        if (uri == null) {
            return 1;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "*/*");

        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        return 0;
    }

    /**
     * 对当前页面截屏
     *
     * @param activity
     * @return Bitmap
     */
    public Bitmap shotScreen(Activity activity) {
        // Captures the window's decor view through its drawing cache and cuts it to the measured
        // width and height before the cache is disabled and destroyed.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap1;
    }

    /**
     * 保存sd卡里img
     *
     * @param imgPath
     * @param iconImg
     */
    public int saveBitmapToFile(String imgPath, Bitmap iconImg) {
        // Returns 1 for an empty path or null bitmap, 10 if JPEG compression fails, 2 if the file
        // cannot be opened, 3 on other I/O errors, and 0 once the file is written and handed
        // to the media scanner.
        if (StringUtil.isNullOrEmpty(imgPath)
                || iconImg == null) {
            return 1;
        }
        try {
            File file = new File(imgPath);
            // An existing file is deleted first so the new JPEG replaces it.
            if (file.exists())
                file.delete();
            FileOutputStream out;
            out = new FileOutputStream(file);
            // JPEG quality 80; the stream is closed in both branches before returning.
            if (iconImg.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                out.close();
            } else {
                out.close();
                return 10; // compress
            }
            // The media scanner adds the file to MediaStore so the gallery lists the image (a
            // DATA column insert is refused by MediaStore since Android 10).
            MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{imgPath}
                    , new String[]{"image/jpeg"}, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            log.error(e);
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e);
            return 3;
        }
        return 0;
    }

    public NToast getToast() {
        return toast;
    }

    public void showInput(EditText et) {
        // The EditText takes focus first so showSoftInput has a focused target; SHOW_IMPLICIT
        // marks the request as not forced.
        et.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists, in which case nothing is
        // hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public boolean isForeground(Activity activity) {
        // Compares against the fully qualified class name, for example com.example.MainActivity.
        return isForeground(activity, activity.getClass().getName());
    }

    public boolean isForeground(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is asked for, and its top activity's class name must equal
        // className exactly.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (className.equals(componentInfo.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param v The view receiving the click
     * @param x The x position coordinate of the click.
     * @param y The y position coordinate of the click.
     */
    public void simulateClick(View v, float x, float y) {
        // Both events go straight to v.onTouchEvent, bypassing dispatch and touch listeners; the
        // up event is stamped 1000 ms after the down event, and both are recycled back to the pool
        // afterwards.
        long time = SystemClock.uptimeMillis();

        // Down
        MotionEvent downEvent = MotionEvent.obtain(
                time,
                time,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                0);
        // UP
        MotionEvent upEvent = MotionEvent.obtain(
                time + 1000,
                time + 1000,
                MotionEvent.ACTION_UP,
                x, y, 0);
        v.onTouchEvent(downEvent);
        v.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    public void setMouseClick(int x, int y) {
        // Unlike simulateClick, these events go through the activity's dispatchTouchEvent, so x
        // and y are window coordinates and the view hierarchy routes them.
        MotionEvent downEvt = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 100,
                MotionEvent.ACTION_DOWN, x, y, 0);
        dispatchTouchEvent(downEvt);
        MotionEvent upEvt = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 100,
                MotionEvent.ACTION_UP, x, y, 0);
        dispatchTouchEvent(upEvt);
        downEvt.recycle();
        upEvt.recycle();
    }

    public String getLanguage() {
        // Returns the country part of the configured locale, for example "US" for en_US.
        return getResources().getConfiguration().locale.getCountry();
    }

    public void setPermissionListener(NBaseActivityPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public String[] getPermissions() {
        return permissions;
    }

}
