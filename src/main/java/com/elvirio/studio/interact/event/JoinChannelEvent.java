/*
 * Event object holding the channel ID to join, set once in the constructor.
 */
package com.elvirio.studio.interact.event;

/**
 * 加入频道事件，携带要加入的房间号
 */

public class JoinChannelEvent {
    private String channelId;

    public JoinChannelEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
