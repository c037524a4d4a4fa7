// Stand-in for the RongCloud IM SDK (not obtainable here): PushNotificationMessage is what a push
// notification carries: title, content, the conversation it belongs to and its sender. It is
// read from the push payload's JSON (keys pushId, title, content, conversationType, targetId,
// targetUserName, senderId, senderName, objectName).
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushNotificationMessage implements Parcelable {

    private String pushId;
    private String pushTitle;
    private String pushContent;
    /**
     * The SDK's class exposes the conversation type as its RongPushClient.ConversationType enum.
     * This stub keeps and returns the raw text.
     */
    private String conversationType;
    private String targetId;
    private String targetUserName;
    private String senderId;
    private String senderName;
    private String objectName;

    public PushNotificationMessage(JSONObject json) {
        pushId = json.optString("pushId", null);
        pushTitle = json.optString("title", null);
        pushContent = json.optString("content", null);
        conversationType = json.optString("conversationType", null);
        targetId = json.optString("targetId", null);
        targetUserName = json.optString("targetUserName", null);
        senderId = json.optString("senderId", null);
        senderName = json.optString("senderName", null);
        objectName = json.optString("objectName", null);
    }

    protected PushNotificationMessage(Parcel in) {
        pushId = in.readString();
        pushTitle = in.readString();
        pushContent = in.readString();
        conversationType = in.readString();
        targetId = in.readString();
        targetUserName = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        objectName = in.readString();
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /** The conversation type's lower-case name, e.g. "private". */
    public String getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getObjectName() {
        return objectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        dest.writeString(conversationType);
        dest.writeString(targetId);
        dest.writeString(targetUserName);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(objectName);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
