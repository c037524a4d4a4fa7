/*
 * Holds a coin balance and the remaining chat seconds, both set through setters after the empty
 * constructor. Either one left unset reads as 0.
 */
package com.elvirio.studio.library.event;

public class RefreshCallEvent {

    //剩余金币数
    private int balance;

    //剩余真人视频时长
    private int canChatSeconds;

    public RefreshCallEvent() {

    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCanChatSeconds() {
        return canChatSeconds;
    }

    public void setCanChatSeconds(int canChatSeconds) {
        this.canChatSeconds = canChatSeconds;
    }
}
