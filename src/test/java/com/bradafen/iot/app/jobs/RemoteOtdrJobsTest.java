package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.app.view.otdr.OtdrSettingsActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.norlevan.android.utils.controls.NTabControl;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;
import com.bradafen.iot.standin.CloudData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J27 remote control and J28 remote OTDR test, from the app's start against the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemoteOtdrJobsTest {
    private AppHarness h;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Device tab, then the cell of the device with that id: its details screen. */
    private OTDRDeviceDetailsActivity openDevice(String deviceId) {
        AppHarness.tap(main.findViewById(R.id.layoutDevice));
        ListView list = main.findViewById(R.id.listViewDevice);
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() > 0, 10000));
        View cell = null;
        for (int row = 0; row < list.getChildCount() && cell == null; row++) {
            cell = find(list.getChildAt(row), deviceId);
        }
        assertNotNull(deviceId, cell);
        AppHarness.tap(cell);
        return h.next(main, OTDRDeviceDetailsActivity.class);
    }

    /** The shown clickable cell that holds a text with that value. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE ? view : hit;
                }
            }
        }
        return null;
    }

    private AutoOtActivity remoteControl() {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        OTDRDeviceDetailsActivity details = openDevice(CloudData.SEED_DEVICE_ID);
        AppHarness.tap(details.findViewById(R.id.layoutButtonRemoteControl));
        assertEquals(details.getString(R.string.message_text_device_remote_control_wait_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.waitFor(details::isFinishing, 15000));
        return h.next(details, AutoOtActivity.class);
    }

    @Test
    public void j27_remoteControlOpensAutoOtInRemoteControlMode() {
        AutoOtActivity auto = remoteControl();
        assertEquals(NOTMode.RemoteControl.value(), auto.getIntent().getExtras().getInt("mode"));
        // the model's config (seven ranges for BX-OT20) is what the test parameters offer
        assertEquals(7, NApplication.getInstance().getViewData().getParameter().getKeyValuePairRange().getKeys().size());
    }

    /** A footer button (NImageButton) takes its taps on its inner text layout. */
    static void press(View button) {
        AppHarness.tap(button.findViewById(R.id.textLayout));
    }

    /** Waits until the device reports the test running. */
    private static void waitTesting(AutoOtActivity auto) {
        TextView info = auto.findViewById(R.id.textViewInfo);
        assertTrue(AppHarness.waitFor(() -> info.getVisibility() == View.VISIBLE && auto.getString(
                R.string.message_text_device_otdr_testing).equals(info.getText().toString()), 10000));
    }

    /** Waits the ~200 ms the client's control wait needs to end after the grant. */
    private static void settle() {
        AppHarness.waitFor(() -> false, 300);
    }

    /** Picks the spinner's item at index, as a user does (only on a shown, enabled spinner), and returns its text. */
    private static String pick(Spinner spinner, int index) {
        assertTrue("a user can't pick from " + spinner, spinner.isShown() && spinner.isEnabled());
        spinner.setSelection(index);
        AppHarness.idle();
        return spinner.getSelectedItem().toString();
    }

    /**
     * Settings (footer button 0): picks wavelength, test mode Average (Auto locks range and pulse width), range and
     * pulse width, then Start; returns the four texts.
     */
    private String[] pickAndStart(AutoOtActivity auto) {
        press(auto.findViewById(R.id.footerBtn0));
        OtdrSettingsActivity settings = h.next(auto, OtdrSettingsActivity.class);
        Spinner waveLength = settings.findViewById(R.id.spinnerWaveLength);
        String[] picked = {pick(waveLength, waveLength.getCount() - 1),
                pick(settings.findViewById(R.id.spinnerTestMode), 1),
                pick(settings.findViewById(R.id.spinnerRange), 3),
                pick(settings.findViewById(R.id.spinnerPulseWidth), 2)};
        press(settings.findViewById(R.id.footerBtn2));
        assertTrue(settings.isFinishing());
        shadowOf(auto).receiveResult(new Intent(auto, OtdrSettingsActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppHarness.idle();
        return picked;
    }

    @Test
    public void j28_remoteTestShowsTheDevicesTraceForThePickedParameters() {
        h.cloud.setTestMillis(1500);
        AutoOtActivity auto = remoteControl();
        settle();
        String[] picked = pickAndStart(auto);
        waitTesting(auto);
        TextView info = auto.findViewById(R.id.textViewInfo);
        assertTrue(AppHarness.waitFor(() -> info.getVisibility() != View.VISIBLE, 15000));
        assertEquals(picked[1], ((TextView) auto.findViewById(R.id.textViewParameter)).getText().toString().split(" ")[0]);
        AppHarness.tap(((NTabControl) auto.findViewById(R.id.main_tab)).getTab(1));
        TextView waveLength = auto.findViewById(R.id.textViewWaveLength);
        assertEquals(picked[0], waveLength.getText().toString());
        assertEquals(picked[1], ((TextView) auto.findViewById(R.id.textViewTestMode)).getText().toString());
        assertEquals(picked[2], ((TextView) auto.findViewById(R.id.textViewRange)).getText().toString());
        assertEquals(picked[3], ((TextView) auto.findViewById(R.id.textViewPulseWidth)).getText().toString());
    }

    @Test
    public void j28_stopCancelsARunningTest() {
        h.cloud.setTestMillis(2000);
        AutoOtActivity auto = remoteControl();
        settle();
        pickAndStart(auto);
        waitTesting(auto);
        NImageButton start = auto.findViewById(R.id.footerBtn2);
        press(start);
        // the busy state ended: Start is off, the testing notice gone, Settings usable
        assertFalse(start.getChecked());
        assertEquals(View.INVISIBLE, auto.findViewById(R.id.textViewInfo).getVisibility());
        assertTrue(auto.findViewById(R.id.footerBtn0).isEnabled());
        // the device dropped the test: no trace arrives in its run time or after
        AppHarness.tap(((NTabControl) auto.findViewById(R.id.main_tab)).getTab(1));
        TextView waveLength = auto.findViewById(R.id.textViewWaveLength);
        assertFalse(AppHarness.waitFor(() -> waveLength.length() > 0, 3000));
    }

    @Test
    public void j27_anOfflineDeviceIsRefused() {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        OTDRDeviceDetailsActivity details = openDevice(CloudData.SEED_OFFLINE_DEVICE_ID);
        AppHarness.tap(details.findViewById(R.id.layoutButtonRemoteControl));
        String offline = details.getString(R.string.message_text_device_offline);
        assertTrue(AppHarness.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!details.isFinishing());
        for (Intent started; (started = shadowOf(details).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(AutoOtActivity.class.getName()));
        }
    }

    @Test
    public void j28_aResultTheServerWontHandOverEndsTheTestWithAMessage() {
        h.cloud.setTestMillis(1500);
        AutoOtActivity auto = remoteControl();
        settle();
        pickAndStart(auto);
        waitTesting(auto);
        // the server ends the session while the device measures: getDeviceCommandFile is refused
        h.cloud.expireSessions();
        String error = auto.getString(R.string.message_text_api_error);
        assertTrue(AppHarness.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.INVISIBLE, auto.findViewById(R.id.textViewInfo).getVisibility());
        assertTrue(auto.findViewById(R.id.footerBtn0).isEnabled());
    }
}
