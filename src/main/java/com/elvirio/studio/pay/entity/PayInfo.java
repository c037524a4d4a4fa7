package com.elvirio.studio.pay.entity;

import com.elvirio.studio.library.entity.PayNewInfo;

/**
 * 商品价格信息: the Play product of PayNewInfo, with the app's own struck-through list price
 * (VIP cards).
 */
public class PayInfo extends PayNewInfo {

    private double originalPrice;

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
}
