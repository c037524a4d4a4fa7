/*
 * Plain holder for a send check: a flag saying whether a message may be sent, plus the dialog text
 * that goes with that answer.
 */
package com.elvirio.studio.message.entity;

public class SendMessageInfo {

    private boolean canSend;
    private String  dialogMessage;

    public boolean isCanSend() {
        return canSend;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }


}
