package com.bradafen.iot.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradafen.iot.app.extend.NNdkJni;
import com.norlevan.android.utils.ot.DataSor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The native .sor reader and writer as the app reaches them: NApplication's SorFileHandler methods
 * (NSorLoader and the save path call these), and the key file read by NViewData.load.
 * fixture.sor comes from src/test/resources/sor/make_fixture.py, not from NWriteSor.
 */
@RunWith(RobolectricTestRunner.class)
public class NApplicationSorFileTest {
    private NApplication handler;
    private String fixture;
    private File dir;

    @Before
    public void setUp() throws Exception {
        handler = (NApplication) RuntimeEnvironment.getApplication();
        fixture = new File(getClass().getResource("/sor/fixture.sor").toURI()).getPath();
        dir = Files.createTempDirectory("sor").toFile();
    }

    private DataSor read(String path) {
        DataSor sor = new DataSor();
        sor.buffer = new int[handler.getSorDataPointCount(path)];
        assertEquals(0, handler.NReadSor(path, sor, sor.buffer.length));
        return sor;
    }

    @Test
    public void readsHeaderEventsAndPointsOfFixture() {
        assertEquals(0, handler.IsSor(fixture));
        assertEquals(1000, handler.getSorDataPointCount(fixture));
        DataSor sor = read(fixture);

        assertEquals(1550, sor.head.D_ValWave);
        assertEquals(100, sor.head.D_ValPulse);
        assertEquals(1000.0, sor.head.D_ValRange, 0.05);
        assertEquals(1.0, sor.head.D_DeltDis, 1e-4);
        assertEquals(1.4682, sor.head.D_Ior, 1e-9);
        assertEquals(1000, sor.head.D_DataNum);
        assertEquals(1700000000, sor.head.D_DTS);
        assertEquals(0, sor.head.D_LenUnit);
        assertEquals(15, sor.head.D_TestTime);
        assertEquals("Supplier", sor.getString(sor.host.H_SN));
        assertEquals("MF-100", sor.getString(sor.host.H_MFID));
        assertEquals("OM-2", sor.getString(sor.host.H_OMID));
        assertEquals("1.2.3", sor.getString(sor.host.H_SR));
        assertEquals("CABLE-01", sor.getString(sor.fiber.F_CID));
        assertEquals("F-07", sor.getString(sor.fiber.F_FID));
        assertEquals(652, sor.fiber.F_FT);
        assertEquals("Site A", sor.getString(sor.fiber.F_OL));
        assertEquals("Site B", sor.getString(sor.fiber.F_TL));
        assertEquals("CC-9", sor.getString(sor.fiber.F_CCode));
        assertEquals("BC", sor.getString(sor.fiber.F_CDF));
        assertEquals("Tester", sor.getString(sor.fiber.F_Operator));
        assertEquals("fixture trace", sor.getString(sor.fiber.F_CMT));

        assertEquals(3, sor.event.E_Num);
        assertArrayEquals(new int[]{0, 400, 900}, sor.event.E_Index);
        assertArrayEquals(new int[]{2, 0, 2}, sor.event.E_Type);
        assertArrayEquals(new float[]{0f, 0.4f, 0.9f}, sor.event.E_Distance, 1e-4f);
        assertArrayEquals(new float[]{0.5f, 0.12f, 0f}, sor.event.E_SpliceLoss, 1e-6f);
        assertArrayEquals(new float[]{-45f, 0f, -30f}, sor.event.E_ReturnLoss, 1e-6f);
        assertArrayEquals(new float[]{0f, 0.35f, 0.34f}, sor.event.E_AverageLoss, 1e-6f);
        // 0.5 at the start, + 0.4 km x 0.35 + 0.12, and the file's end-to-end loss last
        assertArrayEquals(new float[]{0.5f, 0.76f, 0.93f}, sor.event.E_LinkLoss, 1e-4f);

        assertEquals(1000, sor.buffer.length);
        assertEquals(65535 - 5000, sor.buffer[0]);
        assertEquals(65535 - 5140, sor.buffer[400]);
        assertEquals(65535 - 40000, sor.buffer[999]);
    }

