package com.elvirio.studio.library.entity;

import java.io.Serializable;

/**
 * 转盘奖励: a turntable prize the user left unclaimed. type 3 is an in-app (coins) product, any
 * other type a subscription; productId is the Play product that claims it.
 */
public class AwardInfo implements Serializable {

    private long id;
    private int type;
    private String productId;
    private String icon;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getIcon() {
        return icon;
    }
}
