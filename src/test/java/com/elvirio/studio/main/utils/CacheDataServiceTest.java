package com.elvirio.studio.main.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.main.entitiy.DownLoadInfo;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    private File cache(String url, String name) {
        Intent intent = new Intent(app, CacheDataService.class)
                .putExtra("downLoadInfo", new DownLoadInfo(name, url, "svga", Tools.md5(url)));
        Robolectric.buildService(CacheDataService.class, intent).create().startCommand(0, 1);
        return new File(app.getCacheDir(), "svga/" + Tools.md5(url) + ".svga");
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aFileIsDownloadedIntoTheCacheUnlessItIsThere() throws Exception {
        File rose = cache(server.fileUrl("rose.svga"), "Rose");
        AppHost.idleUntil(rose::exists);
        AppHost.idleUntil(() -> rose.length() == "rose animation\n".length());

        Files.write(rose.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        cache(server.fileUrl("rose.svga"), "Rose");
        File missing = cache(server.fileUrl("missing.svga"), "Missing");
        Thread.sleep(500);
        assertEquals("cached", text(rose));
        assertEquals(false, missing.exists());
    }

    @Test
    public void theMainScreenCachesTheAnimationOfEachShownGift() throws Exception {
        AppHost.logIn(AppHost.register("cache-device", 1));
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);

        DownLoadInfo rose = shadowOf(app).getNextStartedService().getParcelableExtra("downLoadInfo");
        assertEquals("Rose", rose.getTargetName());
        assertEquals("svga", rose.getFileName());
        assertEquals(Tools.md5(rose.getTargetUrl()), rose.getCacheName());
    }
}
