/*
 * Pairs a purchase token with a day sign-in entry; with private fields and only getters, both
 * values stay as they were passed to the constructor.
 */
package com.elvirio.studio.main.entitiy;

public class SignUnPackingInfo {
    private String purchaseToken;
    private DaySignInfo daySignInfo;

    public SignUnPackingInfo(String purchaseToken, DaySignInfo daySignInfo) {
        this.purchaseToken = purchaseToken;
        this.daySignInfo = daySignInfo;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public DaySignInfo getDaySignInfo() {
        return daySignInfo;
    }
}
