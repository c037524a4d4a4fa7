/*
 * Carries a set of coin amounts, flags and limits across Android parcels, on top of the fields
 * BaseInfo writes. The Parcel constructor and readFromParcel read back, field by field, exactly
 * what writeToParcel writes, so the three lists must keep the same order and the same read or
 * write call for each type. Adding, removing or reordering a field in one place without the others
 * shifts every later value. Getters and setters just read and store fields with no checks.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachInfo extends BaseInfo {
    /**
     * Parcelable needs this public static CREATOR to rebuild instances; createFromParcel hands the
     * parcel to the protected constructor, and newArray only allocates an empty array of the given
     * size.
     */
    public static final Parcelable.Creator<AttachInfo> CREATOR = new Parcelable.Creator<AttachInfo>() {
        @Override
        public AttachInfo createFromParcel(Parcel in) {
            return new AttachInfo(in);
        }
        
        @Override
        public AttachInfo[] newArray(int size) {
            return new AttachInfo[size];
        }
    };
    
    private int coins;
    private int rebate;
    private boolean lockFlag;
    private int anchorLimitSeconds;
    private long issuesCoins;
    private String issuesGiftSvgUrl;
    private int shareCoins;
    private int freeCoins;
    private boolean chargeFlag;
    private int chargeLevel;
    private int breakPeriodTime;
    private long videoChatCoins;
    private long answerVideoChatCoins;
    private boolean partyVestFlag;
    private int vestDelay;
    private int unLockAlbumCoins;
    private int unlockVideoCoins;
    private VipRenewInfo vipRenewInfo;
    private boolean svipFreeDialogEnable;
    private boolean adsDialogEnable;
    /**
     * Defaults to true only for objects built with the no-arg constructor; the Parcel constructor
     * overwrites it with the parcelled value.
     */
    private boolean turntableEnable = true;
    /**
     * Boxed so it can hold null; it goes through writeValue and readValue, which carry the null
     * case.
     */
    private Integer activityRechargeTag;
    
    /**
     * Leaves every field at its Java default except turntableEnable, which starts true.
     */
    public AttachInfo() {
    }
    
    /**
     * Calls super first so BaseInfo reads its part of the parcel before the fields below, matching
     * writeToParcel, which writes the base part first.
     */
    protected AttachInfo(Parcel in) {
        super(in);
        coins = in.readInt();
        rebate = in.readInt();
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads back as true.
        lockFlag = in.readByte() != 0;
        anchorLimitSeconds = in.readInt();
        issuesCoins = in.readLong();
        issuesGiftSvgUrl = in.readString();
        shareCoins = in.readInt();
        freeCoins = in.readInt();
        chargeFlag = in.readByte() != 0;
        chargeLevel = in.readInt();
        breakPeriodTime = in.readInt();
        videoChatCoins = in.readLong();
        answerVideoChatCoins = in.readLong();
        partyVestFlag = in.readByte() != 0;
        vestDelay = in.readInt();
        unLockAlbumCoins = in.readInt();
        unlockVideoCoins = in.readInt();
        // writeSerializable needs VipRenewInfo to be Serializable; readSerializable returns a
        // plain Serializable, so the result is cast back to VipRenewInfo.
        vipRenewInfo = (VipRenewInfo) in.readSerializable();
        svipFreeDialogEnable = in.readByte() != 0;
        adsDialogEnable = in.readByte() != 0;
        // writeValue stored the boxed primitive, so this reads a Boolean and unboxes it into the
        // primitive field.
        turntableEnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Reads back null when activityRechargeTag was null at write time, so callers of
        // getActivityRechargeTag must handle null before unboxing.
        activityRechargeTag = (Integer) in.readValue(Integer.class.getClassLoader());
    }
    
    public int getAnchorLimitSeconds() {
        return anchorLimitSeconds;
    }
    
    public void setAnchorLimitSeconds(int anchorLimitSeconds) {
        this.anchorLimitSeconds = anchorLimitSeconds;
    }
    
    public boolean isChargeFlag() {
        return chargeFlag;
    }
    
    public void setChargeFlag(boolean chargeFlag) {
        this.chargeFlag = chargeFlag;
    }
    
    public int getBreakPeriodTime() {
        return breakPeriodTime;
    }
    
    public void setBreakPeriodTime(int breakPeriodTime) {
        this.breakPeriodTime = breakPeriodTime;
    }
    
    
    public int getCoins() {
        return coins;
    }
    
    public void setCoins(int coins) {
        this.coins = coins;
    }
    
    public boolean isAdsDialogEnable() {
        return adsDialogEnable;
    }
    
    public void setAdsDialogEnable(boolean adsDialogEnable) {
        this.adsDialogEnable = adsDialogEnable;
    }
    
    public int getRebate() {
        return rebate;
    }
    
    public void setRebate(int rebate) {
        this.rebate = rebate;
    }
    
    public boolean isLockFlag() {
        return lockFlag;
    }
    
    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }
    
    public long getIssuesCoins() {
        return issuesCoins;
    }
    
    public void setIssuesCoins(long issuesCoins) {
        this.issuesCoins = issuesCoins;
    }
    
    public String getIssuesGiftSvgUrl() {
        return issuesGiftSvgUrl;
    }
    
    public void setIssuesGiftSvgUrl(String issuesGiftSvgUrl) {
        this.issuesGiftSvgUrl = issuesGiftSvgUrl;
    }
    
    public int getShareCoins() {
        return shareCoins;
    }
    
    public void setShareCoins(int shareCoins) {
        this.shareCoins = shareCoins;
    }
    
    public int getFreeCoins() {
        return freeCoins;
    }
    
    public void setFreeCoins(int freeCoins) {
        this.freeCoins = freeCoins;
    }
    
    public int getChargeLevel() {
        return chargeLevel;
    }
    
    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }
    
    public long getVideoChatCoins() {
        return videoChatCoins;
    }
    
    public void setVideoChatCoins(long videoChatCoins) {
        this.videoChatCoins = videoChatCoins;
    }
    
    public long getAnswerVideoChatCoins() {
        return answerVideoChatCoins;
    }
    
    public void setAnswerVideoChatCoins(long answerVideoChatCoins) {
        this.answerVideoChatCoins = answerVideoChatCoins;
    }
    
    public boolean isPartyVestFlag() {
        return partyVestFlag;
    }
    
    public void setPartyVestFlag(boolean partyVestFlag) {
        this.partyVestFlag = partyVestFlag;
    }
    
    public int getVestDelay() {
        return vestDelay;
    }
    
    public void setVestDelay(int vestDelay) {
        this.vestDelay = vestDelay;
    }
    
    public int getUnLockAlbumCoins() {
        return unLockAlbumCoins;
    }
    
    public void setUnLockAlbumCoins(int unLockAlbumCoins) {
        this.unLockAlbumCoins = unLockAlbumCoins;
    }
    
    public int getUnlockVideoCoins() {
        return unlockVideoCoins;
    }
    
    public void setUnlockVideoCoins(int unlockVideoCoins) {
        this.unlockVideoCoins = unlockVideoCoins;
    }
    
    public VipRenewInfo getVipRenewInfo() {
        return vipRenewInfo;
    }
    
    public void setVipRenewInfo(VipRenewInfo vipRenewInfo) {
        this.vipRenewInfo = vipRenewInfo;
    }
    
    public boolean isSvipFreeDialogEnable() {
        return svipFreeDialogEnable;
    }
    
    public void setSvipFreeDialogEnable(boolean svipFreeDialogEnable) {
        this.svipFreeDialogEnable = svipFreeDialogEnable;
    }
    
    /**
     * Named with get instead of is, unlike the other boolean accessors; it still returns the
     * primitive field.
     */
    public boolean getTurntableEnable() {
        return turntableEnable;
    }
    
    public void setTurntableEnable(boolean turntableEnable) {
        this.turntableEnable = turntableEnable;
    }
    
    public Integer getActivityRechargeTag() {
        return activityRechargeTag;
    }
    
    public void setActivityRechargeTag(Integer activityRechargeTag) {
        this.activityRechargeTag = activityRechargeTag;
    }
    
    /**
     * Order here defines the parcel layout: base fields, then these fields from coins to
     * activityRechargeTag, each with the call that matches its type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.coins);
        dest.writeInt(this.rebate);
        dest.writeByte(this.lockFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.anchorLimitSeconds);
        dest.writeLong(this.issuesCoins);
        // writeString accepts null and readString gives null back, so an unset URL survives the
        // round trip.
        dest.writeString(this.issuesGiftSvgUrl);
        dest.writeInt(this.shareCoins);
        dest.writeInt(this.freeCoins);
        dest.writeByte(this.chargeFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chargeLevel);
        dest.writeInt(this.breakPeriodTime);
        // The three long amounts must stay paired with writeLong and readLong; an int call would
        // misread every value after them.
        dest.writeLong(this.videoChatCoins);
        dest.writeLong(this.answerVideoChatCoins);
        dest.writeByte(this.partyVestFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vestDelay);
        dest.writeInt(this.unLockAlbumCoins);
        dest.writeInt(this.unlockVideoCoins);
        dest.writeSerializable(this.vipRenewInfo);
        dest.writeByte(this.svipFreeDialogEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.adsDialogEnable ? (byte) 1 : (byte) 0);
        // The primitive is boxed for writeValue, which tags the value with its type, unlike the
        // plain byte used for the other flags.
        dest.writeValue(this.turntableEnable);
        dest.writeValue(this.activityRechargeTag);
    }
    
    /**
     * Reads the same fields, in the same order and with the same calls, as the Parcel constructor,
     * but without the super call, so it starts at coins and expects the parcel positioned there.
     */
    public void readFromParcel(Parcel source) {
        this.coins = source.readInt();
        this.rebate = source.readInt();
        this.lockFlag = source.readByte() != 0;
        this.anchorLimitSeconds = source.readInt();
        this.issuesCoins = source.readLong();
        this.issuesGiftSvgUrl = source.readString();
        this.shareCoins = source.readInt();
        this.freeCoins = source.readInt();
        this.chargeFlag = source.readByte() != 0;
        this.chargeLevel = source.readInt();
        this.breakPeriodTime = source.readInt();
        this.videoChatCoins = source.readLong();
        this.answerVideoChatCoins = source.readLong();
        this.partyVestFlag = source.readByte() != 0;
        this.vestDelay = source.readInt();
        this.unLockAlbumCoins = source.readInt();
        this.unlockVideoCoins = source.readInt();
        this.vipRenewInfo = (VipRenewInfo) source.readSerializable();
        this.svipFreeDialogEnable = source.readByte() != 0;
        this.adsDialogEnable = source.readByte() != 0;
        this.turntableEnable = (Boolean) source.readValue(Boolean.class.getClassLoader());
        this.activityRechargeTag = (Integer) source.readValue(Integer.class.getClassLoader());
    }
    
    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
