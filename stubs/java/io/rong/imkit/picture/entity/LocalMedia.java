// Stand-in for the RongCloud IM SDK (not obtainable here): LocalMedia is one item picked in the
// picture selector. The stand-in reads it from the system picker's result, so the path is the
// picked file's path (a content:// item's copy in the cache); it is also what getAndroidQToPath
// returns.
package io.rong.imkit.picture.entity;

public class LocalMedia {

    private final String path;
    private final String mimeType;

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
