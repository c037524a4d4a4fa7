package com.elvirio.studio.pay.entity;

/**
 * One page of the VIP benefits banner: a local image and its two lines of text.
 */
public class UpgradeBannerInfo {

    private final int imageResId;
    private final String tag1;
    private final String tag2;

    public UpgradeBannerInfo(int imageResId, String tag1, String tag2) {
        this.imageResId = imageResId;
        this.tag1 = tag1;
        this.tag2 = tag2;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }
}
