package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.bradafen.iot.standin.CloudData;
import com.norlevan.android.utils.NBasePath;
import com.bradafen.iot.otdrlibrary.view.controls.NSpinnerEditText;
import com.norlevan.android.utils.controls.NTabControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

/**
 * J26: OTDR settings, reached from the viewer in remote control of the seed device (Browser mode
 * has the settings button off): test parameters and a pass/fail condition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtdrSettingsJobsTest {
    private AppHarness h;
    private AutoOtActivity auto;

    @Before
    public void remoteControlSeedDevice() throws Exception {
        h = AppHarness.start(true);
        MainActivity main = h.launch();
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);

        AppHarness.tap(main.findViewById(R.id.layoutDevice));
        ListView devices = main.findViewById(R.id.listViewDevice);
        assertTrue(AppHarness.waitFor(() -> find(devices, CloudData.SEED_DEVICE_ID) != null, 10000));
        AppHarness.tap(find(devices, CloudData.SEED_DEVICE_ID));
        OTDRDeviceDetailsActivity details = open(main, OTDRDeviceDetailsActivity.class);
        h.allowPermissions(details);
        AppHarness.tap(details.findViewById(R.id.layoutButtonRemoteControl));
        assertTrue(AppHarness.waitFor(details::isFinishing, 20000));
        auto = open(details, AutoOtActivity.class);
        h.allowPermissions(auto);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j26SettingsHoldOnReopeningAndPassFailFollowsThem() throws Exception {
        openFixture();
        tab(auto, 1);
        assertEquals("3", text(auto, R.id.textViewResultEventCount));
        // No pass/fail condition is on yet: the counts stay blank.
        assertEquals("", text(auto, R.id.textViewResultFailCount));

        OtdrSettingsActivity settings = settings();
        Spinner testTime = settings.findViewById(R.id.spinnerTestTimeLength);
        String defaultTime = testTime.getSelectedItem().toString();
        String otherTime = testTime.getAdapter().getItem((testTime.getSelectedItemPosition() + 1) % testTime.getCount()).toString();
        select(testTime, otherTime);
        // Tab 1: the 1550 nm event loss limit on and at 0.2 dB, so the 0.5 dB first event fails.
        tab(settings, 1);
        select(conditionTab(settings).findViewById(R.id.spinnerWaveLength), "1550nm");
        CheckBox eventLoss = settings.findViewById(R.id.checkBoxDCEventLossThreshold);
        assertFalse(eventLoss.isChecked());
        AppHarness.tap(eventLoss);
        type(settings, R.id.editTextDecisionEventLossThreshold, "0.2");
        close(settings);

        assertEquals("1", text(auto, R.id.textViewResultFailCount));
        assertEquals("2", text(auto, R.id.textViewResultPassCount));
        // Closing the screen after a change writes the conditions to the user's configuration file.
        String saved = new String(Files.readAllBytes(new File(NApplication.getInstance().getViewData().getnPath()
                .getFileName("user_decision_condition_configuration", NBasePath.DirectoryType.Config)).toPath()));
        assertTrue(saved.contains("spliceLoss_1550=\"0.200000\"") && saved.contains("enable_spliceLoss_1550=\"1\""));

        settings = settings();
        assertEquals(otherTime, ((Spinner) settings.findViewById(R.id.spinnerTestTimeLength)).getSelectedItem().toString());
        tab(settings, 1);
        select(conditionTab(settings).findViewById(R.id.spinnerWaveLength), "1550nm");
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxDCEventLossThreshold)).isChecked());
        assertEquals(0.2, threshold(settings), 1e-6);
        // A limit over the field's range (0-99 dB) is brought back to its maximum.
        type(settings, R.id.editTextDecisionEventLossThreshold, "150");
        edit(settings, R.id.editTextDecisionEventLossThreshold).clearFocus();
        assertEquals(99.0, threshold(settings), 1e-6);
        assertEquals(99f, NApplication.getInstance().getViewData().getCondition(1550).getSpliceLoss(), 1e-6);

        // Defaults restore the condition's limits (its switches stay) and the test parameters.
        press(settings, R.id.footerBtn0);
        select(conditionTab(settings).findViewById(R.id.spinnerWaveLength), "1550nm");
        assertEquals(0.1, threshold(settings), 1e-6);
        tab(settings, 0);
        press(settings, R.id.footerBtn0);
        assertEquals(defaultTime, ((Spinner) settings.findViewById(R.id.spinnerTestTimeLength)).getSelectedItem().toString());
    }

    private static double threshold(OtdrSettingsActivity settings) {
        return Double.parseDouble(edit(settings, R.id.editTextDecisionEventLossThreshold).getText().toString());
    }

    private void openFixture() throws Exception {
        File root = new File(NApplication.getInstance().getViewData().getnPath().getRootDir());
        Files.copy(new File(getClass().getResource("/sor/fixture.sor").toURI()).toPath(),
                new File(root, "fixture.sor").toPath(), StandardCopyOption.REPLACE_EXISTING);
        press(auto, R.id.footerBtn1);
        AppHarness.tap(shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.menuFileItem0));
        Intent started = shadowOf(auto).peekNextStartedActivityForResult().intent;
        ExFilePickerActivity picker = open(auto, ExFilePickerActivity.class);
        ListView list = picker.findViewById(picker.getResources().getIdentifier("exfilepicker_list", "id", picker.getPackageName()));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("fixture.sor".equals(list.getAdapter().getItem(i))) {
                AppHarness.tapRow(list, i);
            }
        }
        AppHarness.tap(picker.findViewById(picker.getResources().getIdentifier("exfilepicker_ok", "id", picker.getPackageName())));
        shadowOf(auto).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.idle();
    }

    private Intent settingsRequest;

    private OtdrSettingsActivity settings() {
        press(auto, R.id.footerBtn0);
        settingsRequest = shadowOf(auto).peekNextStartedActivityForResult().intent;
        return open(auto, OtdrSettingsActivity.class);
    }

    /** Back on the settings screen; its result goes to the viewer. */
    private void close(OtdrSettingsActivity settings) {
        press(settings, R.id.footerBtn1);
        assertTrue(settings.isFinishing());
        shadowOf(auto).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppHarness.idle();
    }

    /** Opens the screen of that type that from started, passing over system intents (a permission request). */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                AppHarness.idle();
                return activity;
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not start");
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Tab 1 has a wavelength spinner of its own, under the same id as tab 0's. */
    private static View conditionTab(OtdrSettingsActivity settings) {
        return settings.getSupportFragmentManager().findFragmentByTag("OtdrSettingsTab1").getView();
    }

    private static EditText edit(Activity activity, int id) {
        return ((NSpinnerEditText) activity.findViewById(id)).getEditText();
    }

    private static void type(Activity activity, int id, String text) {
        AppHarness.type(edit(activity, id), text);
    }

    private static void press(Activity activity, int button) {
        AppHarness.tap(activity.findViewById(button).findViewById(R.id.textLayout));
    }

    private static void tab(Activity activity, int index) {
        AppHarness.tap(((NTabControl) activity.findViewById(R.id.main_tab)).getTab(index));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device cell whose texts show the id. */
    private static View find(View view, String deviceId) {
        if (view instanceof TextView && deviceId.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), deviceId);
                if (found != null) {
                    return view instanceof com.bradafen.iot.app.view.control.NDeviceListItem ? view : found;
                }
            }
        }
        return null;
    }
}
