// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: an outgoing call
// invitation, made by RtmCallManager.createLocalInvitation. Its response is the one the callee
// set on its RemoteInvitation before accepting or refusing.
package io.agora.rtm;

public class LocalInvitation {
    // Lifecycle of an invitation, for both sides (guarded by RtmSwitchboard.LOCK).
    static final int IDLE = 0;
    static final int RECEIVED_BY_REMOTE = 2;
    static final int ACCEPTED = 3;
    static final int REFUSED = 4;
    static final int CANCELED = 5;
    static final int FAILURE = 6;

    private final String calleeId;
    private volatile String channelId;
    volatile String content;
    volatile String response;

    int state = IDLE;
    String callerId;
    RtmCallManager callerManager;
    RemoteInvitation remote;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "LocalInvitation{calleeId='" + calleeId + "', channelId='" + channelId + "'}";
    }
}
