package com.elvirio.studio.library.entity;

/**
 * 私密视频: one video of a user's private videos, by its URL.
 */
public class VideoInfo {

    private String url;

    public String getUrl() {
        return url;
    }
}
