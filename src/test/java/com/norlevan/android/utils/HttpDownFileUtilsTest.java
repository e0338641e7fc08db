package com.norlevan.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDownFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] body = "<manifest version=\"2.0\"/>".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.xml", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what the downloader reports, the way NUpdate and the clause downloads read it. */
    static class Recorder implements OnFileDownListener {
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        Object sender;
        String error;

        @Override
        public void onFileDownStatus(Object context, int status, Object url, int pro, long downLength, long total) {
            this.status = status;
            this.sender = context;
            done.countDown();
        }

        @Override
        public void OnError(Object url, String err) {
            error = err;
        }
    }

    private Recorder download(HttpDownFileUtils utils, String path, File target) throws Exception {
        Recorder recorder = new Recorder();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        utils.downFileFromServiceToLocalDir(url, target.getPath(), true, recorder);
        recorder.done.await(10, TimeUnit.SECONDS);
        return recorder;
    }

    @Test
    public void downloadsIntoTheFileAndReportsStatusOneWithItselfAsSender() throws Exception {
        HttpDownFileUtils utils = new HttpDownFileUtils(RuntimeEnvironment.getApplication());
        utils.setTag(new Object[]{3, "clause"});
        File target = new File(folder.getRoot(), "app.xml");
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        Recorder recorder = download(utils, "/app.xml", target);

        assertEquals(1, recorder.status);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertEquals(utils, recorder.sender);
        assertEquals(3, ((Object[]) ((HttpDownFileUtils) recorder.sender).getTag())[0]);
    }

    @Test
    public void missingFileReportsErrorAndStatusMinusOneAndWritesNothing() throws Exception {
        HttpDownFileUtils utils = new HttpDownFileUtils(RuntimeEnvironment.getApplication());
        File target = new File(folder.getRoot(), "missing.xml");

        Recorder recorder = download(utils, "/missing.xml", target);

        assertEquals(-1, recorder.status);
        assertNotNull(recorder.error);
        assertFalse(target.exists());
        assertEquals(0, folder.getRoot().list().length);
    }
}
