// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: options for
// RtmClient.sendMessageToPeer. With enableOfflineMessaging a message to an offline peer is kept
// in this process and delivered when that peer logs in.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;

    public SendMessageOptions() {
    }
}
