// Stand-in for the RongCloud IM SDK (not obtainable here): PictureMimeType names what the picture
// selector offers (everything, or pictures only).
package io.rong.imkit.picture.config;

public final class PictureMimeType {

    private static final int ALL = 0;
    private static final int IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }
}
