/*
 * Pairs a VIP flag with a product id, both fixed at construction because the class offers only
 * getters.
 */
package com.elvirio.studio.library.event;

public class RefreshVipEvent {

    private boolean vipFlag;

    private String productId;

    public RefreshVipEvent(boolean vipFlag,String productId) {
        this.vipFlag = vipFlag;
        this.productId = productId;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public String getProductId() {
        return productId;
    }

}
