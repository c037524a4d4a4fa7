// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves here in the
// package the app imports: the image view that a picture is loaded into for viewing. It shows the
// whole picture fitted to the view; the pinch and double-tap zoom of the real view are not offered.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
