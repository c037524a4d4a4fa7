// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the image-message type
// named in listener signatures. The stand-in never sends or delivers image messages.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    RtmImageMessage() {
    }
}
