/*
 * Lets an object take an IDialogEventListener as its event callback.
 */
package com.elvirio.studio.library.listener;

public interface IDialogHandler {

    void setEventCallback(IDialogEventListener listener);
}
