package com.bradafen.iot.otdrlibrary.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.NEventListUtilsTest;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

/**
 * NPDFDocument writes the report of a loaded trace with the sections the user left switched on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NPDFDocumentTest {
    private Activity activity;
    private NBasePath path;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        path = new NBasePath(activity);
    }

    private NPDFDocument report() throws Exception {
        NDecisionCondition condition = new NDecisionCondition(1550);
        condition.setEnableSpliceLoss(true);
        NSorLoader loader = new NSorLoader();
        loader.setConditionList(Collections.singletonList(condition));
        loader.add(NEventListUtilsTest.trace(), "/data/line1.sor");
        NPDFDocument doc = new NPDFDocument(activity, path, new NBaseOTParameter());
        assertEquals(0, doc.addOpticalFiberForLoader(loader));
        return doc;
    }

    /** The text of every page of the PDF, read back with iText. */
    public static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    @Test
    public void writesOnlyTheChosenSections() throws Exception {
        NPDFDocument doc = report();
        doc.setTitle("Line 1 acceptance");
        doc.getTestConditionFlag().setAll(false);
        doc.getMarkerFlag().setAll(false);
        Bitmap signature = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        doc.setSignatureBitmap(signature);

        assertEquals(0, doc.save("line1"));

        File pdf = new File(path.getDocDir(), "line1.pdf");
        assertTrue(pdf.exists());
        String text = text(pdf);
        assertTrue(text, text.contains("Line 1 acceptance"));
        assertTrue(text, text.contains("line1.sor"));
        assertTrue(text, text.contains("Pass/fail conditions"));
        assertTrue(text, text.contains("Test results"));
        assertTrue(text, text.contains("2/3"));
        assertFalse(text, text.contains("Test conditions"));
        assertFalse(text, text.contains("Markers"));
    }

    @Test
    public void refusesANameThatIsAlreadyTaken() throws Exception {
        assertEquals(0, report().save("line1"));
        assertEquals(1, report().save("line1"));
    }
}
