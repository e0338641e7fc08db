package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bradafen.iot.otdrlibrary.view.pdf.NPDFDocumentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.OTDRDeviceDetailsActivity;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.otdrlibrary.view.NPDFActivity;
import com.bradafen.iot.otdrlibrary.view.NPDFSignatureActivity;
import com.bradafen.iot.otdrlibrary.view.NPDFViewerActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

/** J29 PDF report: a trace opened through the file menu, then report settings, signature, export and viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportJobsTest {
    private AppHarness h;
    private MainActivity main;
    private NPath path;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start(true);
        main = h.launch();
        path = new NPath(main);
        // a trace the user has on the device
        try (InputStream in = getClass().getResourceAsStream("/sor/fixture.sor")) {
            Files.copy(in, new File(path.getRootDir(), "fibre.sor").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private static void press(View button) {
        RemoteOtdrJobsTest.press(button);
    }

    /** Footer "File", then the menu item with that id. */
    private static void fileMenu(AutoOtActivity auto, int item) {
        press(auto.findViewById(R.id.footerBtn1));
        AppHarness.tap(shadowOf(auto.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /**
     * Remote control of the seed device (its module has 1550 nm, with the default pass/fail
     * condition), file menu Open, the picker hands back fibre.sor (1550 nm); then file menu Report.
     */
    private NPDFActivity openReport() {
        OTDRDeviceDetailsActivity details = h.openSeedDevice(main);
        AppHarness.tap(details.findViewById(R.id.layoutButtonRemoteControl));
        assertTrue(AppHarness.waitFor(details::isFinishing, 15000));
        AutoOtActivity auto = h.next(details, AutoOtActivity.class);
        fileMenu(auto, R.id.menuFileItem0);
        Intent picker = shadowOf(auto).getNextStartedActivity();
        assertNotNull(picker);
        Intent picked = new Intent();
        new ExFilePickerResult(path.getRootDir(), Collections.singletonList("fibre.sor")).putInto(picked);
        shadowOf(auto).receiveResult(picker, Activity.RESULT_OK, picked);
        AppHarness.idle();
        assertEquals("fibre.sor", ((EditText) auto.findViewById(R.id.editTextFileName)).getText().toString());
        fileMenu(auto, R.id.menuFileItem5);
        NPDFActivity pdf = await(auto, NPDFActivity.class);
        h.allowPermissions(pdf);
        return pdf;
    }

    /** Waits until from starts an activity of that type (skipping permission requests), then opens it. */
    private <T extends Activity> T await(Activity from, Class<T> type) {
        assertTrue(type.getSimpleName(), AppHarness.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).peekNextStartedActivity()) != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null;
        }, 20000));
        return h.next(from, type);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void j29_signedReportWithTheChosenSectionsOpensInTheViewer() throws Exception {
        NPDFActivity pdf = openReport();
        AppHarness.type(pdf.findViewById(R.id.editTextTitle), "Link A-B acceptance");
        AppHarness.type(pdf.findViewById(R.id.editTextFileName), "linkab");
        // leave the marker section out
        AppHarness.tap(pdf.findViewById(R.id.checkBoxEnableMarker));

        press(pdf.findViewById(R.id.footerBtn1));
        NPDFSignatureActivity sign = await(pdf, NPDFSignatureActivity.class);
        View pad = sign.findViewById(R.id.signatureView);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 60);
        touch(pad, MotionEvent.ACTION_UP, 120, 40);
        press(sign.findViewById(R.id.footerBtn2));
        assertTrue(sign.isFinishing());
        shadowOf(pdf).receiveResult(new Intent(pdf, NPDFSignatureActivity.class),
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        AppHarness.idle();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.layoutSignature).getVisibility());

        press(pdf.findViewById(R.id.footerBtn0));
        NPDFViewerActivity viewer = await(pdf, NPDFViewerActivity.class);
        File file = new File(path.getDocDir(), "linkab.pdf");
        assertTrue(file.length() > 0);
        String text = text(file);
        assertTrue(text, text.contains("Link A-B acceptance"));
        String[] markers = pdf.getResources().getStringArray(R.array.sor_marker_label_array);
        String[] results = pdf.getResources().getStringArray(R.array.sor_test_result_label_array);
        // the kept sections' values: file info (cable id), test conditions (wavelength), test results (comment)
        assertTrue(text, text.contains("CABLE-01") && text.contains("1550nm") && text.contains("fixture trace"));
        assertTrue(text, text.contains(results[1]));
        // the trace's originating location stands beside a label that names it
        assertTrue(text, text.contains("Originating location Site A"));
        assertFalse(text, text.contains(markers[0]));

        assertEquals(file.getName(), new File(viewer.getIntent().getData().getPath()).getName());
        PDFView view = viewer.findViewById(R.id.pdfView);
        assertTrue(AppHarness.waitFor(() -> view.getPageCount() > 0, 10000));
    }

    @Test
    public void j29_aNameThatExistsTurnsRedAndAsksBeforeOverwriting() throws Exception {
        File old = new File(path.getDocDir(), "linkab.pdf");
        Files.write(old.toPath(), "an earlier report".getBytes());
        NPDFActivity pdf = openReport();
        AppHarness.type(pdf.findViewById(R.id.editTextFileName), "linkab");
        assertEquals(pdf.getResources().getColor(R.color.colorRed),
                ((ColorDrawable) pdf.findViewById(R.id.layoutFileName).getBackground()).getColor());

        press(pdf.findViewById(R.id.footerBtn0));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pdf.getString(R.string.message_text_file_exist), shadowOf(ask).getMessage().toString());
        AppHarness.tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHarness.waitFor(() -> false, 500);
        assertEquals("an earlier report", new String(Files.readAllBytes(old.toPath())));

        press(pdf.findViewById(R.id.footerBtn0));
        AppHarness.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(pdf, NPDFViewerActivity.class);
        assertTrue(text(old).length() > 0);
    }
}
