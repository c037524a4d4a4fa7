// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which can't be had here: a decoded
// movie, as SVGAParser reads it: its view box, frame rate and frame count.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final double width;
    final double height;
    final int fps;
    final int frames;

    SVGAVideoEntity(double width, double height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frames = frames;
    }
}
