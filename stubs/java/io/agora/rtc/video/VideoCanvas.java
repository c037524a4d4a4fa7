// Stand-in for Agora RTC 3.x (io.agora.rtc.video), whose real SDK is native code the JVM host
// can't load: binds a view to a user's video (uid 0 = local). Only stored by the stand-in engine.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    /** Fill the view, cropping the video (Agora's value 1). */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
