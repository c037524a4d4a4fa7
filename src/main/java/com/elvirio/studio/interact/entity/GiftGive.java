package com.elvirio.studio.interact.entity;

/**
 * 赠送礼物: the body of api/gift/v2/give. type 1 is a gift in chat, 2 in a call (with its
 * channel); fromGiftBag takes the gift from the user's bag instead of paying coins.
 */
public class GiftGive {

    private String receiverUserId;
    private String channelId;
    private int giftCode;
    private int type;
    private boolean fromGiftBag;

    public GiftGive(String receiverUserId, String channelId, int giftCode, int type, boolean fromGiftBag) {
        this.receiverUserId = receiverUserId;
        this.channelId = channelId;
        this.giftCode = giftCode;
        this.type = type;
        this.fromGiftBag = fromGiftBag;
    }
}
