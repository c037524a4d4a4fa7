// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the channel-attribute
// type named in listener signatures. The stand-in keeps no channel attributes.
package io.agora.rtm;

public class RtmChannelAttribute {
    RtmChannelAttribute() {
    }
}
