package com.elvirio.studio.interact.event;

/**
 * 通话连接断开: the RTC connection state and the reason the engine gave.
 */
public class ConnectionDisconnected {

    private int state;
    private int reason;

    public ConnectionDisconnected(int state, int reason) {
        this.state = state;
        this.reason = reason;
    }

    public int getState() {
        return state;
    }

    public int getReason() {
        return reason;
    }
}
