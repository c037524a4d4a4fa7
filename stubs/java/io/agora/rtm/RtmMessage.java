// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: a text message. Made by
// RtmClient.createMessage(); receivers get their own copy of the text.
package io.agora.rtm;

public class RtmMessage {
    private volatile String text;

    RtmMessage() {
    }

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "RtmMessage{text='" + text + "'}";
    }
}
