package nl.melvono.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.beldelix.EncoderHandler;

/**
 * The update manifest (app.xml) that the update check reads: saved and loaded again, with the
 * package hash it checks a download against.
 */
public class ApplicationManifestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedManifestLoadsWithThePackageHash() throws Exception {
        byte[] apk = "package bytes".getBytes(StandardCharsets.UTF_8);
        ApplicationInfo info = new ApplicationInfo();
        info.setName("app");
        info.setVersionCode(14);
        info.setVersionName("1.0.14");
        info.setRelativePath("/1_0_14/");
        info.setPackageFileName("app.apk");
        info.setUpdateTime(new Date(1700000000000L));
        info.setHashCode(EncoderHandler.md5ByBuffer(apk));
        ApplicationManifest manifest = new ApplicationManifest();
        manifest.addApplicationInfo(info);
        String path = new File(folder.getRoot(), "app.xml").getPath();
        assertEquals(0, manifest.save(path));

        ApplicationManifest loaded = new ApplicationManifest();
        assertEquals(0, loaded.load(path));
        assertEquals(1, loaded.getInfo().size());
        ApplicationInfo got = loaded.getInfo().get(0);
        assertEquals("1.0.14", got.getVersionName());
        assertEquals(14, got.getVersionCode());
        assertEquals("/1_0_14/", got.getRelativePath());
        assertEquals("app.apk", got.getPackageFileName());
        assertEquals(EncoderHandler.md5ByBuffer(apk), got.getHashCode());
        assertEquals("5d41402abc4b2a76b9719d911017c592", EncoderHandler.md5ByBuffer("hello".getBytes(StandardCharsets.US_ASCII)));
        assertNotEquals(got.getHashCode(), EncoderHandler.md5ByBuffer("other bytes".getBytes(StandardCharsets.UTF_8)));

        assertNotEquals(0, new ApplicationManifest().save(new File(folder.getRoot(), "empty.xml").getPath()));
    }
}
