/*
 * Message payload for room traffic. The channel id, the sender's BasicInfo and the message type
 * are fixed at construction. The content, the mic-user list and the gift are optional and set
 * afterwards. The MessageType enum is stored as its int id, so the object holds only the numeric
 * code.
 */
package com.elvirio.studio.interact.entity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.GiftInfo;

import java.util.List;

/**
 * 消息传递实体
 */
public class MessageData {
    // 房间号，可能为null
    private String channelId;
    //对应类型
    private int messageType;
    // 人
    private BasicInfo userInfo;
    // 麦序人员信息集合
    private List<MicUser> micUsers;
    // 消息，可为null
    private String content;
    // 礼物消息，可为null
    private GiftInfo gift;

    /**
     * messageType must not be null because its id is read at once. The optional fields stay null
     * until their setters are called.
     */
    public MessageData(String channelId, BasicInfo userInfo, MessageType messageType) {
        this.channelId = channelId;
        this.userInfo = userInfo;
        this.messageType = messageType.getId();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMicUsers(List<MicUser> micUsers) {
        this.micUsers = micUsers;
    }

    public List<MicUser> getMicUsers() {
        return micUsers;
    }

    public int getMessageType() {
        return messageType;
    }

    public BasicInfo getUserInfo() {
        return userInfo;
    }

    public String getContent() {
        return content;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }

    public GiftInfo getGift() {
        return gift;
    }

    public String getChannelId() {
        return channelId;
    }

}
