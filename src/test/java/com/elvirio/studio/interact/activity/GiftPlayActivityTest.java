/*
 * Checks the screen that plays a gift animation from the app's cache, where the animation is named
 * by the md5 of its URL, and the background task that fills that cache. One test plays a cached
 * animation and times when the screen closes. Another corrupts the cached file and expects it to
 * be deleted. A third cuts a download short and expects a null result and no file left behind.
 * Each test seeds the cache or the gift list itself.
 */
package com.elvirio.studio.interact.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.manager.GiftsManager;
import com.elvirio.studio.library.utils.AsyncGiftCache;
import com.elvirio.studio.library.utils.Tools;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GiftPlayActivityTest {

    private static final String ROSE = "http://127.0.0.1/gift/rose.svga";

    private GiftPlayActivity play() {
        // The screen receives only the md5 name, never the URL, so the name alone has to lead it
        // to the animation.
        return AppHost.launch(GiftPlayActivity.class,
                new Intent(App.mContext, GiftPlayActivity.class).putExtra("svgaName", Tools.md5(ROSE)));
    }

    @Test
    public void playsTheCachedAnimationOnceAndCloses() throws Exception {
        CallHost.cacheGiftAnimation(ROSE, 10);
        GiftPlayActivity play = play();
        SVGAImageView view = play.findViewById(R.id.activity_gift_play_svg_iv);
        // After the animation decodes, the clock is stepped: the screen is still open at 900 ms
        // and has finished by 1100 ms, so the single play ends between the two.
        AppHost.idleUntil(() -> view.getDrawable() instanceof SVGADrawable);

        AppHost.advanceClock(Duration.ofMillis(900));
        assertFalse(play.isFinishing());
        AppHost.advanceClock(Duration.ofMillis(200));
        assertTrue(play.isFinishing());
    }

    @Test
    public void aBrokenCachedAnimationIsDroppedForANewDownload() throws Exception {
        GiftInfo rose = new GiftInfo("http://127.0.0.1/gift/rose.png");
        rose.setSvgUrl(ROSE);
        rose.setShowFlag(true);
        GiftsManager.Instance().setGiftInfos(Collections.singletonList(rose));
        File cached = CallHost.cacheGiftAnimation(ROSE, 10);
        // Overwrites the cached bytes with text that cannot be parsed as an animation.
        Files.write(cached.toPath(), "not a movie".getBytes());

        GiftPlayActivity play = play();
        // The screen must finish, and the corrupt file must be gone afterwards.
        AppHost.idleUntil(play::isFinishing);
        assertFalse(cached.exists());
    }

    @Test
    public void aDownloadCutOffPartwayLeavesNothingInTheCache() throws Exception {
        String url = AppHost.downloadCutShort("rose.svga");
        File pending = new File("pending");
        // The sentinel lets the wait tell "callback not yet run" apart from a null result. The
        // check compares by reference, so only the callback's set can end the wait.
        AtomicReference<File> result = new AtomicReference<>(pending);
        new AsyncGiftCache(result::set).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        AppHost.idleUntil(() -> result.get() != pending);

        assertNull(result.get());
        // This path, the cache dir plus svga/<md5 of url>.svga, uses the same key the play screen
        // is given.
        assertFalse(new File(App.mContext.getCacheDir(), "svga/" + Tools.md5(url) + ".svga").exists());
    }
}
