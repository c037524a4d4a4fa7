/*
 * Shows a full-screen, dialog-styled screen that starts playing the video whose URI arrives in the
 * "videoUri" intent extra as soon as its views are set up. The close control just finishes. The
 * delete control finishes with RESULT_OK and hands the same URI back. Back is offered to the
 * player first, and pausing releases playback.
 */
package com.elvirio.studio.library.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.elvirio.studio.library.R;

@Route(path = "/lib/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity {
    private View deleteView;
    private View closeView;
    private JzvdStd jzvdStd;
    private String videoUri;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        // Touching outside the window does not dismiss the screen, so it ends only through back or
        // its controls.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        deleteView = findViewById(R.id.activity_video_play_delete_view);
        closeView = findViewById(R.id.activity_video_play_close_view);
        jzvdStd = findViewById(R.id.activity_video_play_jzvd_view);
        videoUri = getIntent().getStringExtra("videoUri");
        jzvdStd.setUp(videoUri, null);
        deleteView.setVisibility(View.GONE);
        // Treat the mobile-network warning as already shown so playback starts directly
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        jzvdStd.startVideo();
    }

    @Override
    protected void initListener() {
        deleteView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_video_play_close_view) {
            finish();
        } else if (v.getId() == R.id.activity_video_play_delete_view) {
            Intent intent = new Intent();
            // The played URI goes back under the same "videoUri" key, so the caller knows which
            // video was chosen.
            intent.putExtra("videoUri", videoUri);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles back itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback once the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
}
