package com.elvirio.studio.main.event;

/**
 * 推送token: a new FCM token to upload.
 */
public class FcmTokenEvent {

    private String token;

    public FcmTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
