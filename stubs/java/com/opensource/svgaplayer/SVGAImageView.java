// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which can't be had here: an
// ImageView that plays the SVGADrawable it holds. startAnimation() shows the movie's frames once,
// one every 1000/fps ms on the main looper, reporting onStep for each and onFinished after the
// last; a view without an SVGADrawable does nothing. Leaving the window stops the playing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private Runnable nextFrame;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        stop();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        SVGADrawable movie = (SVGADrawable) drawable;
        long frameMillis = Math.max(1, 1000 / movie.videoItem.fps);
        movie.currentFrame = 0;
        nextFrame = new Runnable() {
            @Override
            public void run() {
                int frame = movie.currentFrame;
                if (frame >= movie.videoItem.frames) {
                    nextFrame = null;
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }
                movie.invalidateSelf();
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) movie.videoItem.frames);
                }
                movie.currentFrame = frame + 1;
                postDelayed(this, frameMillis);
            }
        };
        post(nextFrame);
    }

    private void stop() {
        if (nextFrame != null) {
            removeCallbacks(nextFrame);
            nextFrame = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
