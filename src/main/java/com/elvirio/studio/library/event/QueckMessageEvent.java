/*
 * Wraps one action string, fixed at construction since there is no setter.
 */
package com.elvirio.studio.library.event;

public class QueckMessageEvent {

    private String action;

    public QueckMessageEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

}
