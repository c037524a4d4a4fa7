// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which can't be had here: what an
// SVGAImageView reports while it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
