package com.elvirio.studio.library.entity;

/**
 * 订单信息: a Google Play purchase as its original JSON gives it.
 */
public class OrderSubInfo {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
