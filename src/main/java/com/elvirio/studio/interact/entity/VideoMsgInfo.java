/*
 * A chat line in a video room that extends MessageData with the original text, an optional
 * translation and a flag marking system messages.
 */
package com.elvirio.studio.interact.entity;

import com.elvirio.studio.library.entity.BasicInfo;

/**
 * 视频房间聊天内容实体
 */
public class VideoMsgInfo extends MessageData {
    // 是否为系统消息
    private boolean isSystemMsg;

    private String originalTxt;
    // 翻译内容
    private String translationTxt;

    /**
     * Sender form: the line carries a channel and a user, and isSystemMsg stays false.
     */
    public VideoMsgInfo(String channelId, BasicInfo userInfo, MessageType messageType, String originalTxt, String translationTxt) {
        super(channelId, userInfo, messageType);
        this.translationTxt = translationTxt;
        this.originalTxt = originalTxt;
    }

    /**
     * System form: there is no channel or sender, the type is fixed to Message, and translationTxt
     * stays null. The flag is still passed in, so false can be given.
     */
    public VideoMsgInfo(boolean isSystemMsg, String originalTxt) {
        super(null, null, MessageType.Message);
        this.isSystemMsg = isSystemMsg;
        this.originalTxt = originalTxt;
    }

    public boolean isSystemMsg() {
        return isSystemMsg;
    }

    public void setSystemMsg(boolean systemMsg) {
        isSystemMsg = systemMsg;
    }

    public String getOriginalTxt() {
        return originalTxt;
    }

    public void setOriginalTxt(String originalTxt) {
        this.originalTxt = originalTxt;
    }

    public String getTranslationTxt() {
        return translationTxt;
    }

    public void setTranslationTxt(String translationTxt) {
        this.translationTxt = translationTxt;
    }
}
