package com.elvirio.studio.interact.entity;

/**
 * 礼物通知: the RTM peer message that tells the receiver which gift was given (its code and the
 * animation's URL), by whom, and in which call channel.
 */
public class SendGiftInfo {

    private String fromAccount;
    private int msgType;
    private boolean msgSendGiftFlag;
    private String channelId;
    private int code;
    private String svgUrl;

    public SendGiftInfo(String fromAccount, int msgType) {
        this.fromAccount = fromAccount;
        this.msgType = msgType;
    }

    public void setMsgSendGiftFlag(boolean msgSendGiftFlag) {
        this.msgSendGiftFlag = msgSendGiftFlag;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }
}
