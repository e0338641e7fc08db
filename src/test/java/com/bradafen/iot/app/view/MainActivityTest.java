package com.bradafen.iot.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.InstallationKeys;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.main.DeviceFragment;
import com.bradafen.iot.app.view.main.MyFragment;
import com.bradafen.iot.app.view.main.ToolFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * J1 and J2: the app's first start through the consent screen to the main screen and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void writeKeysAndHoldFrames() throws Exception {
        InstallationKeys.write(RuntimeEnvironment.getApplication());
        // The Tool tab's Start button blinks forever; frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void firstStartAsksConsentThenOpensToolTabAndSwitchesTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NApplication);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, next).setup().get();
        View start = authorize.findViewById(R.id.buttonStart);
        assertFalse(start.isEnabled());
        AppHarness.tap(authorize.findViewById(R.id.checkBoxAgree));
        assertTrue(start.isEnabled());
        AppHarness.tap(start);
        next = shadowOf(authorize).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(authorize.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        // The user allows what the app asks for; that must not be taken for a refusal.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        frames(main);
        assertShown(main, ToolFragment.class);
        assertEquals(main.getColor(R.color.colorGreen), ((TextView) main.findViewById(R.id.textViewTool)).getCurrentTextColor());

        AppHarness.tap(main.findViewById(R.id.layoutDevice));
        frames(main);
        assertShown(main, DeviceFragment.class);
        assertEquals(main.getString(R.string.main_device_subtitle, 0), ((TextView) main.findViewById(R.id.textViewDevices)).getText().toString());

        AppHarness.tap(main.findViewById(R.id.layoutMy));
        frames(main);
        assertShown(main, MyFragment.class);
        assertEquals(main.getString(R.string.main_my_default_username), ((TextView) main.findViewById(R.id.textViewUserNickname)).getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** Runs the next frames, then waits (as a user does) until the page's loading spinner is gone. */
    private static void frames(MainActivity main) throws InterruptedException {
        View spinner = main.findViewById(R.id.spin_kit);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (spinner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        assertFalse(spinner.getVisibility() == View.VISIBLE);
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ToolFragment || fragment instanceof DeviceFragment || fragment instanceof MyFragment) {
                assertEquals(fragment.getClass().getSimpleName(), shown.isInstance(fragment), fragment.isVisible());
            }
        }
    }
}
