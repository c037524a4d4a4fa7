package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实体基类: holds no fields of its own, so subclasses write theirs after calling super.
 */
public class BaseInfo implements Parcelable {

    public BaseInfo() {
    }

    protected BaseInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
