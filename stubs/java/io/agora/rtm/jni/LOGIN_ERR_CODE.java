// Stand-in for Agora RTM 1.x (io.agora.rtm.jni), which can't be had here: login error codes,
// with Agora's numeric values, as given to ResultCallback.onFailure by RtmClient.login.
package io.agora.rtm.jni;

public enum LOGIN_ERR_CODE {
    LOGIN_ERR_OK(0),
    LOGIN_ERR_REJECTED(2),
    LOGIN_ERR_INVALID_ARGUMENT(3),
    LOGIN_ERR_INVALID_APP_ID(4),
    LOGIN_ERR_INVALID_TOKEN(5),
    LOGIN_ERR_TOKEN_EXPIRED(6),
    LOGIN_ERR_NOT_AUTHORIZED(7),
    LOGIN_ERR_ALREADY_LOGGED_IN(8),
    LOGIN_ERR_TIMEOUT(9),
    LOGIN_ERR_TOO_OFTEN(10),
    LOGIN_ERR_NOT_INITIALIZED(101);

    private final int value;

    LOGIN_ERR_CODE(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
