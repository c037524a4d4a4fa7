/*
 * Base listener for Agora RTM client callbacks. Subclasses must supply handling for peer messages
 * and connection-state changes. Image, file, media-progress and peer-status callbacks only log
 * their own name. The class is abstract, so it is only used through a subclass.
 */
package com.elvirio.studio.interact.agroa;

import com.elvirio.studio.library.utils.UIHelper;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.Map;

/**
 * Rtm的实现类
 */
public abstract class RtmClientResult implements RtmClientListener {

    /**
     * This method is abstract, so every subclass must decide how plain peer messages are handled,
     * while image and file messages are not passed on.
     */
    @Override
    public abstract void onMessageReceived(RtmMessage message, String peerId);

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {
        UIHelper.log("agora-->Rtm-->onImageMessageReceivedFromPeer");
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {
        UIHelper.log("agora-->Rtm-->onFileMessageReceivedFromPeer");
    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {
        UIHelper.log("agora-->Rtm-->onMediaUploadingProgress");
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {
        UIHelper.log("agora-->Rtm-->onMediaDownloadingProgress");
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
        UIHelper.log("agora-->Rtm-->onPeersOnlineStatusChanged");
    }

    /**
     * Each subclass also has to supply its own reaction to connection-state changes.
     */
    @Override
    public abstract void onConnectionStateChanged(int state, int reason);

}
