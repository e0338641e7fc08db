package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.app.view.otdr.SorAttributeActivity;
import com.norlevan.android.utils.controls.NTabControl;
import com.norlevan.android.utils.controls.chart.NEventMapChart;
import com.norlevan.android.utils.controls.chart.NLineChart;
import com.norlevan.android.utils.ot.DataSor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

/**
 * J22-J25: the .sor viewer from the Tool tab: open through the file picker, save, share, SOR attributes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtdrFileJobsTest {
    private AppHarness h;
    private AutoOtActivity auto;
    private File root;

    @Before
    public void openViewer() throws Exception {
        h = AppHarness.start(true);
        MainActivity main = h.launch();
        AppHarness.tap(main.findViewById(R.id.layoutButtonStart));
        auto = h.next(main, AutoOtActivity.class);
        h.allowPermissions(auto);
        root = new File(NApplication.getInstance().getViewData().getnPath().getRootDir());
        Files.copy(new File(getClass().getResource("/sor/fixture.sor").toURI()).toPath(),
                new File(root, "fixture.sor").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void j22OpensSorFromFileMenuAndShowsTraceParametersAndEventMap() throws Exception {
        assertFalse(auto.findViewById(R.id.footerBtn0).isEnabled());
        assertFalse(auto.findViewById(R.id.footerBtn2).isEnabled());
        View menu = fileMenu();
        assertFalse(menu.findViewById(R.id.menuFileItem1).isEnabled());

        // Two traces picked together show side by side; the first one's name and readouts show.
        Files.copy(new File(root, "fixture.sor").toPath(), new File(root, "second.sor").toPath());
        pick("fixture.sor", "second.sor");

        assertEquals("fixture.sor", ((EditText) auto.findViewById(R.id.editTextFileName)).getText().toString());
        assertEquals(auto.getColor(R.color.colorGreen),
                ((ColorDrawable) auto.findViewById(R.id.layout_file_name).getBackground()).getColor());
        assertTrue(menu.findViewById(R.id.menuFileItem1).isEnabled());
        assertTrue(menu.findViewById(R.id.menuFileItem4).isEnabled());
        // Tab 0: the traces, A and B on the first (0 m) and last (900 m) events, the A-B readout.
        NLineChart chart = auto.findViewById(R.id.viewChart);
        assertEquals(2, ((List<?>) field(chart, "data")).size());
        assertEquals(2, auto.getSorLoader().getDataSorList().size());
        assertEquals(0f, chart.getALabel().getX(), 0.01f);
        assertEquals(900f, chart.getBLabel().getX(), 0.01f);
        assertTrue(text(R.id.textViewABDistance).startsWith("0.90"));
        assertFalse(text(R.id.textViewABTotalLoss).isEmpty());
        assertTrue(text(R.id.textViewLength).startsWith("0.90"));
        assertTrue(text(R.id.textViewParameter).contains("1550nm"));
        // Tab 1: test parameters and the event table; Browser mode has no pass/fail conditions.
        tab(1);
        assertEquals("1550nm", text(R.id.textViewWaveLength));
        assertEquals("100ns", text(R.id.textViewPulseWidth));
        assertEquals("3", text(R.id.textViewResultEventCount));
        assertEquals("--", text(R.id.textViewResultPassCount));
        assertTrue(((ListView) auto.findViewById(R.id.listViewEvent)).getAdapter().getCount() >= 3);
        // Tab 2: one map item per event.
        tab(2);
        assertEquals(3, ((List<?>) field(auto.findViewById(R.id.mapChart), "eventData")).size());

        // A file named .sor that is no trace: the app says it cannot open it.
        Files.write(new File(root, "notes.sor").toPath(), "not a trace".getBytes());
        fileMenu();
        pick("notes.sor");
        assertEquals(auto.getString(R.string.auto_ot_message_open_file_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j23SavesOpenedSorOverItselfAndItReadsBackTheSame() throws Exception {
        new File(root, "site").mkdir();
        File saved = new File(root, "site/trace.sor");
        Files.copy(new File(root, "fixture.sor").toPath(), saved.toPath());
        fileMenu();
        pick("site/", "trace.sor");
        DataSor shown = auto.getSorLoader().getDataSorList().get(0).getDataSor();
        Files.delete(saved.toPath());

        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem1));

        assertEquals(auto.getString(R.string.sor_attribute_message_save_ok), ShadowToast.getTextOfLatestToast());
        DataSor back = read(saved);
        assertArrayEquals(shown.buffer, back.buffer);
        assertEquals(3, back.event.E_Num);
        assertArrayEquals(shown.event.E_Distance, back.event.E_Distance, 1e-4f);
        assertArrayEquals(shown.event.E_LinkLoss, back.event.E_LinkLoss, 1e-4f);
        assertEquals(1550, back.head.D_ValWave);
        assertEquals("CABLE-01", back.getString(back.fiber.F_CID));

        // The folder of the open file was removed meanwhile: the app says the save failed.
        Files.delete(saved.toPath());
        Files.delete(saved.getParentFile().toPath());
        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem1));
        assertEquals(auto.getString(R.string.sor_attribute_message_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j24SharesScreenshotAndFileThroughChooser() throws Exception {
        fileMenu();
        pick("fixture.sor");

        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem2));
        Intent shared = sharedThroughChooser();
        assertTrue(shared.getData().getPath().matches(".*/IMG_\\d{8}_\\d{6}\\.jpg"));
        File picture = new File(NApplication.getInstance().getViewData().getnPath().getPictureDir(),
                shared.getData().getLastPathSegment());
        assertTrue(picture.length() > 0);

        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem3));
        assertTrue(sharedThroughChooser().getData().getPath().endsWith("/fixture.sor"));

        // Storage access was taken back: no screenshot is written, the app says why.
        shadowOf(h.app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem2));
        assertEquals(auto.getString(R.string.message_text_get_permission_fail), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(auto).getNextStartedActivity().getAction());
    }

    @Test
    public void j25EditsSorAttributesWhichShowAgainAndAreSaved() throws Exception {
        fileMenu();
        pick("fixture.sor");

        SorAttributeActivity attributes = attributes();
        AppHarness.type(attributes.findViewById(R.id.editTexFiberCid), "CABLE-77");
        AppHarness.type(attributes.findViewById(R.id.editTexFiberFID), "F-12");
        AppHarness.type(attributes.findViewById(R.id.editTexFiberOL), "Exchange A");
        AppHarness.type(attributes.findViewById(R.id.editTexFiberTL), "Cabinet 7");
        AppHarness.type(attributes.findViewById(R.id.editTexFiberOperator), "Alice");
        AppHarness.type(attributes.findViewById(R.id.editTexFiberCMD), "after repair");
        close(attributes, R.id.footerBtn0);

        attributes = attributes();
        assertEquals("CABLE-77", field(attributes, R.id.editTexFiberCid));
        assertEquals("Exchange A", field(attributes, R.id.editTexFiberOL));
        assertEquals("after repair", field(attributes, R.id.editTexFiberCMD));
        assertEquals("Alice", NApplication.getInstance().getViewData().getLocalConfig().getFiberOperator());
        // Edits left with Back instead of Save are dropped.
        AppHarness.type(attributes.findViewById(R.id.editTexFiberCid), "WRONG");
        close(attributes, R.id.footerBtn1);
        assertEquals("CABLE-77", field(attributes(), R.id.editTexFiberCid));

        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem1));
        DataSor back = read(new File(root, "fixture.sor"));
        assertEquals("CABLE-77", back.getString(back.fiber.F_CID));
        assertEquals("F-12", back.getString(back.fiber.F_FID));
        assertEquals("Exchange A", back.getString(back.fiber.F_OL));
        assertEquals("Cabinet 7", back.getString(back.fiber.F_TL));
        assertEquals("Alice", back.getString(back.fiber.F_Operator));
        assertEquals("after repair", back.getString(back.fiber.F_CMT));

        // The next file opened shows its own attributes, not those of the file just saved.
        Files.copy(new File(getClass().getResource("/sor/fixture.sor").toURI()).toPath(), new File(root, "second.sor").toPath());
        fileMenu();
        pick("second.sor");
        assertEquals("CABLE-01", field(attributes(), R.id.editTexFiberCid));
    }

    /** Attributes in the file menu: the attribute screen opens for the shown trace. */
    private SorAttributeActivity attributes() {
        AppHarness.tap(fileMenu().findViewById(R.id.menuFileItem4));
        attributesRequest = shadowOf(auto).peekNextStartedActivityForResult().intent;
        return h.next(auto, SorAttributeActivity.class);
    }

    private Intent attributesRequest;

    /** Taps a footer button of the attribute screen and hands its result to the viewer. */
    private void close(SorAttributeActivity attributes, int button) {
        AppHarness.tap(attributes.findViewById(button).findViewById(R.id.textLayout));
        assertTrue(attributes.isFinishing());
        shadowOf(auto).receiveResult(attributesRequest, shadowOf(attributes).getResultCode(), shadowOf(attributes).getResultIntent());
        AppHarness.idle();
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The chooser the viewer started; returns the intent it offers to the other apps. */
    private Intent sharedThroughChooser() {
        Intent chooser = shadowOf(auto).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertNotNull(shared.getData());
        return shared;
    }

    private String text(int id) {
        return ((TextView) auto.findViewById(id)).getText().toString();
    }

    /** A footer button takes taps on its inner text layout. */
    private void press(int button) {
        AppHarness.tap(auto.findViewById(button).findViewById(R.id.textLayout));
    }

    private void tab(int index) {
        AppHarness.tap(((NTabControl) auto.findViewById(R.id.main_tab)).getTab(index));
    }

    /** Taps the file menu button; returns the menu that pops up. */
    private View fileMenu() {
        press(R.id.footerBtn1);
        PopupWindow popup = shadowOf(h.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Open in the file menu, then in the picker open the folders ("name/"), tick the files and tap OK. */
    private void pick(String... names) {
        View menu = shadowOf(h.app).getLatestPopupWindow().getContentView();
        AppHarness.tap(menu.findViewById(R.id.menuFileItem0));
        Intent started = shadowOf(auto).peekNextStartedActivityForResult().intent;
        ExFilePickerActivity picker = h.next(auto, ExFilePickerActivity.class);
        ListView list = picker.findViewById(picker.getResources().getIdentifier("exfilepicker_list", "id", picker.getPackageName()));
        for (String name : names) {
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    row = i;
                }
            }
            assertTrue(name + " is listed", row >= 0);
            AppHarness.tapRow(list, row);
        }
        AppHarness.tap(picker.findViewById(picker.getResources().getIdentifier("exfilepicker_ok", "id", picker.getPackageName())));
        assertTrue(picker.isFinishing());
        shadowOf(auto).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.idle();
    }

    private static DataSor read(File file) {
        NApplication app = NApplication.getInstance();
        DataSor sor = new DataSor();
        sor.buffer = new int[app.getSorDataPointCount(file.getPath())];
        assertEquals(0, app.NReadSor(file.getPath(), sor, sor.buffer.length));
        return sor;
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
