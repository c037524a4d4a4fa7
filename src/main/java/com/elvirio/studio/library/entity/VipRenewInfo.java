/*
 * Serializable holder of a coin amount and an svip flag, which start at 0 and false until their
 * setters run.
 */
package com.elvirio.studio.library.entity;

import java.io.Serializable;

public class VipRenewInfo implements Serializable {

    /**
     * 金币
     */
    private int coins;

    private boolean svipFlag;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isSvipFlag() {
        return svipFlag;
    }

    public void setSvipFlag(boolean svipFlag) {
        this.svipFlag = svipFlag;
    }
}
