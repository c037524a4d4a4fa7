/*
 * Holds the result of sending one gift: the gift itself, the coins it cost, the seconds it
 * consumed, the seconds still available for a mic chat, and a party heat value. It has only plain
 * getters and setters, with no checks.
 */
package com.elvirio.studio.interact.entity;

import com.elvirio.studio.library.entity.GiftInfo;

public class GiftSendOut {

    // 可连麦时长
    private int canChatSeconds;
    // 消耗金币数量
    private int consumeCoins;
    // 本次赠送礼物消耗时长
    private int consumeSeconds;
    /**
     * This field is stored and returned exactly as it is set.
     */
    private int partyHotVal;
    // 本次赠送礼物信息
    private GiftInfo giftInfo;

    public int getCanChatSeconds() {
        return canChatSeconds;
    }

    public void setCanChatSeconds(int canChatSeconds) {
        this.canChatSeconds = canChatSeconds;
    }

    public int getConsumeCoins() {
        return consumeCoins;
    }

    public void setConsumeCoins(int consumeCoins) {
        this.consumeCoins = consumeCoins;
    }

    public int getConsumeSeconds() {
        return consumeSeconds;
    }

    public void setConsumeSeconds(int consumeSeconds) {
        this.consumeSeconds = consumeSeconds;
    }

    public int getPartyHotVal() {
        return partyHotVal;
    }

    public void setPartyHotVal(int partyHotVal) {
        this.partyHotVal = partyHotVal;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
}
