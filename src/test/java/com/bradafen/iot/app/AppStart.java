package com.bradafen.iot.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bradafen.iot.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host here (README: "Start"). Not a test: run it with
 * mvn -B test -Dtest=AppStart. It writes the installation's key file, starts the cloud-server
 * stand-in and points the app at it, lets Robolectric create NApplication, creates the service it
 * starts, gives the sticky connectivity broadcast, opens the launcher activity, follows the activities
 * it hands on to (as Android would), and saves a screenshot of what shows to
 * target/app-start.png (or the file named by -Dapp.screenshot), printing its path.
 * It draws with Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Thirty frames, one frame delay at a time, so each layout asked for gets its frame. */
    private static void frames() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    @Test
    public void start() throws Exception {
        NApplication application = (NApplication) RuntimeEnvironment.getApplication();
        String[] keys = InstallationKeys.write(application);
        CloudStandIn cloud = CloudStandIn.start(keys[InstallationKeys.def_des_slot]);
        cloud.pointApp(application);
        // Android keeps the last connectivity change sticky: a receiver hears it when it registers.
        application.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Frames run as the clock moves, so an endless animation (the blinking Start button) can't hold the start.
        ShadowChoreographer.setPaused(true);

        Intent service = shadowOf(application).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }

        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        frames();
        Intent next;
        while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            frames();
        }

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("app.screenshot", "target/app-start.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cloud.stop();
        System.out.println("App start: " + shown.getClass().getSimpleName() + " shows; screenshot " + file);
    }
}
