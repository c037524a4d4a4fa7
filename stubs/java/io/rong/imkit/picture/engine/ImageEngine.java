// Stand-in for the RongCloud IM SDK (not obtainable here): ImageEngine loads a picture into an
// ImageView for the picture selector and viewer.
package io.rong.imkit.picture.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);
}
