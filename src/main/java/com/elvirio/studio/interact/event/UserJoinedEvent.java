/*
 * Holds the int uid of a user who joined, fixed at construction.
 */
package com.elvirio.studio.interact.event;

/**
 * 有用户已加入，携带该用户的 uid
 */

public class UserJoinedEvent {
    private int uId;

    public UserJoinedEvent(int uId) {
        this.uId = uId;
    }

    public int getuId() {
        return uId;
    }
}
