/*
 * Serializable holder of a lottery count and a flag for whether awards exist.
 */
package com.elvirio.studio.library.entity;

import java.io.Serializable;

public class TurntableOwnerInfo implements Serializable {

    /**
     * hasAwards is not set here and stays false until setHasAwards is called.
     */
    public TurntableOwnerInfo(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }

    private boolean hasAwards;

    private int lotteryNum;

    public boolean isHasAwards() {
        return hasAwards;
    }

    public void setHasAwards(boolean hasAwards) {
        this.hasAwards = hasAwards;
    }

    public int getLotteryNum() {
        return lotteryNum;
    }

    public void setLotteryNum(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }
}
