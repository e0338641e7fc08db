package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.DeviceAddActivity;
import com.bradafen.iot.app.view.DeviceBindActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.MapActivity;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.app.view.main.DeviceFragment;
import com.bradafen.iot.app.view.zxing.activity.CaptureActivity;
import com.bradafen.iot.standin.CloudData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nl.beldelix.DateTime;

/**
 * J16-J20 from the app's start, logged in through the My tab with the stand-in's seed user: the Device
 * tab's list, adding and binding a device (typed and scanned serial number), its details and unbind,
 * its position on the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR scanner reads the picture's pixels
public class DeviceJobsTest {
    private AppHarness h;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j16DeviceTabListsMyDevicesAndPullToRefreshReloads() throws Exception {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        openDeviceTab();
        ListView list = main.findViewById(R.id.listViewDevice);
        assertEquals(main.getString(R.string.main_device_subtitle, 2), text(main, R.id.textViewDevices));
        assertEquals("[OTDR BX-OT20|OT20A0001, OTDR BX-OT40|OT40A0002]",
                texts(list, R.id.textViewDeviceTitle, R.id.textViewDeviceSubTitle).toString());
        List<View> cells = cells(list);
        assertEquals(R.drawable.ic_network_online, iconRes(cells.get(0), R.id.imageViewNetWork));
        assertEquals(R.drawable.ic_network_offline, iconRes(cells.get(1), R.id.imageViewNetWork));
        // each model's photo from the server (the stand-in's are solid colours)
        assertTrue(AppHarness.waitFor(() -> centreColour(cells.get(0)) == 0xff1565c0 && centreColour(cells.get(1)) == 0xff6a1b9a, 10000));

        // the user's other phone binds a device; the list reloads only when pulled
        assertEquals(0, NApplication.getInstance().getViewData().createDataService().deviceBindRequest(
                NApplication.getInstance().getViewData().getSessionId(), CloudData.SEED_ENTERPRISE_ID,
                CloudData.SEED_UNBOUND_DEVICE_ID).getCode());
        AppHarness.tap(main.findViewById(R.id.layoutMy));
        openDeviceTab();
        assertEquals(2, cells(list).size());
        pullToRefresh(3);
        assertEquals(main.getString(R.string.main_device_subtitle, 3), text(main, R.id.textViewDevices));
    }

    @Test
    public void j16AddDeviceBeforeLoggingInAsksToLogIn() {
        AppHarness.tap(main.findViewById(R.id.layoutDevice));
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE, 10000));
        assertEquals(main.getString(R.string.main_device_subtitle, 0), text(main, R.id.textViewDevices));
        AppHarness.tap(main.findViewById(R.id.imageViewAddDevice));
        assertEquals(main.getString(R.string.message_text_no_login), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen(main));
        // the My tab opens, where the user logs in
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.layoutUserPage).isShown(), 10000));
        assertEquals(main.getString(R.string.main_my_default_username), text(main, R.id.textViewUserNickname));
    }

    @Test
    public void j17j18AddDeviceThenBindByTypedSerialNumber() {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        openDeviceTab();
        DeviceAddActivity add = openAddDevice();
        Spinner manufacturers = add.findViewById(R.id.spinnerManufacturer);
        ListView classifies = add.findViewById(R.id.listViewDeviceClassify1);
        ListView models = add.findViewById(R.id.listViewDeviceClassify2);
        assertEquals(2, manufacturers.getCount());
        assertEquals("Bradafen Optics", manufacturers.getSelectedItem());
        assertEquals(2, classifies.getChildCount());
        TextView otdr = classifies.getChildAt(0).findViewById(R.id.textViewDeviceClassify1);
        TextView powerMeter = classifies.getChildAt(1).findViewById(R.id.textViewDeviceClassify1);
        assertEquals("OTDR", otdr.getText().toString());
        assertEquals(add.getColor(R.color.colorGreen), otdr.getCurrentTextColor());
        assertEquals("[OTDR BX-OT20|BX-OT20, OTDR BX-OT40|BX-OT40]",
                texts(models, R.id.textViewDeviceModelName, R.id.textViewDeviceModelCode).toString());
        AppHarness.tap(powerMeter);
        assertTrue(AppHarness.waitFor(() -> cells(models).size() == 1, 10000));
        assertEquals("[Power meter BX-PM10|BX-PM10]", texts(models, R.id.textViewDeviceModelName, R.id.textViewDeviceModelCode).toString());
        assertEquals(add.getColor(R.color.colorGreen), powerMeter.getCurrentTextColor());
        assertEquals(add.getColor(R.color.colorWhite), otdr.getCurrentTextColor());
        // the other manufacturer has its own categories and models
        manufacturers.setSelection(1);
        assertTrue(AppHarness.waitFor(() -> texts(models, R.id.textViewDeviceModelName, R.id.textViewDeviceModelCode)
                .toString().equals("[OTDR CF-OT10|CF-OT10]"), 10000));
        manufacturers.setSelection(0);
        assertTrue(AppHarness.waitFor(() -> cells(models).size() == 2, 10000));
        AppHarness.tap(cells(models).get(0));

        // the user backs out of the bind screen: the model list stays
        DeviceBindActivity back = openBind(add);
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        finishInto(back, add);
        assertFalse(add.isFinishing());
        AppHarness.tap(cells(models).get(0));
        DeviceBindActivity bind = openBind(add);
        assertEquals("Bradafen Optics", text(bind, R.id.textViewDeviceManufacturerName));
        assertEquals("OTDR BX-OT20", text(bind, R.id.textViewDeviceModelName));
        AppHarness.tap(bind.findViewById(R.id.buttonBind));
        assertEquals(bind.getString(R.string.message_text_device_sn_null), ShadowToast.getTextOfLatestToast());
        AppHarness.type(bind.findViewById(R.id.editTextDeviceSN), "OT99Z9999");
        AppHarness.tap(bind.findViewById(R.id.buttonBind));
        assertTrue(AppHarness.waitFor(() -> bind.getString(R.string.message_text_device_not_found)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(bind.isFinishing());
        AppHarness.type(bind.findViewById(R.id.editTextDeviceSN), CloudData.SEED_UNBOUND_DEVICE_ID);
        AppHarness.tap(bind.findViewById(R.id.buttonBind));
        assertTrue(AppHarness.waitFor(bind::isFinishing, 10000));
        assertEquals(bind.getString(R.string.message_text_device_bind_ok), ShadowToast.getTextOfLatestToast());
        finishInto(bind, add);
        assertTrue(add.isFinishing());
        backToMain();
        assertTrue(AppHarness.waitFor(() -> cells(main.findViewById(R.id.listViewDevice)).size() == 3, 10000));
        assertTrue(texts(main.findViewById(R.id.listViewDevice), R.id.textViewDeviceTitle, R.id.textViewDeviceSubTitle)
                .contains("OTDR BX-OT20|" + CloudData.SEED_UNBOUND_DEVICE_ID));
    }

    @Test
    public void j18BindByScanningQrCode() throws Exception {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        openDeviceTab();
        DeviceAddActivity add = openAddDevice();
        AppHarness.tap(cells(add.findViewById(R.id.listViewDeviceClassify2)).get(0));
        DeviceBindActivity bind = openBind(add);
        EditText serial = bind.findViewById(R.id.editTextDeviceSN);

        // a picture without a QR code
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        CaptureActivity capture = scan(bind, blank);
        assertEquals(capture.getString(R.string.capture_message_no_qr_code), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        finishInto(capture, bind);
        assertEquals("", serial.getText().toString());

        capture = scan(bind, qrCode(CloudData.SEED_UNBOUND_DEVICE_ID));
        finishInto(capture, bind);
        assertEquals(CloudData.SEED_UNBOUND_DEVICE_ID, serial.getText().toString());
        AppHarness.tap(bind.findViewById(R.id.buttonBind));
        assertTrue(AppHarness.waitFor(bind::isFinishing, 10000));
        finishInto(bind, add);
        backToMain();
        assertTrue(AppHarness.waitFor(() -> cells(main.findViewById(R.id.listViewDevice)).size() == 3, 10000));
    }

    @Test
    public void j19DetailsShowTheDeviceAndUnbindRemovesIt() {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        openDeviceTab();
        OTDRDeviceDetailsActivity details = openDetails(0);
        assertEquals("OTDR BX-OT20", text(details, R.id.textViewDeviceModelName));
        assertEquals("BX-OT20", text(details, R.id.textViewDeviceModelCode));
        assertEquals(CloudData.SEED_DEVICE_ID, text(details, R.id.textViewDeviceSN));
        assertEquals("2001", text(details, R.id.textViewDeviceModuleId));
        assertEquals("2.1.0", text(details, R.id.textViewDeviceVersion));
        assertEquals(DateTime.toString(null, new java.util.Date(1546300800000L)), text(details, R.id.textViewDeviceProductionDate));
        assertEquals(DateTime.toString(null, new java.util.Date(4102444800000L)), text(details, R.id.textViewDeviceWarrantyTo));
        assertEquals(DateTime.toString(null, new java.util.Date(4102444800000L)), text(details, R.id.textViewDeviceServiceDue));
        assertFalse(text(details, R.id.textViewDeviceLastLogin).equals("--"));

        // the user thinks again: No keeps the device
        AppHarness.tap(details.findViewById(R.id.layoutButtonUnbind));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        assertNotNull(h.cloud.deviceOwner(CloudData.SEED_DEVICE_ID));

        AppHarness.tap(details.findViewById(R.id.layoutButtonUnbind));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(details::isFinishing, 10000));
        assertEquals(details.getString(R.string.message_text_device_unbind_ok), ShadowToast.getTextOfLatestToast());
        assertNull(h.cloud.deviceOwner(CloudData.SEED_DEVICE_ID));
        backToMain();
        assertTrue(AppHarness.waitFor(() -> cells(main.findViewById(R.id.listViewDevice)).size() == 1, 10000));
        assertEquals("[OTDR BX-OT40|OT40A0002]",
                texts(main.findViewById(R.id.listViewDevice), R.id.textViewDeviceTitle, R.id.textViewDeviceSubTitle).toString());
    }

    @Test
    public void j20MapCentresOnTheDevicesPositionWithItsMarker() throws Exception {
        AppHarness.logIn(main, CloudData.SEED_PASSWORD);
        openDeviceTab();
        OTDRDeviceDetailsActivity details = openDetails(0);
        AppHarness.tap(details.findViewById(R.id.layoutButtonPosition));
        MapActivity map = h.next(details, MapActivity.class);
        MapView view = map.findViewById(R.id.myOSMmapview);
        assertEquals(52.3702, view.getMapCenter().getLatitude(), 1e-3);
        assertEquals(4.8952, view.getMapCenter().getLongitude(), 1e-3);
        assertEquals(12.0, view.getZoomLevelDouble(), 1e-9);
        Marker marker = (Marker) view.getOverlays().get(0);
        assertEquals("OTDR BX-OT20(OT20A0001)", marker.getTitle());
        assertEquals(52.3702, marker.getPosition().getLatitude(), 1e-6);
        assertEquals(4.8952, marker.getPosition().getLongitude(), 1e-6);

        // a device that reports no position: the details say so and open no map
        assertEquals(0, NApplication.getInstance().getViewData().createDataService().deviceBindRequest(
                NApplication.getInstance().getViewData().getSessionId(), CloudData.SEED_ENTERPRISE_ID, "OT20A0004").getCode());
        pullToRefresh(3);
        OTDRDeviceDetailsActivity noPosition = openDetails(2);
        assertEquals("OT20A0004", text(noPosition, R.id.textViewDeviceSN));
        AppHarness.tap(noPosition.findViewById(R.id.layoutButtonPosition));
        assertEquals(noPosition.getString(R.string.message_text_device_no_gps), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen(noPosition));
    }

    // region what the user does


    private void openDeviceTab() {
        AppHarness.tap(main.findViewById(R.id.layoutDevice));
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE
                && cells(main.findViewById(R.id.listViewDevice)).size() >= 2, 10000));
        // the page's loader thread ends just after it hands its result over; a pull while it
        // ends is queued and dropped (MainViewModelImpl.changeFragment), so the user waits a moment
        AppHarness.waitFor(() -> false, 300);
    }

    /** Pulls the device list down, as the swipe layout reports it to its listener, until it stops spinning and shows count devices. */
    private void pullToRefresh(int count) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceFragment) {
                ((DeviceFragment) fragment).onRefresh();
            }
        }
        assertTrue(AppHarness.waitFor(() -> !swipe.isRefreshing() && cells(main.findViewById(R.id.listViewDevice)).size() == count, 10000));
    }

    private DeviceAddActivity openAddDevice() {
        AppHarness.tap(main.findViewById(R.id.imageViewAddDevice));
        DeviceAddActivity add = h.next(main, DeviceAddActivity.class);
        assertTrue(AppHarness.waitFor(() -> cells(add.findViewById(R.id.listViewDeviceClassify2)).size() == 2, 10000));
        return add;
    }

    private DeviceBindActivity openBind(DeviceAddActivity add) {
        DeviceBindActivity bind = h.next(add, DeviceBindActivity.class);
        // the model's photos load first
        assertTrue(AppHarness.waitFor(() -> bind.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE, 10000));
        return bind;
    }

    private OTDRDeviceDetailsActivity openDetails(int index) {
        AppHarness.tap(cells(main.findViewById(R.id.listViewDevice)).get(index));
        return h.next(main, OTDRDeviceDetailsActivity.class);
    }

    /** Taps the QR button; the camera app takes the picture and the scanner reads it. */
    private CaptureActivity scan(DeviceBindActivity bind, Bitmap picture) throws Exception {
        AppHarness.tap(bind.findViewById(R.id.imageViewButtonQRCode));
        h.allowPermissions(bind);
        CaptureActivity capture = h.next(bind, CaptureActivity.class);
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = capture.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        AppHarness.idle();
        assertTrue(capture.isFinishing());
        return capture;
    }

    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        AppHarness.tap(dialog.getButton(button));
    }

    /** from has finished: Android hands its result to to. */
    private static void finishInto(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        AppHarness.idle();
    }

    /** The screens above the main screen have closed: Android paused it when they opened and resumes it now. */
    private void backToMain() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        try {
            Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
            resume.setAccessible(true);
            resume.invoke(main, false, "back");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppHarness.idle();
    }

    // endregion

    // region what the user sees

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource an image shows. */
    private static int iconRes(View cell, int id) {
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The colour in the middle of a device cell's photo, 0 while there is none. */
    private static int centreColour(View cell) {
        Drawable photo = ((ImageView) cell.findViewById(R.id.imageViewDeviceIcon)).getDrawable();
        if (!(photo instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) photo).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The screen the activity started last, permission requests left aside; null for none. */
    private static String startedScreen(Activity activity) {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                return started.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The shown cells of a list of two cells a row (devices, models). */
    private static List<View> cells(ListView list) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.deviceItem0, R.id.deviceItem1}) {
                View cell = row.findViewById(id);
                if (cell.getVisibility() == View.VISIBLE) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /** Each cell's two texts, "title|subtitle". */
    private static List<String> texts(ListView list, int title, int subtitle) {
        List<String> texts = new ArrayList<>();
        for (View cell : cells(list)) {
            texts.add(((TextView) cell.findViewById(title)).getText() + "|" + ((TextView) cell.findViewById(subtitle)).getText());
        }
        return texts;
    }

    // endregion
}
