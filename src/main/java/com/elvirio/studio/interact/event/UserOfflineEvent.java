/*
 * Holds the int uid of a user who left the current channel, fixed at construction.
 */
package com.elvirio.studio.interact.event;

/**
 * 用户离开当前的频道，携带该用户的 uid
 */

public class UserOfflineEvent {

    private int uid;

    public UserOfflineEvent(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
