/*
 * Marker event with no data, signalling that an incoming call invitation was canceled.
 */
package com.elvirio.studio.interact.event;

/**
 * 接收视频电话被取消
 */

public class RemoteInvitationCanceledEvent {

    public RemoteInvitationCanceledEvent() {
    }
}
