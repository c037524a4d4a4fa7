// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the media-transfer
// progress type named in listener signatures. The stand-in transfers no media, so none is made.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    RtmMediaOperationProgress() {
    }
}
