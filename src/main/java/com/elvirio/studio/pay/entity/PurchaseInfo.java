/*
 * Holds one purchase's details: product id, signature, original JSON and an optional purchase
 * token. It also carries a target id and a dialog flag that only setters fill. No field is checked
 * or parsed; each is a plain value with a getter and a setter.
 */
package com.elvirio.studio.pay.entity;

public class PurchaseInfo {

    private String productId;
    private String signature;
    private String originalJson;
    private String purchaseToken;
    private String targetId;
    private boolean svipDialogFlag; //svip提示弹窗展示标记

    /**
     * Leaves purchaseToken null until setPurchaseToken is called. In both constructors targetId
     * stays null and svipDialogFlag stays false.
     */
    public PurchaseInfo(String productId, String signature, String originalJson) {
        this.productId = productId;
        this.signature = signature;
        this.originalJson = originalJson;
    }

    /**
     * Same as the three-argument form, but also records the purchase token.
     */
    public PurchaseInfo(String productId, String signature, String originalJson, String purchaseToken) {
        this.productId = productId;
        this.signature = signature;
        this.originalJson = originalJson;
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public boolean isSvipDialogFlag() {
        return svipDialogFlag;
    }

    public void setSvipDialogFlag(boolean svipDialogFlag) {
        this.svipDialogFlag = svipDialogFlag;
    }
}
