package com.elvirio.studio.pay.entity;

/**
 * 商品价格信息: a Play product's SkuDetails JSON read by Gson. Gson writes it back into the JSON
 * that new SkuDetails(json) takes for the billing flow, so it keeps the keys that the flow reads.
 * originalPrice is the app's own struck-through list price (VIP cards).
 */
public class PayInfo {

    private String productId;
    private String type;
    private String title;
    private String description;
    private String price;
    private long price_amount_micros;
    private String price_currency_code;
    private String subscriptionPeriod;
    private String freeTrialPeriod;
    private String skuDetailsToken;
    private String packageName;
    private double originalPrice;

    public String getProductId() {
        return productId;
    }

    /**
     * The formatted price with its currency sign, e.g. "$4.99".
     */
    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
}
