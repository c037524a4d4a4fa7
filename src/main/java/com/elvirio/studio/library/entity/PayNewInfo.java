package com.elvirio.studio.library.entity;

/**
 * 商品价格信息: a Play product's SkuDetails JSON read by Gson. Gson writes it back into the JSON
 * that new SkuDetails(json) takes for the billing flow, so it keeps the keys that the flow reads.
 */
public class PayNewInfo {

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

    public String getProductId() {
        return productId;
    }

    /**
     * The formatted price with its currency sign, e.g. "$0.99".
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
}
