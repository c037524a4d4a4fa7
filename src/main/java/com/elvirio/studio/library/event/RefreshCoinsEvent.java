/*
 * Carries a coin amount as a string, fixed at construction with no setter.
 */
package com.elvirio.studio.library.event;

public class RefreshCoinsEvent {

    private String coins;

    public RefreshCoinsEvent(String coins) {
        this.coins = coins;
    }

    public String getCoins() {
        return coins;
    }
}
