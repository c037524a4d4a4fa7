/*
 * Holds the state of the current call: the outgoing and incoming RTM invitations and whether a
 * call is under way. RtcClientResult calls reSet when the channel is left, which clears all three.
 */
package com.elvirio.studio.interact.agroa;

import com.elvirio.studio.library.manager.AppUserManager;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public class GlobalUtils {

    private LocalInvitation mLocalInvitation;
    private RemoteInvitation mRemoteInvitation;
    /**
     * volatile so a value written on one thread is seen by reads on other threads.
     */
    private volatile boolean isCalling;

    public LocalInvitation getmLocalInvitation() {
        return mLocalInvitation;
    }

    public void setmLocalInvitation(LocalInvitation mLocalInvitation) {
        this.mLocalInvitation = mLocalInvitation;
    }

    public RemoteInvitation getmRemoteInvitation() {
        return mRemoteInvitation;
    }

    public void setmRemoteInvitation(RemoteInvitation mRemoteInvitation) {
        this.mRemoteInvitation = mRemoteInvitation;
    }


    public boolean isCalling() {
        return isCalling;
    }

    /**
     * Also writes the flag to AppUserManager.isCalling, so code that only sees AppUserManager gets
     * the same call state.
     */
    public void setCalling(boolean calling) {
        isCalling = calling;
        AppUserManager.isCalling = calling;
    }

    /**
     * Sets the fields directly, so AppUserManager.isCalling keeps the value setCalling last gave
     * it.
     */
    public void reSet() {
        isCalling = false;
        mLocalInvitation = null;
        mRemoteInvitation = null;
    }
}
