/*
 * A user record for the call side that holds a user's BasicInfo fields plus an int callPath. It
 * travels between Android components as a Parcelable, and the constructor, writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.elvirio.studio.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.studio.library.entity.BasicInfo;

public class CallUserInfo extends BasicInfo {

    private int callPath;

    public int getCallPath() {
        return callPath;
    }

    public void setCallPath(int callPath) {
        this.callPath = callPath;
    }

    /**
     * The listed BasicInfo fields are copied one by one through setters, and callPath stays 0. Any
     * BasicInfo field not listed here is not copied.
     */
    public CallUserInfo(BasicInfo basicInfo) {
        super.setLocale(basicInfo.getLocale());
        super.setAge(basicInfo.getAge());
        super.setAvatar(basicInfo.getAvatar());
        super.setDelFlag(basicInfo.isDelFlag());
        super.setGender(basicInfo.getGender());
        super.setNickName(basicInfo.getNickName());
        super.setUserId(basicInfo.getUserId());
        super.setVipFlag(basicInfo.isVipFlag());
        super.setCityName(basicInfo.getCityName());
        super.setCountryName(basicInfo.getCountryName());
        super.setLatitude(basicInfo.getLatitude());
        super.setLongitude(basicInfo.getLongitude());
        super.setStateName(basicInfo.getStateName());
    }

    /**
     * The parent's fields are read first through super(in) and callPath last, matching the order
     * writeToParcel writes them. Changing one of these orders without the other misreads every
     * later value.
     */
    public CallUserInfo(Parcel in) {
        super(in);
        callPath = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(callPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild a CallUserInfo, including callPath, from a parcel instead of a
     * plain BasicInfo.
     */
    public static final Parcelable.Creator<CallUserInfo> CREATOR = new Parcelable.Creator<CallUserInfo>() {
        @Override
        public CallUserInfo createFromParcel(Parcel in) {
            return new CallUserInfo(in);
        }

        @Override
        public CallUserInfo[] newArray(int size) {
            return new CallUserInfo[size];
        }
    };
}
