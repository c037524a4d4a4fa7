/*
 * Event object wrapping the Agora RTM LocalInvitation whose call request was accepted, so
 * receivers can read the answered invitation.
 */
package com.elvirio.studio.interact.event;

import io.agora.rtm.LocalInvitation;

/**
 * 发起视频电话回复已接受
 */

public class LocalInvitationAcceptedEvent {

    private LocalInvitation localInvitation;

    public LocalInvitationAcceptedEvent(LocalInvitation localInvitation) {
        this.localInvitation = localInvitation;
    }

    public LocalInvitation getLocalInvitation() {
        return localInvitation;
    }
}
