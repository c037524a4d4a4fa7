/*
 * Picture pager that returns true from the long-click hook, marking long presses on a picture as
 * handled.
 */
package com.elvirio.studio.library.activity;

import android.net.Uri;
import android.view.View;

import io.rong.imkit.activity.PicturePagerActivity;

public class PictureViewActivity extends PicturePagerActivity {

    @Override
    public boolean onPictureLongClick(View v, Uri thumbUri, Uri originalUri) {
        return true;
    }
}
