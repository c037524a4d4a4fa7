package com.elvirio.studio.library.entity;

/**
 * 用户详情: what login and the person center answer, the server token, the user and the
 * attached account state (coins and switches).
 *
 * @param <T> the app's user class
 */
public class UserDetailInfo<T extends BasicInfo> {

    private String token;
    private T userInfo;
    private AttachInfo attachInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public T getUserInfo() {
        return userInfo;
    }

    public AttachInfo getAttachInfo() {
        return attachInfo;
    }
}
