package com.bradafen.iot.otdrlibrary.view.controls;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.norlevan.android.utils.controls.NBaseActivity;

import java.util.List;

/**
 * Base activity for the library's screens; it also receives location callbacks. Fields such as
 * location, locationManager, locationProvider, handler, log and toast are inherited, not declared
 * here.
 */
public abstract class NActivity extends NBaseActivity {
    static {
        // Runs once when NActivity loads and sets the inherited static list, so every subclass
        // shares these permissions.
        app_permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.VIBRATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };
    }

    protected NLoading loading;
    protected long backKeyTime;

    @Override
    protected void onResume() {
        super.onResume();
        NBaseApplication.getInstance().resumeView();
        // Restarting the back-key window on resume means a back press within 2000 ms of resuming
        // makes onBackPressedExt return true without showing the toast.
        refreshBackKeyTime();
    }

    @Override
    public void onClick(View v) {
        // The inherited click handling runs first; the sound then plays on every click.
        super.onClick(v);
        NBaseApplication.getInstance().playSound();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Null fixes are ignored, so the last good location is kept and nothing is pushed.
        if (loc != null) {
            location = loc;
            log.debug("onLocationChanged->latitude=%f,longitude=%f", loc.getLatitude(), loc.getLongitude());
            pushLocation();
        }
    }

    @Override
    @Deprecated
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Returns null when the application is not an NBaseApplication; the other methods here call
     * NBaseApplication.getInstance() directly instead.
     */
    protected NBaseApplication getNApplication() {
        Application application = getApplication();
        if (application instanceof NBaseApplication) {
            return ((NBaseApplication) application);
        } else
            return null;
    }

    /**
     * False when there is no ConnectivityManager or no active network; otherwise only
     * isAvailable() decides.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con == null) {
            return false;
        } else {
            NetworkInfo networkInfo = con.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    protected void updateLocal() {
        int result = getPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, false);
        // Zero means the location permissions are held; any other result is logged and no provider
        // is chosen.
        if (result != 0) {
            log.errorMessage("updateLocal->call getPermissions fail,%d", result);
        } else {
            List<String> providers = locationManager.getProviders(true);
            // GPS is preferred over the network provider. If neither is enabled, locationProvider
            // keeps whatever value it had before.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            }
            if (locationProvider == null) {
                log.debug("updateLocal->location provider is null");
            } else {
                log.debug("updateLocal->provider=%s", locationProvider);
                // 打开gps
                if (locationManager.isProviderEnabled(locationProvider)) {
                    getLastKnownLocation();
                    log.debug("gps is open");
                } else {
                    log.debug("gps request open");
                    toggleGPS();
                    // The 2000 ms delay gives the toggle time to act before the last location is
                    // read on the handler's thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLastKnownLocation();
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Sends a broadcast to the system Settings widget provider. If the PendingIntent was
     * cancelled, it falls back to network updates instead. That fallback sets location but does
     * not push it.
     */
    private void toggleGPS() {
        Intent gpsIntent = new Intent();
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));

        try {
            PendingIntent.getBroadcast(this, 0, gpsIntent, PendingIntent.FLAG_IMMUTABLE).send();
        } catch (CanceledException e) {
            log.error(e);

            // Stops only when both fine and coarse location are denied; either one alone is
            // enough.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                log.debug("toggleGPS->no access permissions");
                return;
            }
            // 1000 ms minimum interval and 0 m minimum distance, so every fix is delivered to
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                location = loc;
                log.debug("toggleGPS->latitude=%f,longitude=%f", loc.getLatitude(), loc.getLongitude());
            }
        }
    }

    private void getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            log.debug("getLastKnownLocation->no access permissions");
            return;
        }
        Location loc = locationManager.getLastKnownLocation(locationProvider);
        if (loc != null) {
            location = loc;
            log.debug("getLastKnownLocation->latitude=%f,longitude=%f", loc.getLatitude(), loc.getLongitude());
            pushLocation();
        } else {
            // With no cached fix, this subscribes to updates; onLocationChanged then stores and
            // pushes the first fix.
            locationManager.requestLocationUpdates(locationProvider, 1000, 0, this);
            log.debug("getLastKnownLocation->update location");
        }
    }

    /**
     * Pushes only when a network is available. Otherwise the fix stays in location and is not sent
     * until the next pushLocation.
     */
    private void pushLocation() {
        boolean isNet = isNetworkAvailable(this);
        log.debug("pushLocation->begin,%b", isNet);
        if (isNet) {
            NBaseApplication.getInstance().pushLocation(location);
        }
        log.debug("pushLocation->end");
    }

    @Override
    public void showInput(EditText editText) {
        // Focus comes first so the soft keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window has a decor view; in that case there is no
        // keyboard to hide.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void refreshBackKeyTime() {
        backKeyTime = System.currentTimeMillis();
    }

    /**
     * Double-press exit. Example: backKeyTime=5000 and a press at 10000 gives 5000 > 2000, so the
     * toast shows, the window restarts and false is returned. A press at 11500 gives 1500, so true
     * is returned. A gap of exactly 2000 ms also returns true.
     */
    protected boolean onBackPressedExt() {
        if ((System.currentTimeMillis() - backKeyTime) > 2000) {
            toast.showLong(getString(R.string.message_text_confirm_close));
            backKeyTime = System.currentTimeMillis();
            return false;
        } else
            return true;
    }
}
