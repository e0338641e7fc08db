package com.bradafen.iot.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.standin.CloudData;
import com.bradafen.iot.standin.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Drives the app from its start as a user does, against the cloud server stand-in: writes the
 * installation's key file, starts the stand-in and points the app at it, then opens the launcher
 * activity and answers its permission request with "allow". The Tool tab's Start button blinks
 * without end, so frames run only as the clock moves (see README, "Start").
 */
public final class AppHarness {
    public final NApplication app;
    public final String[] keys;
    public final CloudStandIn cloud;

    private AppHarness(boolean agreed) throws Exception {
        app = (NApplication) RuntimeEnvironment.getApplication();
        keys = InstallationKeys.write(app);
        cloud = CloudStandIn.start(keys[InstallationKeys.def_des_slot]);
        cloud.pointApp(app);
        // Android keeps the last connectivity change sticky: a receiver hears it when it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowChoreographer.setPaused(true);
        if (agreed) {
            app.getSharedPreferences("NAppLocalConfig", 0).edit()
                    .putLong("lastAgreeAuthorizeDate", System.currentTimeMillis()).commit();
        }
    }

    /** The app with the stand-in up; agreed: the user gave consent on an earlier start. */
    public static AppHarness start(boolean agreed) throws Exception {
        return new AppHarness(agreed);
    }

    public void stop() {
        cloud.stop();
    }

    /** Opens the launcher activity and allows what it asks for. */
    public MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissions(main);
        idle();
        return main;
    }

    /** Taps "allow" on the activity's pending permission request, if it made one. */
    public void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Opens the activity that from started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** My tab, once it has loaded, then the login page (a tap on the nickname while no one is logged in). */
    public static void openLoginPage(MainActivity main) {
        tap(main.findViewById(R.id.layoutMy));
        if (!waitFor(() -> main.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE, 10000)) {
            throw new AssertionError("the My tab keeps loading");
        }
        if (main.findViewById(R.id.layoutLogin).getVisibility() != View.VISIBLE) {
            tap(main.findViewById(R.id.textViewUserNickname));
        }
    }

    /** The login page, then the stand-in's seed user logs in with phone + password. */
    public static void logIn(MainActivity main, String password) {
        openLoginPage(main);
        type(main.findViewById(R.id.editTextUserName), CloudData.SEED_PHONE);
        type(main.findViewById(R.id.editTextPasswordUserName).findViewById(R.id.editTextPassword), password);
        tap(main.findViewById(R.id.buttonUserNameLogin));
        TextView nickname = main.findViewById(R.id.textViewUserNickname);
        if (!waitFor(() -> CloudData.SEED_NICK_NAME.equals(nickname.getText().toString()), 10000)) {
            throw new AssertionError("the seed user's nickname does not show after logging in");
        }
    }

    /** The seed user logs in, then the Device tab and the first cell (the seed device): its details screen. */
    public OTDRDeviceDetailsActivity openSeedDevice(MainActivity main) {
        logIn(main, CloudData.SEED_PASSWORD);
        tap(main.findViewById(R.id.layoutDevice));
        ListView devices = main.findViewById(R.id.listViewDevice);
        if (!waitFor(() -> devices.getChildCount() > 0, 10000)) {
            throw new AssertionError("the device list stays empty");
        }
        tap(devices.getChildAt(0).findViewById(R.id.deviceItem0));
        return next(main, OTDRDeviceDetailsActivity.class);
    }

    /** Runs what the main thread has queued, a few frames long. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** Lets background work (HTTP, downloads, WebSocket) post back to the main thread until cond holds. */
    public static boolean waitFor(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return cond.getAsBoolean();
    }

    public static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** A finger's tap: only on a view that is on screen and enabled. */
    public static void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("a user can't tap " + view + (view.isShown() ? ": disabled" : ": not shown"));
        }
        if (!view.performClick() && !(view instanceof Checkable)) {
            throw new AssertionError("nothing handles a tap on " + view);
        }
        idle();
    }

    /** A finger's tap on a row of a list: only on a row that is on screen. */
    public static void tapRow(AbsListView list, int row) {
        View shown = list.getChildAt(row - list.getFirstVisiblePosition());
        if (!list.isShown() || row < list.getFirstVisiblePosition() || shown == null) {
            throw new AssertionError("a user can't tap row " + row + " of " + list);
        }
        list.performItemClick(shown, row, list.getItemIdAtPosition(row));
        idle();
    }
}
