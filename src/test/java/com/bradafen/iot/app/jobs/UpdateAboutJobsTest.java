package com.bradafen.iot.app.jobs;

import static com.bradafen.iot.app.jobs.StartupJobsTest.lastCheckUpdate;
import static com.bradafen.iot.app.jobs.StartupJobsTest.nextScreen;
import static com.bradafen.iot.app.jobs.StartupJobsTest.offline;
import static com.bradafen.iot.app.jobs.StartupJobsTest.online;
import static com.bradafen.iot.app.jobs.StartupJobsTest.openClause;
import static com.bradafen.iot.app.jobs.StartupJobsTest.updateDialogShowing;
import static com.bradafen.iot.app.jobs.StartupJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bradafen.iot.app.AppHarness;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.AboutActivity;
import com.bradafen.iot.app.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * J14 check for update and J15 About: from the My tab, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAboutJobsTest {
    private AppHarness h;

    @After
    public void stopStandIn() {
        if (h != null) {
            h.stop();
        }
    }

    @Test
    public void j14ManualCheckFindsNewerReleaseDownloadsItAndInstallsOnDownloadComplete() throws Exception {
        h = AppHarness.start(true);
        // Checked two days ago: within updateFrequency (3 days), so regaining the network checks nothing.
        lastCheckUpdate(h, TimeUnit.DAYS.toMillis(2));
        MainActivity main = my(h);
        online(main, offline(main));
        assertFalse(AppHarness.waitFor(() -> updateDialogShowing(main), 2000));

        // Android numbers downloads from 1; Robolectric from 0, which the app reads as "none": take 0.
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse(h.cloud.rootUrl() + "/doc/clause0.pdf")));

        AppHarness.tap(main.findViewById(R.id.layoutButtonCheckUpdate));
        assertTrue(AppHarness.waitFor(() -> updateDialogShowing(main), 10000));
        AppHarness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        AppHarness.idle();
        assertEquals(main.getString(R.string.message_text_background_downloading), ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest enqueued = shadowOf(downloads.getRequest(1));
        Uri from = enqueued.getUri();
        assertTrue(from.toString(), from.toString().startsWith(h.cloud.rootUrl() + "/update/android/app/"));
        File to = new File(enqueued.getDestination().getPath());
        assertEquals(from.getLastPathSegment(), to.getName());

        // Back while the package downloads warns instead of leaving.
        enqueued.setStatus(DownloadManager.STATUS_RUNNING);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.message_text_app_update), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Android's download manager fetches the package, then says the download is complete.
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(from.toString()).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        enqueued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        h.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHarness.idle();
        Intent install = nextScreen(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(to.getName(), install.getData().getLastPathSegment());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void j14SameVersionIsUpToDateAndAnUnreachableServerFails() throws Exception {
        h = AppHarness.start(true);
        h.cloud.setRelease("1.0.0", 1);
        MainActivity main = my(h);

        AppHarness.tap(main.findViewById(R.id.layoutButtonCheckUpdate));
        assertTrue(AppHarness.waitFor(() -> main.getString(R.string.message_text_check_app_update_latest)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(updateDialogShowing(main));

        h.stop();
        AppHarness.tap(main.findViewById(R.id.layoutButtonCheckUpdate));
        assertTrue(AppHarness.waitFor(() -> main.getString(R.string.message_text_check_app_update_fail)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void j15AboutShowsVersionOpensWebsiteAndClauses() throws Exception {
        h = AppHarness.start(true);
        MainActivity main = my(h);
        AppHarness.tap(main.findViewById(R.id.layoutButtonAbout));
        AboutActivity about = h.next(main, AboutActivity.class);
        h.allowPermissions(about);

        assertEquals(about.getString(R.string.about_version) + " 1.0.0",
                ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());

        AppHarness.tap(about.findViewById(R.id.layoutIntroduced));
        Intent site = nextScreen(about);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(h.cloud.rootUrl(), site.getDataString());

        openClause(about, R.id.textViewClause1, "clause0.pdf", "User agreement");
        openClause(about, R.id.textViewClause2, "clause1.pdf", "Privacy policy");

        // Without the storage permission the clause link says so and opens nothing.
        shadowOf(h.app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHarness.tap(about.findViewById(R.id.textViewClause1));
        assertEquals(about.getString(R.string.message_text_get_permission_fail), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(about));
    }

    /** The app started, its My tab shown. */
    private static MainActivity my(AppHarness h) {
        MainActivity main = h.launch();
        AppHarness.tap(main.findViewById(R.id.layoutMy));
        waitLoaded(main);
        return main;
    }
}
