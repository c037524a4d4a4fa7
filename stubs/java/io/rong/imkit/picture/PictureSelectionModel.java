// Stand-in for the RongCloud IM SDK (not obtainable here): PictureSelectionModel collects the
// picture selector's options and, in forResult, starts the system picker
// (Intent.ACTION_GET_CONTENT) for a result from the activity or fragment given to
// PictureSelector.create. Grid, orientation, GIF and engine options only matter to the kit's own
// picker screen, which the stand-in does not have.
package io.rong.imkit.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.ImageEngine;

public class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private ImageEngine imageEngine;
    private int requestedOrientation = -1;
    private int videoDurationLimit;
    private int maxSelectNum = 9;
    private int imageSpanCount = 4;
    private boolean gif;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        this.requestedOrientation = orientation;
        return this;
    }

    /** Longest video offered, in seconds (passed to the picker as EXTRA_DURATION_LIMIT). */
    public PictureSelectionModel videoDurationLimit(int seconds) {
        this.videoDurationLimit = seconds;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        this.maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        this.imageSpanCount = count;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** The picker intent: pictures only, or pictures and videos; several items when max > 1. */
    Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeType == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            if (videoDurationLimit > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDurationLimit);
            }
        }
        if (maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    @SuppressWarnings("deprecation")
    public void forResult(int requestCode) {
        Intent intent = buildIntent();
        try {
            Fragment fragment = selector.getFragment();
            Activity activity = selector.getActivity();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.w("PictureSelector", "No picker for " + intent);
        }
    }
}
