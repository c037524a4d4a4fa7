// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: call invitations between
// clients logged in within this process. Sending reaches the callee's RtmCallEventListener if
// the callee id is logged in, else the caller gets onLocalInvitationFailure(PEER_OFFLINE = 1);
// accept/refuse/cancel end the invitation on both sides. A ResultCallback only reports whether
// the call was accepted (Agora's INVITATION_API_CALL_ERR codes); the outcome goes to listeners.
package io.agora.rtm;

import static io.agora.rtm.RtmSwitchboard.LOCK;

import java.util.function.Consumer;

/**
 * Keeps each invitation's state in both its LocalInvitation and its RemoteInvitation under
 * RtmSwitchboard.LOCK, so a send, cancel, accept or refuse checks and moves both sides in one
 * step; the success callback and the listener events are posted after the lock is released,
 * caller's and callee's events in the order issued. An accept or refuse first checks that the
 * caller is still logged in under the same uid; if not, both sides become FAILURE and only the
 * callee hears onRemoteInvitationFailure. Each event reaches whatever listener is set when it is
 * delivered, and is dropped if none is set.
 */
public class RtmCallManager {
    private final RtmClient client;
    private volatile RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || RtmSwitchboard.isEmpty(invitation.getCalleeId())) {
            RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_INVALID_ARGUMENT,
                    "invitation or callee id missing");
            return;
        }
        RemoteInvitation remote = null;
        int failure = 0;
        synchronized (LOCK) {
            if (invitation.state != LocalInvitation.IDLE) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_ALREADY_SENT,
                        "invitation already sent");
                return;
            }
            String me = client.userIdLocked();
            invitation.callerId = me;
            invitation.callerManager = this;
            RtmClient callee = RtmSwitchboard.ONLINE.get(invitation.getCalleeId());
            if (me == null) {
                invitation.state = LocalInvitation.FAILURE;
                failure = RtmSwitchboard.LOCAL_INVITATION_ERR_NOT_LOGGEDIN;
            } else if (callee == null) {
                invitation.state = LocalInvitation.FAILURE;
                failure = RtmSwitchboard.LOCAL_INVITATION_ERR_PEER_OFFLINE;
            } else {
                remote = new RemoteInvitation(invitation, me, invitation.getCalleeId(), callee.getRtmCallManager());
                invitation.remote = remote;
                invitation.state = LocalInvitation.RECEIVED_BY_REMOTE;
            }
        }
        RtmSwitchboard.succeed(callback, null);
        if (remote == null) {
            int code = failure;
            notify(l -> l.onLocalInvitationFailure(invitation, code));
        } else {
            RemoteInvitation received = remote;
            notify(l -> l.onLocalInvitationReceivedByPeer(invitation));
            received.calleeManager.notify(l -> l.onRemoteInvitationReceived(received));
        }
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "no invitation");
            return;
        }
        RemoteInvitation remote;
        synchronized (LOCK) {
            if (invitation.state == LocalInvitation.IDLE) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_NOT_STARTED, "invitation not sent");
                return;
            }
            if (invitation.state != LocalInvitation.RECEIVED_BY_REMOTE) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_ALREADY_END, "invitation already ended");
                return;
            }
            invitation.state = LocalInvitation.CANCELED;
            remote = invitation.remote;
            if (remote != null && remote.state == LocalInvitation.RECEIVED_BY_REMOTE) {
                remote.state = LocalInvitation.CANCELED;
                if (!remote.calleeManager.client.isLoggedInAsLocked(remote.calleeId)) {
                    remote = null; // the callee has logged out meanwhile: nobody to tell
                }
            } else {
                remote = null;
            }
        }
        RtmSwitchboard.succeed(callback, null);
        notify(l -> l.onLocalInvitationCanceled(invitation));
        if (remote != null) {
            RemoteInvitation canceled = remote;
            canceled.calleeManager.notify(l -> l.onRemoteInvitationCanceled(canceled));
        }
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(RemoteInvitation remote, boolean accept, ResultCallback<Void> callback) {
        if (remote == null) {
            RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "no invitation");
            return;
        }
        LocalInvitation local = remote.local;
        boolean callerOnline;
        String response;
        synchronized (LOCK) {
            if (remote.state == LocalInvitation.ACCEPTED) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_ALREADY_ACCEPT, "already accepted");
                return;
            }
            if (remote.state != LocalInvitation.RECEIVED_BY_REMOTE) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.INVITATION_API_CALL_ERR_ALREADY_END, "invitation already ended");
                return;
            }
            callerOnline = local.callerManager.client.isLoggedInAsLocked(local.callerId);
            response = remote.response;
            if (callerOnline) {
                remote.state = accept ? LocalInvitation.ACCEPTED : LocalInvitation.REFUSED;
                local.state = remote.state;
                local.response = response;
            } else {
                remote.state = LocalInvitation.FAILURE;
                local.state = LocalInvitation.FAILURE;
            }
        }
        RtmSwitchboard.succeed(callback, null);
        RtmCallManager callee = remote.calleeManager;
        if (!callerOnline) {
            callee.notify(l -> l.onRemoteInvitationFailure(remote, RtmSwitchboard.REMOTE_INVITATION_ERR_PEER_OFFLINE));
        } else if (accept) {
            callee.notify(l -> l.onRemoteInvitationAccepted(remote));
            local.callerManager.notify(l -> l.onLocalInvitationAccepted(local, response));
        } else {
            callee.notify(l -> l.onRemoteInvitationRefused(remote));
            local.callerManager.notify(l -> l.onLocalInvitationRefused(local, response));
        }
    }

    /** Calls this manager's event listener (the one set at delivery time) on the dispatcher. */
    private void notify(Consumer<RtmCallEventListener> call) {
        RtmSwitchboard.post(() -> {
            RtmCallEventListener l = listener;
            if (l != null) {
                call.accept(l);
            }
        });
    }
}
