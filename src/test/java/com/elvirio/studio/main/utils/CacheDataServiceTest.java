package com.elvirio.studio.main.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.main.entitiy.DownLoadInfo;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
        AppHost.logIn(AppHost.register("cache-device", 2));
        List<String> names = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (Intent intent : AppHost.openMainAndRunItsServices()) {
            DownLoadInfo info = intent.getParcelableExtra("downLoadInfo");
            names.add(info.getTargetName());
            assertEquals(Tools.md5(info.getTargetUrl()), info.getCacheName());
            files.add(new File(app.getCacheDir(), "svga/" + info.getCacheName() + ".svga"));
        }
        assertEquals(Arrays.asList("Rose", "Kiss", "Crown", "Castle"), names);
        for (File file : files) {
            assertEquals(true, file.length() > 0);
        }

        Files.write(files.get(0).toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        AppHost.openMainAndRunItsServices();
        assertEquals("cached", new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8));
    }
}
