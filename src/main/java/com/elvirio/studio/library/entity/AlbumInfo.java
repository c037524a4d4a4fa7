package com.elvirio.studio.library.entity;

/**
 * 相册图片: one photo of a user's private album, by its URL.
 */
public class AlbumInfo {

    private String url;

    public String getUrl() {
        return url;
    }
}
