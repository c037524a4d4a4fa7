/*
 * Plays one SVGA gift animation full screen and closes when it ends. initViews reads the animation
 * name from the svgaName intent extra and decodes it through SVGAParser by cache key; on success
 * it shows and starts the drawable, and the view callback leaves the page when the animation
 * finishes. On a decode error, recacheGift deletes the first cached gift file whose name contains
 * that name and downloads it again in the background, and then the page finishes. Back presses and
 * outside touches do nothing, so the page ends only when the animation finishes or decoding fails.
 */
package com.elvirio.studio.interact.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.manager.GiftsManager;
import com.elvirio.studio.library.utils.AsyncGiftCache;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.util.List;

@Route(path = "/interact/GiftPlayActivity")
public class GiftPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_gift_play);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        final SVGAImageView svgaImageView = super.findViewById(R.id.activity_gift_play_svg_iv);
        final String svgaName = super.getIntent().getStringExtra("svgaName");
        SVGAParser parser = new SVGAParser(this);
        // Decoding finishes asynchronously; the drawable is attached and started only inside
        // onComplete.
        parser.decodeFromSVGAFileCacheKey(svgaName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                // A failed decode starts a fresh download of the matching file and then ends the
                // page without playing anything.
                recacheGift(svgaName);
                GiftPlayActivity.this.finish();
            }
        }, null, null);

        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // Calls the inherited back handling directly and skips this class's empty
                // onBackPressed, so the page closes once playback ends.
                GiftPlayActivity.super.onBackPressed();
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
    }

    /**
     * Walks the gift list and acts only on the first gift whose cache file name contains svgaName:
     * the file is deleted if present and AsyncGiftCache fetches the url again on the shared thread
     * pool, logging when done; with no match nothing happens.
     */
    private void recacheGift(final String svgaName) {
        List<GiftInfo> giftInfos = GiftsManager.Instance().getGiftInfos();
        for (GiftInfo objItem : giftInfos) {
            final File giftFile = getGiftFile(objItem.getSvgUrl());
            if (giftFile.getName().contains(svgaName)) {
                if (giftFile.exists()) {
                    giftFile.delete();
                }
                AsyncGiftCache objAsyncGiftCache = new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                    @Override
                    public void onPostExecute(File file) {
                        UIHelper.log("缓存礼物文件完成!");
                    }
                });
                objAsyncGiftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objItem.getSvgUrl());
                break;
            }
        }
    }

    /**
     * Builds the cache path from the md5 of the url plus the url's extension from its last dot, so
     * a url ending in gift.svga maps to the md5 hash followed by .svga inside cacheDir/svga; the
     * leading slash in /svga/ still resolves under the cache directory.
     */
    private File getGiftFile(String url) {
        String md5Name = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File fileSubDir = new File(cachePath, "/svga/");
        return new File(fileSubDir, md5Name + suffix);
    }

    /**
     * Back is ignored so the animation cannot be cut short; onFinished is the normal exit.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDelayClick(View v) {

    }
}