    @Test
    public void writtenTraceReadsBackTheSame() {
        DataSor sor = read(fixture);
        sor.headElse.D_Mode = 2;
        sor.headElse.D_ValAtt = 5;
        sor.headElse.D_Longitude = 116.397128;
        sor.headElse.D_Latitude = 39.916527;
        sor.head.D_LenUnit = 1;
        sor.fiber.F_CMT = sor.getBytes("reparé", sor.fiber.F_CMT.length);
        sor.fiber.F_CDF = sor.getBytes("RC", sor.fiber.F_CDF.length);
        sor.fiber.F_FT = 657;
        sor.buffer[10] = 1234;
        String path = new File(dir, "saved.sor").getPath();

        assertEquals(0, handler.NWriteSor(path, sor, sor.buffer.length));
        DataSor back = read(path);

        assertEquals(sor.head.D_ValWave, back.head.D_ValWave);
        assertEquals(sor.head.D_ValPulse, back.head.D_ValPulse);
        assertEquals(sor.head.D_ValRange, back.head.D_ValRange, 0.05);
        assertEquals(sor.head.D_DeltDis, back.head.D_DeltDis, 1e-4);
        assertEquals(sor.head.D_Ior, back.head.D_Ior, 1e-9);
        assertEquals(sor.head.D_DataNum, back.head.D_DataNum);
        assertEquals(sor.head.D_DTS, back.head.D_DTS);
        assertEquals(1, back.head.D_LenUnit);
        assertEquals(sor.head.D_TestTime, back.head.D_TestTime);
        assertEquals(2, back.headElse.D_Mode);
        assertEquals(5, back.headElse.D_ValAtt);
        assertEquals(116.397128, back.headElse.D_Longitude, 1e-6);
        assertEquals(39.916527, back.headElse.D_Latitude, 1e-6);
        assertArrayEquals(sor.host.H_SN, back.host.H_SN);
        assertArrayEquals(sor.host.H_MFID, back.host.H_MFID);
        assertArrayEquals(sor.host.H_OMID, back.host.H_OMID);
        assertArrayEquals(sor.host.H_SR, back.host.H_SR);
        assertArrayEquals(sor.fiber.F_CID, back.fiber.F_CID);
        assertArrayEquals(sor.fiber.F_FID, back.fiber.F_FID);
        assertEquals(657, back.fiber.F_FT);
        assertArrayEquals(sor.fiber.F_OL, back.fiber.F_OL);
        assertArrayEquals(sor.fiber.F_TL, back.fiber.F_TL);
        assertArrayEquals(sor.fiber.F_CCode, back.fiber.F_CCode);
        assertEquals("RC", back.getString(back.fiber.F_CDF));
        assertArrayEquals(sor.fiber.F_Operator, back.fiber.F_Operator);
        assertEquals("reparé", back.getString(back.fiber.F_CMT));

        assertEquals(sor.event.E_Num, back.event.E_Num);
        assertArrayEquals(sor.event.E_Index, back.event.E_Index);
        assertArrayEquals(sor.event.E_Type, back.event.E_Type);
        assertArrayEquals(sor.event.E_Distance, back.event.E_Distance, 1e-4f);
        assertArrayEquals(sor.event.E_SpliceLoss, back.event.E_SpliceLoss, 1e-6f);
        assertArrayEquals(sor.event.E_ReturnLoss, back.event.E_ReturnLoss, 1e-6f);
        assertArrayEquals(sor.event.E_AverageLoss, back.event.E_AverageLoss, 1e-6f);
        assertArrayEquals(sor.event.E_LinkLoss, back.event.E_LinkLoss, 1e-4f);
        assertArrayEquals(sor.buffer, back.buffer);
    }

    @Test
    public void refusesFilesThatAreNotSor() throws Exception {
        File text = new File(dir, "notes.sor");
        Files.write(text.toPath(), "not a trace".getBytes(StandardCharsets.UTF_8));
        File cut = new File(dir, "cut.sor");
        byte[] whole = Files.readAllBytes(new File(fixture).toPath());
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        String missing = new File(dir, "missing.sor").getPath();

        for (String path : new String[]{text.getPath(), cut.getPath(), missing}) {
            DataSor sor = new DataSor();
            assertNotEquals(path, 0, handler.IsSor(path));
            assertTrue(path, handler.getSorDataPointCount(path) <= 0);
            assertNotEquals(path, 0, handler.NReadSor(path, sor, 0));
            assertEquals(path, 0, sor.event.E_Num);
        }
        // a save into a folder that does not exist fails instead of reporting success
        assertNotEquals(0, handler.NWriteSor(new File(dir, "no/such.sor").getPath(), read(fixture), 1000));
    }

    @Test
    public void authorizeKeysComeFromTheKeyFileBySlot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NNdkJni jni = new NNdkJni();
        File keys = new File(context.getFilesDir(), "authorize.keys");
        keys.delete();
        assertNull(jni.NGetAuthorizeKey(context, 0));

        Files.write(keys.toPath(), "public0\r\nprivate1\nserver2\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("public0", jni.NGetAuthorizeKey(context, 0));
        assertEquals("private1", jni.NGetAuthorizeKey(context, 1));
        assertEquals("server2", jni.NGetAuthorizeKey(context, 2));
        assertNull(jni.NGetAuthorizeKey(context, 3));
    }
}
