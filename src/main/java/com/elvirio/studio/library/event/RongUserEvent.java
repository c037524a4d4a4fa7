/*
 * Carries a single user id string, set once in the constructor.
 */
package com.elvirio.studio.library.event;

public class RongUserEvent {

    private String userId;

    public RongUserEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

}
