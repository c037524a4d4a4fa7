/*
 * Pairs a user id with a like choice and makes the pair Parcelable. writeToParcel and the
 * protected Parcel constructor must keep the same field order, id then flag.
 */
package com.elvirio.studio.main.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeChooseInfo implements Parcelable {
    private String userId;

    private boolean likeFlag;

    public LikeChooseInfo(String userId, boolean likeFlag) {
        this.userId = userId;
        this.likeFlag = likeFlag;
    }

    @Override
    public String toString() {
        // For example, userId "u1" with likeFlag true gives "userId=u1--likeFlag=true"; a null id
        // prints as "null".
        return "userId=" + this.userId + "--likeFlag=" + this.likeFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        // The flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
    }

    protected LikeChooseInfo(Parcel in) {
        this.userId = in.readString();
        // Any nonzero byte reads back as true, so only 0 means false.
        this.likeFlag = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LikeChooseInfo> CREATOR = new Parcelable.Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel source) {
            return new LikeChooseInfo(source);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }
}
