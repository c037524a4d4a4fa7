package com.elvirio.studio.library.entity;

/**
 * 本地媒体文件: a file's path, its mime type, its media store id and, for a video, its length.
 */
public class MediaInfo {

    private String filePath;
    private String mimeType;
    private long id;
    private long duration;

    public MediaInfo(String filePath, String mimeType, long id) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
