/*
 * Describes a download target (name, URL, file name and cache name) and makes it Parcelable on top
 * of BaseInfo. writeToParcel and the Parcel constructor must stay in lockstep: the base part
 * first, then the four strings in the same order.
 */
package com.elvirio.studio.main.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.studio.library.entity.BaseInfo;

public class DownLoadInfo extends BaseInfo {

    private String targetName;
    private String targetUrl;
    private String fileName;
    private String cacheName;

    /**
     * The four values are set only here or from a Parcel; there are no setters, so they cannot
     * change after construction.
     */
    public DownLoadInfo(String targetName, String targetUrl, String fileName, String cacheName) {
        this.targetName = targetName;
        this.targetUrl = targetUrl;
        this.fileName = fileName;
        this.cacheName = cacheName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first because the Parcel constructor calls super(in) before reading these
        // strings; reordering either side would shift every field read back.
        super.writeToParcel(dest, flags);
        dest.writeString(targetName);
        dest.writeString(targetUrl);
        dest.writeString(fileName);
        dest.writeString(cacheName);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: base fields, then targetName, targetUrl,
     * fileName and cacheName.
     */
    public DownLoadInfo(Parcel in) {
        super(in);
        this.targetName = in.readString();
        this.targetUrl = in.readString();
        this.fileName = in.readString();
        this.cacheName = in.readString();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an array filled with nulls.
     */
    public static final Parcelable.Creator<DownLoadInfo> CREATOR = new Parcelable.Creator<DownLoadInfo>() {
        @Override
        public DownLoadInfo createFromParcel(Parcel source) {
            return new DownLoadInfo(source);
        }

        @Override
        public DownLoadInfo[] newArray(int size) {
            return new DownLoadInfo[size];
        }
    };

    public String getTargetName() {
        return targetName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCacheName() {
        return cacheName;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects, such as file descriptors, are written.
        return 0;
    }
}
