/*
 * Describes one day of a sign-in calendar: day number, coins, sign flag, reward type and optional
 * award details. Through MultiItemEntity it also tells a multi-type list adapter which view type
 * to use for that day.
 */
package com.elvirio.studio.main.entitiy;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class DaySignInfo implements Serializable, MultiItemEntity {
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_SUPER_GIFT = 2;
    private int coins;
    private int day;
    private int signFlag;
    /**
     * Starts at 1, which equals TYPE_COMMON, but this field is independent of getItemType, which
     * looks only at day.
     */
    private int rewardsType = 1;
    private SignAwardsInfo awardsInfo;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(int signFlag) {
        this.signFlag = signFlag;
    }

    public int getRewardsType() {
        return rewardsType;
    }

    public void setRewardsType(int rewardsType) {
        this.rewardsType = rewardsType;
    }

    public SignAwardsInfo getAwardsInfo() {
        return awardsInfo;
    }

    public void setAwardsInfo(SignAwardsInfo awardsInfo) {
        this.awardsInfo = awardsInfo;
    }

    @Override
    public int getItemType() {
        if (this.getDay() == 7) {
            return TYPE_SUPER_GIFT;
        } else {
            return TYPE_COMMON;
        }
    }
}
