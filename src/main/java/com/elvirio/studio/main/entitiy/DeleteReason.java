/*
 * Carries one deletion reason's id and name through a Parcel. writeToParcel writes the id and then
 * the name, the Parcel constructor reads them back in that same order, and CREATOR uses that
 * constructor to rebuild instances and arrays.
 */
package com.elvirio.studio.main.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注销账号原因: one reason offered when the account is deleted.
 */
public class DeleteReason implements Parcelable {

    private String id;
    private String name;

    protected DeleteReason(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<DeleteReason> CREATOR = new Creator<DeleteReason>() {
        @Override
        public DeleteReason createFromParcel(Parcel in) {
            return new DeleteReason(in);
        }

        @Override
        public DeleteReason[] newArray(int size) {
            return new DeleteReason[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's reads; swapping either side exchanges the
        // id and the name.
        dest.writeString(id);
        dest.writeString(name);
    }
}
