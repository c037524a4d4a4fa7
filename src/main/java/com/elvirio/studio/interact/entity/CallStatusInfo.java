/*
 * Carries one call's status report and can be passed between components as a Parcelable. The
 * parcel constructor reads the fields in the exact order writeToParcel writes them, and seconds is
 * marked by a presence byte.
 */
package com.elvirio.studio.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话状态上报: the body of api/user/search/video_chat, so the field names are the server's.
 * seconds stays null (left out of the body) until it is set.
 */
public class CallStatusInfo implements Parcelable {

    private String channelId;
    private String caller;
    private String answer;
    private int event;
    /**
     * Boxed so that an unset length stays null, unlike event, which defaults to 0.
     */
    private Long seconds;

    public CallStatusInfo() {
    }

    protected CallStatusInfo(Parcel in) {
        channelId = in.readString();
        caller = in.readString();
        answer = in.readString();
        event = in.readInt();
        // A 0 flag byte means seconds was null when written, and no long follows it.
        seconds = in.readByte() == 0 ? null : in.readLong();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(caller);
        dest.writeString(answer);
        dest.writeInt(event);
        // For example, seconds of 30 writes byte 1 and then the long 30, while null writes byte 0
        // and nothing more, so the reader must check the byte first.
        dest.writeByte((byte) (seconds == null ? 0 : 1));
        if (seconds != null) {
            dest.writeLong(seconds);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallStatusInfo> CREATOR = new Creator<CallStatusInfo>() {
        @Override
        public CallStatusInfo createFromParcel(Parcel in) {
            return new CallStatusInfo(in);
        }

        @Override
        public CallStatusInfo[] newArray(int size) {
            return new CallStatusInfo[size];
        }
    };
}
