package com.elvirio.studio.main.entitiy;

import java.io.Serializable;

/**
 * 签到奖励: what one day of the check-in gives (coins, VIP or SVIP days, or a Play product:
 * type 3 in-app, 4 subscription) and the check-in it belongs to.
 */
public class SignAwardsInfo implements Serializable {

    private String signDailyId;
    private String productId;
    private String icon;
    private long coins;
    private int vipDays;
    private int svipDays;
    private int type;

    public String getSignDailyId() {
        return signDailyId;
    }

    public void setSignDailyId(String signDailyId) {
        this.signDailyId = signDailyId;
    }

    public String getProductId() {
        return productId;
    }

    public String getIcon() {
        return icon;
    }

    public long getCoins() {
        return coins;
    }

    public int getVipDays() {
        return vipDays;
    }

    public int getSvipDays() {
        return svipDays;
    }

    public int getType() {
        return type;
    }
}
