/*
 * Mutable holder for a channel message's content as a JSON string, which the setter can replace
 * after construction.
 */
package com.elvirio.studio.interact.event;

/**
 * 频道消息事件
 */

public class ChannelMessage {
    private String contentJson;

    public ChannelMessage(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }
}
