package com.elvirio.studio.interact.event;

/**
 * 通话被移除: the other side refused, cancelled or failed the invitation of this channel.
 */
public class RemoveCallEvent {

    private String channelId;

    public RemoveCallEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
