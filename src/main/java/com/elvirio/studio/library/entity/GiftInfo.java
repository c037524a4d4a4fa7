/*
 * Describes one gift: code, name, two URL strings, coin price, count, rebate, flags, a type and an
 * anchor user id, and moves it through Android parcels after BaseInfo's fields. The Parcel
 * constructor and readFromParcel must read in the order writeToParcel writes, which is not the
 * declaration order: code and count come first, then svgUrl, name and url. The rebate is stored
 * raw and scaled only when read through getRebate.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 礼物表
 */
public class GiftInfo extends BaseInfo {
    /**
     * Parcelable's required factory; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }
        
        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };
    
    private int code;
    private String name;
    private String url;
    private int coins;
    private boolean freeFlag;
    private int count;
    private String svgUrl;
    private int rebate;
    private boolean showFlag;
    private boolean svipExclusive;
    private int type;
    private String anchorUserId;
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getAnchorUserId() {
        return anchorUserId;
    }
    
    public void setAnchorUserId(String anchorUserId) {
        this.anchorUserId = anchorUserId;
    }
    
    /**
     * The only public constructor; all other fields start at 0, false or null, so a gift built
     * here has coins 0 and no name until set.
     */
    public GiftInfo(String url) {
        this.url = url;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public int getCoins() {
        return coins;
    }
    
    public void setCoins(int coins) {
        this.coins = coins;
    }
    
    public boolean isFreeFlag() {
        return freeFlag;
    }
    
    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public String getSvgUrl() {
        return svgUrl;
    }
    
    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }
    
    /**
     * Returns ten times the stored value: after setRebate(5) this gives 50. Feeding the result
     * back into setRebate stores 50, and the next read gives 500. A stored value above 214748364
     * overflows int here.
     */
    public int getRebate() {
        return rebate * 10;
    }
    
    /**
     * Stores the raw value with no scaling; writeToParcel also sends this raw value.
     */
    public void setRebate(int rebate) {
        this.rebate = rebate;
    }
    
    public boolean isShowFlag() {
        return showFlag;
    }
    
    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }
    
    public boolean isSvipExclusive() {
        return svipExclusive;
    }
    
    public void setSvipExclusive(boolean svipExclusive) {
        this.svipExclusive = svipExclusive;
    }

    /**
     * Writes BaseInfo's part first, then this class's fields in the fixed order both readers
     * follow; each boolean becomes one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.code);
        dest.writeInt(this.count);
        dest.writeString(this.svgUrl);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeInt(this.coins);
        dest.writeInt(this.rebate);
        dest.writeByte(this.freeFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.svipExclusive ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.anchorUserId);
    }

    /**
     * Mirrors the Parcel constructor's reads but makes no super call, so the parcel must already
     * stand at this class's first field, code.
     */
    public void readFromParcel(Parcel source) {
        this.code = source.readInt();
        this.count = source.readInt();
        this.svgUrl = source.readString();
        this.name = source.readString();
        this.url = source.readString();
        this.coins = source.readInt();
        this.rebate = source.readInt();
        this.freeFlag = source.readByte() != 0;
        this.showFlag = source.readByte() != 0;
        this.svipExclusive = source.readByte() != 0;
        this.type = source.readInt();
        this.anchorUserId = source.readString();
    }

    /**
     * Reads the base part through super, then each field in writeToParcel's order; nonzero bytes
     * become true.
     */
    protected GiftInfo(Parcel in) {
        super(in);
        this.code = in.readInt();
        this.count = in.readInt();
        this.svgUrl = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.coins = in.readInt();
        this.rebate = in.readInt();
        this.freeFlag = in.readByte() != 0;
        this.showFlag = in.readByte() != 0;
        this.svipExclusive = in.readByte() != 0;
        this.type = in.readInt();
        this.anchorUserId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
