/*
 * Immutable description of one upgrade plan: its length in months, a label, and offer,
 * average-price and original-price strings.
 */
package com.elvirio.studio.pay.entity;

public class UpgradeInfo {

    private String offer;
    private int month;
    private String monthTxt;
    private String averagePrice;
    private String originalPrice;

    /**
     * Parameter order differs from field order: month comes first and offer third, so callers must
     * pass them in this sequence.
     */
    public UpgradeInfo(int month, String monthTxt, String offer, String averagePrice, String originalPrice) {
        this.offer = offer;
        this.month = month;
        this.monthTxt = monthTxt;
        this.averagePrice = averagePrice;
        this.originalPrice = originalPrice;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthTxt() {
        return monthTxt;
    }

    public String getOffer() {
        return offer;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
