/*
 * Singleton that holds the gift list with only the entries flagged for display.
 */
package com.elvirio.studio.library.manager;

import com.elvirio.studio.library.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftsManager {

    private volatile static GiftsManager instance = null;

    private List<GiftInfo> giftInfos;


    public static GiftsManager Instance() {
        if (instance == null) {
            synchronized (GiftsManager.class) {
                if (instance == null) {
                    instance = new GiftsManager();
                }
            }
        }
        return instance;
    }

    public GiftsManager() {
        giftInfos = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy. setGiftInfos clears and refills it, so anyone holding it
     * sees the change.
     */
    public List<GiftInfo> getGiftInfos() {
        return giftInfos;
    }

    /**
     * Keeps only entries where isShowFlag is true; a null or empty argument leaves the list empty.
     */
    public void setGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos.clear();
        if (giftInfos != null && giftInfos.size() > 0) {
            for (GiftInfo info : giftInfos) {
                if (info.isShowFlag()) {
                    this.giftInfos.add(info);
                }
            }
        }
    }
}
