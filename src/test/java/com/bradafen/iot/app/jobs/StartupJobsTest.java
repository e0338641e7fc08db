package com.bradafen.iot.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.service.NBackgroundService;
import com.bradafen.iot.app.service.NBackgroundServiceReceiver;
import com.bradafen.iot.app.view.AuthorizeActivity;
import com.bradafen.iot.app.view.MainActivity;
import com.bradafen.iot.app.view.RegisterUserActivity;
import com.bradafen.iot.otdrlibrary.view.NPDFViewerActivity;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFDocumentTest;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * J3 clauses, J4 network banner and back key, J5 background service: from the app's start
 * against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    private AppHarness h;

    @After
    public void stopStandIn() {
        if (h != null) {
            h.stop();
        }
    }

    @Test
    public void j3ConsentClausesDownloadAndShowAFreshCopyAgainWithoutTheServer() throws Exception {
        h = AppHarness.start(false);
        AuthorizeActivity consent = h.next(h.launch(), AuthorizeActivity.class);
        h.allowPermissions(consent);

        openClause(consent, R.id.textViewClause1, "clause0.pdf", "User agreement");
        openClause(consent, R.id.textViewClause2, "clause1.pdf", "Privacy policy");

        // A copy younger than the refresh period is shown again without the server.
        h.stop();
        openClause(consent, R.id.textViewClause1, "clause0.pdf", "User agreement");

        // Offline, the consent screen says so and downloads nothing.
        offline(consent);
        AppHarness.tap(consent.findViewById(R.id.textViewClause2));
        assertEquals(consent.getString(R.string.message_text_network_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(consent));
    }

    @Test
    public void j3RegisterClausesDownloadAndAnOutdatedCopyWithTheServerGoneFails() throws Exception {
        h = AppHarness.start(true);
        MainActivity main = h.launch();
        AppHarness.openLoginPage(main);
        AppHarness.tap(main.findViewById(R.id.textViewPhoneLoginMode));
        AppHarness.tap(main.findViewById(R.id.textViewPhoneRegister));
        RegisterUserActivity register = h.next(main, RegisterUserActivity.class);

        File clause1 = openClause(register, R.id.textViewClause2, "clause1.pdf", "Privacy policy");

        // Older than the refresh period: fetched again, and with the server gone that fails.
        h.stop();
        assertTrue(clause1.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        AppHarness.tap(register.findViewById(R.id.textViewClause2));
        assertTrue(AppHarness.waitFor(() -> register.getString(R.string.message_text_download_fail)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(nextScreen(register));
    }

    @Test
    public void j4LosingTheNetworkShowsTheBannerRegainingHidesItAndChecksForUpdate() throws Exception {
        h = AppHarness.start(true);
        // Last checked four days ago: more than updateFrequency (3 days), so a silent check is due.
        lastCheckUpdate(h, TimeUnit.DAYS.toMillis(4));
        MainActivity main = h.launch();
        View banner = main.findViewById(R.id.layoutNetworkNotAvailable);
        assertEquals(View.GONE, banner.getVisibility());

        NetworkInfo connected = offline(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(h.app.isNetworkAvailable());

        // Offline, the manual update check says so instead of asking the server.
        AppHarness.tap(main.findViewById(R.id.layoutMy));
        waitLoaded(main);
        AppHarness.tap(main.findViewById(R.id.layoutButtonCheckUpdate));
        assertEquals(main.getString(R.string.message_text_network_not_available), ShadowToast.getTextOfLatestToast());

        online(main, connected);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(h.app.isNetworkAvailable());
        // The silent check finds the stand-in's newer release and asks.
        assertTrue(AppHarness.waitFor(() -> updateDialogShowing(main), 10000));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void j5BackgroundServiceStartsWithTheAppAndItsReceiverHearsScreenAndDownloads() throws Exception {
        h = AppHarness.start(true);
        Intent started = shadowOf(h.app).getNextStartedService();
        assertEquals(NBackgroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<NBackgroundService> service = Robolectric.buildService(NBackgroundService.class, started).create();

        ShadowApplication.Wrapper registered = receiverOf(h.app);
        assertNotNull(registered);
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, DownloadManager.ACTION_DOWNLOAD_COMPLETE}) {
            assertTrue(action, registered.getIntentFilter().hasAction(action));
        }
        MainActivity main = h.launch();
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A download finishing with no update pending installs nothing; the app keeps running.
        h.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        AppHarness.idle();
        assertNull(nextScreen(main));
        assertFalse(main.isFinishing());

        service.destroy();
        assertNull(receiverOf(h.app));
    }

    /** Taps a clause link and checks the PDF viewer shows the server's clause of that title; returns the file. */
    static File openClause(Activity screen, int link, String name, String title) throws Exception {
        AppHarness.tap(screen.findViewById(link));
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> (next[0] = nextScreen(screen)) != null, 10000));
        assertEquals(NPDFViewerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(name, next[0].getData().getLastPathSegment());
        NPDFViewerActivity viewer = Robolectric.buildActivity(NPDFViewerActivity.class, next[0]).setup().get();
        PDFView pdf = viewer.findViewById(com.bradafen.iot.otdrlibrary.R.id.pdfView);
        assertTrue(AppHarness.waitFor(() -> pdf.getPageCount() > 0, 10000));
        assertFalse(viewer.getString(R.string.message_text_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        viewer.finish();
        File file = clauseFile(name);
        assertTrue(NPDFDocumentTest.text(file).contains(title));
        return file;
    }

    /** The next screen the activity started, past the system's permission prompts. */
    static Intent nextScreen(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getAction() != null
                && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    static File clauseFile(String name) {
        File[] found = new File[1];
        find(android.os.Environment.getExternalStorageDirectory(), name, found);
        assertNotNull(name, found[0]);
        return found[0];
    }

    private static void find(File dir, String name, File[] found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                find(f, name, found);
            } else if (f.getName().equals(name)) {
                found[0] = f;
            }
        }
    }

    static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the network away and tells the app; returns the network it had. */
    static NetworkInfo offline(Activity screen) {
        ConnectivityManager cm = connectivity(screen);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        return connected;
    }

    static void online(Activity screen, NetworkInfo connected) {
        shadowOf(connectivity(screen)).setActiveNetworkInfo(connected);
        screen.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
    }

    static void lastCheckUpdate(AppHarness h, long ago) {
        h.app.getSharedPreferences("NAppLocalConfig", 0).edit()
                .putLong("lastCheckUpdateDate", nl.beldelix.DateTime.UTCNow().getTime() - ago).commit();
    }

    static boolean updateDialogShowing(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && screen.getString(R.string.update_message0).equals(shadowOf(dialog).getMessage().toString());
    }

    static void waitLoaded(MainActivity main) {
        View spinner = main.findViewById(R.id.spin_kit);
        assertTrue(AppHarness.waitFor(() -> spinner.getVisibility() != View.VISIBLE, 10000));
    }

    private static ShadowApplication.Wrapper receiverOf(NApplication app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof NBackgroundServiceReceiver) {
                return w;
            }
        }
        return null;
    }
}
