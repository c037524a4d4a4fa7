// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: an incoming call
// invitation as the callee sees it: the caller id, channel id and content copied from the
// caller's LocalInvitation when it was sent. setResponse sets the text the caller gets back.
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId;
    private final String channelId;
    private final String content;
    volatile String response;

    final LocalInvitation local;
    final RtmCallManager calleeManager;
    final String calleeId;
    int state = LocalInvitation.RECEIVED_BY_REMOTE;

    RemoteInvitation(LocalInvitation local, String callerId, String calleeId, RtmCallManager calleeManager) {
        this.local = local;
        this.callerId = callerId;
        this.calleeId = calleeId;
        this.channelId = local.getChannelId();
        this.content = local.content;
        this.calleeManager = calleeManager;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "RemoteInvitation{callerId='" + callerId + "', channelId='" + channelId + "'}";
    }
}
