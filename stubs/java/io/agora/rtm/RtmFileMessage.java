// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the file-message type
// named in listener signatures. The stand-in never sends or delivers file messages.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    RtmFileMessage() {
    }
}
