package com.elvirio.studio.main.entitiy;

/**
 * 金币记录: one change of the coin balance, its text and when it happened (epoch milliseconds).
 * coins is negative for a debit.
 */
public class CoinsLogInfo {

    private int coins;
    private String content;
    private long timestamp;

    public int getCoins() {
        return coins;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
