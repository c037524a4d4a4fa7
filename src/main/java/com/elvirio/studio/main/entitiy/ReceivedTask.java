/*
 * Records a received reward as either a numeric amount or a gift, plus a reward type and a done
 * flag. The done flag starts false and changes only through its setter.
 */
package com.elvirio.studio.main.entitiy;

import com.elvirio.studio.library.entity.GiftInfo;

import java.io.Serializable;

public class ReceivedTask implements Serializable {
    private int rewardNum;
    private int rewardType;
    private boolean doneFlag;
    private GiftInfo giftInfo;

    /**
     * Leaves giftInfo null and doneFlag false; only rewardNum carries the reward.
     */
    public ReceivedTask(int rewardNum, int rewardType) {
        this.rewardNum = rewardNum;
        this.rewardType = rewardType;
    }

    /**
     * Leaves rewardNum at 0 and doneFlag false; only giftInfo carries the reward.
     */
    public ReceivedTask(GiftInfo giftInfo, int rewardType) {
        this.rewardType = rewardType;
        this.giftInfo = giftInfo;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isDoneFlag() {
        return doneFlag;
    }

    public void setDoneFlag(boolean doneFlag) {
        this.doneFlag = doneFlag;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
}
