/*
 * Marker event with no data, signalling that a call invitation failed.
 */
package com.elvirio.studio.interact.event;

/**
 * 视频电话邀请失败
 */

public class RemoteInvitationFailureEvent {
    public RemoteInvitationFailureEvent() {
    }
}
