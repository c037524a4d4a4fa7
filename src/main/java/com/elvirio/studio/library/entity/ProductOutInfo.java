/*
 * Holds one purchasable coin product as a mutable bean, with coin amounts, price text, display
 * flags and counters set through its setters, and lets it pass between Android components as a
 * Parcelable. writeToParcel flattens the fields in a fixed sequence, the protected Parcel
 * constructor reads them back in that same sequence, and CREATOR links the two for the framework.
 * getCoins is the one derived value, combining the base and promotional coin amounts.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOutInfo implements Parcelable {

    /**
     * 原价
     */
    private int originCoins;
    /**
     * 优惠显示
     */
    private int promotionCoins;

    private String productId;

    private int sort;

    private int iconName;

    private boolean freeFlag;

    private String originalPrice;

    private int completeCount;

    private int totalAdsCount;

    private boolean firstChargeFlag;

    private int chargeDialogType;

    private boolean limitTimeFlag;

    private int minuteCount;
    private String tag;
    private long price_amount_micros;
    private String price_currency_code;

    private boolean thanksgivingTag;

    /**
     * Leaves promotionCoins at 0, so getCoins returns originCoins alone until a promotion is set;
     * every other field keeps its default of 0, false or null.
     */
    public ProductOutInfo(int originCoins, String productId) {
        this.originCoins = originCoins;
        this.productId = productId;
    }

    /**
     * Only productId is set here; originCoins and promotionCoins stay 0, so getCoins returns 0
     * until the coin setters are called.
     */
    public ProductOutInfo(String productId) {
        this.productId = productId;
    }

    public int getOriginCoins() {
        return originCoins;
    }

    public void setOriginCoins(int originCoins) {
        this.originCoins = originCoins;
    }

    public int getPromotionCoins() {
        return promotionCoins;
    }

    public void setPromotionCoins(int promotionCoins) {
        this.promotionCoins = promotionCoins;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public boolean isFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalAdsCount() {
        return totalAdsCount;
    }

    public void setTotalAdsCount(int totalAdsCount) {
        this.totalAdsCount = totalAdsCount;
    }

    public boolean isFirstChargeFlag() {
        return firstChargeFlag;
    }

    public void setFirstChargeFlag(boolean firstChargeFlag) {
        this.firstChargeFlag = firstChargeFlag;
    }

    public int getChargeDialogType() {
        return chargeDialogType;
    }

    public void setChargeDialogType(int chargeDialogType) {
        this.chargeDialogType = chargeDialogType;
    }

    /**
     * Total coins is the base amount plus the promotional amount, e.g. originCoins 100 and
     * promotionCoins 20 give 120; the int addition wraps around past Integer.MAX_VALUE.
     */
    public int getCoins() {
        return originCoins + promotionCoins;
    }

    public boolean isLimitTimeFlag() {
        return limitTimeFlag;
    }

    public void setLimitTimeFlag(boolean limitTimeFlag) {
        this.limitTimeFlag = limitTimeFlag;
    }

    public int getMinuteCount() {
        return minuteCount;
    }

    public void setMinuteCount(int minuteCount) {
        this.minuteCount = minuteCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isThanksgivingTag() {
        return thanksgivingTag;
    }

    public void setThanksgivingTag(boolean thanksgivingTag) {
        this.thanksgivingTag = thanksgivingTag;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public void setPrice_amount_micros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }

    @Override
    public int describeContents() {
        // 0 marks the parcelled form as holding no file descriptors or other special objects.
        return 0;
    }

    /**
     * The write sequence is the wire format: each value here must be read back at the same
     * position in the Parcel constructor, so adding, removing or reordering a field means changing
     * both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.originCoins);
        dest.writeInt(this.promotionCoins);
        dest.writeInt(this.sort);
        dest.writeInt(this.iconName);
        dest.writeInt(this.chargeDialogType);
        dest.writeInt(this.freeFlag ? 1 : 0);
        // Parcel.writeString accepts null, so an unset originalPrice, productId or tag crosses
        // over as null.
        dest.writeString(this.originalPrice);
        dest.writeString(this.productId);
        dest.writeInt(this.completeCount);
        dest.writeInt(this.totalAdsCount);
        dest.writeInt(this.firstChargeFlag ? 1 : 0);
        dest.writeInt(this.limitTimeFlag ? 1 : 0);
        dest.writeInt(this.thanksgivingTag ? 1 : 0);
        dest.writeInt(this.minuteCount);
        dest.writeString(this.tag);
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel; if a read here falls out of
     * step with that method, every later field picks up the wrong value.
     */
    protected ProductOutInfo(Parcel in) {
        this.originCoins = in.readInt();
        this.promotionCoins = in.readInt();
        this.sort = in.readInt();
        this.iconName = in.readInt();
        this.chargeDialogType = in.readInt();
        this.freeFlag = in.readByte() != 0;
        this.originalPrice = in.readString();
        this.productId = in.readString();
        this.completeCount = in.readInt();
        this.totalAdsCount = in.readInt();
        this.firstChargeFlag = in.readByte() != 0;
        this.limitTimeFlag = in.readByte() != 0;
        this.thanksgivingTag = in.readByte() != 0;
        this.minuteCount = in.readInt();
        this.tag = in.readString();
    }

    /**
     * Android finds this public static field by the exact name CREATOR when unparcelling
     * ProductOutInfo values and arrays of them.
     */
    public static final Creator<ProductOutInfo> CREATOR = new Creator<ProductOutInfo>() {
        @Override
        public ProductOutInfo createFromParcel(Parcel source) {
            return new ProductOutInfo(source);
        }

        @Override
        public ProductOutInfo[] newArray(int size) {
            // Only allocates; every slot of the returned array starts null.
            return new ProductOutInfo[size];
        }
    };


}
