/*
 * Carries one gift URL string, set once in the constructor and read back through its getter.
 */
package com.elvirio.studio.library.event;

public class SendMsgGiftEvent {

    private String giftUrl;

    public SendMsgGiftEvent(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getGiftUrl() {
        return giftUrl;
    }


}
