package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.DeviceCloudDriveActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J21 from the app's start, logged in through the My tab: the cloud drive of the seed user's online
 * device, its storage bar, folders, opening a .sor and an image, sharing a file.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDriveJobsTest {
    private AppHarness h;
    private MainActivity main;
    private DeviceCloudDriveActivity drive;

    @Before
    public void openDrive() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
        OTDRDeviceDetailsActivity details = h.openSeedDevice(main);
        AppHarness.tap(details.findViewById(R.id.layoutButtonCloudStorage));
        drive = h.next(details, DeviceCloudDriveActivity.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j21CloudDriveBrowseOpenAndShare() throws Exception {
        assertTrue(AppHarness.waitFor(() -> names().equals("[OTDR, Photo]"), 10000));
        // the storage bar: used and total in MB (under 100 MB used), the bar in hundredths
        String storage = text(drive.findViewById(R.id.textViewUsedStorageSize));
        Matcher used = Pattern.compile("(\\d+\\.\\d\\d)MB / 512\\.00MB").matcher(storage);
        assertTrue(storage, used.matches());
        ProgressBar bar = drive.findViewById(R.id.progressBarDeviceStorage);
        assertEquals(51200, bar.getMax());
        assertEquals(Double.parseDouble(used.group(1)) * 100, bar.getProgress(), 1);
        assertEquals("[/]", path());

        // into OTDR, then Archive, then back up
        enter("OTDR");
        assertEquals("[..., Archive, trace_1310.sor, trace_1550.sor]", names());
        assertEquals("[/OTDR, /]", path());
        enter("Archive");
        assertEquals("[..., trace_1310_short.sor]", names());
        assertEquals("[/Archive, /OTDR, /]", path());
        // a long press on a folder offers no menu; lifting the finger still opens the folder
        String archive = names();
        longPress("...");
        assertNull(shadowOf(h.app).getLatestPopupWindow());
        assertTrue(AppHarness.waitFor(() -> drive.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE
                && !names().equals(archive) && !names().equals("[]"), 10000));
        assertEquals("[..., Archive, trace_1310.sor, trace_1550.sor]", names());
        assertEquals("[/OTDR, /]", path());

        // open a .sor: the trace viewer shows it
        menu("trace_1550.sor", R.id.menuFileOpen);
        AutoOtActivity viewer = h.next(drive, AutoOtActivity.class);
        assertEquals("trace_1550.sor", text(viewer.findViewById(R.id.editTextFileName)));
        assertTrue(text(viewer.findViewById(R.id.textViewLength)).contains("12."));

        // share a file: the chooser carries the file
        menu("trace_1310.sor", R.id.menuFileShare);
        Intent chooser = shadowOf(drive).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getData().getPath().endsWith("/trace_1310.sor"));
        assertTrue(new String(read(shared.getData()), "ISO-8859-1").startsWith("Map"));

        // open an image: the viewer app gets the picture
        enter("...");
        enter("Photo");
        menu("site.png", R.id.menuFileOpen);
        Intent image = shadowOf(drive).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());
        assertEquals("PNG", new String(read(image.getData()), "ISO-8859-1").substring(1, 4));
    }

    private void enter(String name) {
        String before = path();
        String shown = names();
        AppHarness.tap(row(name));
        assertTrue(AppHarness.waitFor(() -> drive.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE
                && !path().equals(before) && !names().equals(shown) && !names().equals("[]"), 10000));
    }

    /** Holds a finger on the file's name for 600 ms. */
    private void longPress(String name) {
        View label = row(name).findViewById(R.id.textViewFileName);
        long now = SystemClock.uptimeMillis();
        label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        label.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.idle();
    }

    /** Long-presses the file and picks the menu item; waits for the download. */
    private void menu(String name, int item) {
        PopupWindow before = shadowOf(h.app).getLatestPopupWindow();
        longPress(name);
        PopupWindow popup = shadowOf(h.app).getLatestPopupWindow();
        assertTrue(popup != before && popup.isShowing());
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                AppHarness.tapRow(items, i);
            }
        }
        AppHarness.idle();
        assertTrue(!popup.isShowing());
        assertTrue(AppHarness.waitFor(() -> drive.findViewById(R.id.spin_kit).getVisibility() != View.VISIBLE, 10000));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private View row(String name) {
        ListView list = drive.findViewById(R.id.listViewDeviceFile);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(R.id.deviceItem0);
            if (name.equals(text(item.findViewById(R.id.textViewFileName)))) {
                return item;
            }
        }
        throw new AssertionError(name + " not in " + names());
    }

    private String names() {
        ListView list = drive.findViewById(R.id.listViewDeviceFile);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.textViewFileName)));
        }
        return names.toString();
    }

    private String path() {
        android.widget.LinearLayout path = drive.findViewById(R.id.layoutButtonPath);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < path.getChildCount(); i++) {
            parts.add(text(path.getChildAt(i)));
        }
        return parts.toString();
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = drive.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
