/*
 * Adds the shared user fields to LocationInfo and makes them Parcelable. It writes and reads them
 * after the location data, so each level of the hierarchy handles its own part in turn.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息: the fields every user entity shares, on top of its location.
 */
public class BasicInfo extends LocationInfo {

    /**
     * Builds a plain BasicInfo; a subclass needs its own CREATOR to come back as its own type.
     */
    public static final Parcelable.Creator<BasicInfo> CREATOR = new Parcelable.Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            return new BasicInfo(in);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };

    protected String userId;
    protected String nickName;
    protected String avatar;
    protected int gender;
    protected int age;
    protected int state;
    protected String createdAt;//注册日期 MM-dd-yyyy
    protected boolean vipFlag;
    protected String locale;//语言代码, e.g. "en"
    protected boolean delFlag;//已注销

    /**
     * Leaves every field at its default: strings null, numbers 0, flags false.
     */
    public BasicInfo() {
    }

    /**
     * Sets only the id and nickname; gender, age and state stay 0 and both flags stay false.
     */
    public BasicInfo(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    /**
     * Order must match writeToParcel: super, then userId, nickName, avatar, gender, age, state,
     * createdAt, vipFlag, locale, delFlag.
     */
    protected BasicInfo(Parcel in) {
        // Reads the location fields first, matching the super call at the start of writeToParcel.
        super(in);
        userId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        age = in.readInt();
        state = in.readInt();
        createdAt = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        vipFlag = in.readByte() != 0;
        locale = in.readString();
        delFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first so that LocationInfo's fields come before these, as the parcel
        // constructor expects. A new field must be appended at the same place on both sides.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeInt(state);
        dest.writeString(createdAt);
        dest.writeByte((byte) (vipFlag ? 1 : 0));
        dest.writeString(locale);
        dest.writeByte((byte) (delFlag ? 1 : 0));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getState() {
        return state;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }
}
