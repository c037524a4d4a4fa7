/*
 * Listens to an RTM channel and forwards only plain chat messages to EventBus. The member,
 * attribute, image and file callbacks do nothing.
 */
package com.elvirio.studio.interact.agroa;

import com.elvirio.studio.interact.entity.MessageData;
import com.elvirio.studio.interact.entity.MessageType;
import com.elvirio.studio.interact.event.ChannelMessage;
import com.elvirio.studio.library.manager.EventBusManager;
import com.google.gson.Gson;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.util.List;

/**
 * 频道中回调
 */
public class RtmChannelResult implements RtmChannelListener {

    @Override
    public void onMemberCountUpdated(int memberCount) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        // Each text message is parsed into MessageData only to read its type. Only the type
        // matching MessageType.Message is posted, and ChannelMessage carries the original text,
        // not the parsed object.
        Gson gson = new Gson();
        if (gson.fromJson(message.getText(), MessageData.class).getMessageType() == MessageType.Message.getId()) {
            EventBusManager.Instance().post(new ChannelMessage(message.getText()));
        }
    }

    /**
     * Image and file messages are dropped, so they never reach ChannelMessage subscribers.
     */
    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {

    }
}
