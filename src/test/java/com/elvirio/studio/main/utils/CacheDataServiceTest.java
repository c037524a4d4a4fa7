/*
 * Tests the service that caches gift animation files. The main screen starts one service intent
 * per gift, each carrying a DownLoadInfo. Running these intents downloads each file into the app
 * cache's svga folder, named by the MD5 of its URL. A file that is already there is left
 * untouched. The second test feeds the service a download that breaks off and then a full one. It
 * checks that the partial attempt leaves no file and that the next attempt writes the full bytes.
 */
package com.elvirio.studio.main.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.entitiy.DownLoadInfo;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CacheDataServiceTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMainScreenCachesEachGiftsAnimationUnlessItIsThere() throws Exception {
        // This user is registered with a different second argument than in the other tests, and
        // the main screen then starts the gift cache services.
        AppHost.logIn(AppHost.register("cache-device", 2));
        List<String> names = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (Intent intent : AppHost.openMainAndRunItsServices()) {
            DownLoadInfo info = intent.getParcelableExtra("downLoadInfo");
            names.add(info.getTargetName());
            // The cache name is the MD5 of the target URL, and the file is stored as
            // svga/<cacheName>.svga under the cache directory.
            assertEquals(Tools.md5(info.getTargetUrl()), info.getCacheName());
            files.add(new File(app.getCacheDir(), "svga/" + info.getCacheName() + ".svga"));
        }
        // One service intent is started per gift, in the order Rose, Kiss, Crown, Castle.
        assertEquals(Arrays.asList("Rose", "Kiss", "Crown", "Castle"), names);
        for (File file : files) {
            assertEquals(true, file.length() > 0);
        }

        // The first gift's file is overwritten with the marker text "cached" so the test can tell
        // whether a second run downloads it again.
        Files.write(files.get(0).toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        AppHost.openMainAndRunItsServices();
        // The marker survives, so the service skips a gift whose file already exists.
        assertEquals("cached", new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadCutShortLeavesNoFileSoTheNextStartFetchesItWhole() throws Exception {
        File file = new File(app.getCacheDir(), "svga/rose.svga");
        // The download breaks off partway; no file is left behind, so a later start does not
        // mistake a partial file for a cached one.
        cache(AppHost.downloadCutShort("rose.svga"));
        assertFalse(file.exists());

        cache(server.fileUrl("rose.svga"));
        try (InputStream whole = ApiServer.class.getResourceAsStream("/standin/server/files/rose.svga")) {
            // The second attempt writes the same bytes as the server's resource file.
            assertArrayEquals(whole.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    /** Starts the service as the main screen does for a gift's animation, and runs it. */
    private static void cache(String url) throws Exception {
        // The cache name "rose" makes the target file svga/rose.svga, the path the test checks.
        DownLoadInfo info = new DownLoadInfo("Rose", url, "svga", "rose");
        UIHelper.startService(new Intent(RuntimeEnvironment.getApplication(), CacheDataService.class).putExtra("downLoadInfo", info));
        // startService only queues the intent; running the started services is what performs the
        // download.
        AppHost.runStartedServices();
    }
}
