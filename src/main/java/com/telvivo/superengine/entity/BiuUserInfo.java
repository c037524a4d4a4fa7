/*
 * User record that extends BasicInfo with presence status, call pricing, tokens, VIP fields and
 * flags, and that can be sent through an Android Parcel. writeToParcel first writes the BasicInfo
 * part, then this class's fields in one fixed order. The protected Parcel constructor reads them
 * back in the same order, and CREATOR calls that constructor when a Parcel is unpacked. The two
 * sequences must stay in step: inserting, removing or reordering a field in only one of them
 * shifts every later value, so ints, strings and bytes are read into the wrong fields.
 */
package com.telvivo.superengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.studio.library.entity.BasicInfo;

public class BiuUserInfo extends BasicInfo {

    /**
     * Read by DiscoverGridAdapter: 0 shows a call button, 1 marks the user as in a call, 2 shows
     * offline, and any value other than 0 opens a chat.
     */
    private int status;

    private String aboutMe, ryToken, fcmToken, language;

    /**
     * coinsMinutes is the per-minute price shown in the grid; a value of zero or below hides it.
     */
    private int coinsMinutes, callPath;

    private boolean avatarFrameFlag, messageFlag;

    private int vipExpire, faceFlag, vipState, anchorLevel;

    private boolean chatFlag, richUser, newGiftFlag, adminFlag, likeFlag;

    private String chatUrl;

    private boolean isUseCallCard; //使用呼叫卡标记:True 是， False 不是

    private long cardId; //呼叫卡Id

    /**
     * Preferred over the avatar as the grid image whenever it is non-empty.
     */
    private String coverUrl;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public int getCoinsMinutes() {
        return coinsMinutes;
    }

    public void setCoinsMinutes(int coinsMinutes) {
        this.coinsMinutes = coinsMinutes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public int getCallPath() {
        return callPath;
    }

    public void setCallPath(int callPath) {
        this.callPath = callPath;
    }

    public boolean isAvatarFrameFlag() {
        return avatarFrameFlag;
    }

    public void setAvatarFrameFlag(boolean avatarFrameFlag) {
        this.avatarFrameFlag = avatarFrameFlag;
    }

    public boolean isMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(boolean messageFlag) {
        this.messageFlag = messageFlag;
    }

    public boolean isUseCallCard() {
        return isUseCallCard;
    }

    public void setUseCallCard(boolean useCallCard) {
        isUseCallCard = useCallCard;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(int vipExpire) {
        this.vipExpire = vipExpire;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public boolean isRichUser() {
        return richUser;
    }

    public void setRichUser(boolean richUser) {
        this.richUser = richUser;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }

    public boolean isNewGiftFlag() {
        return newGiftFlag;
    }

    public void setNewGiftFlag(boolean newGiftFlag) {
        this.newGiftFlag = newGiftFlag;
    }

    public boolean isAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(boolean adminFlag) {
        this.adminFlag = adminFlag;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Static accessor for CREATOR that returns the same shared instance.
     */
    public static Parcelable.Creator<BiuUserInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BasicInfo's fields must come first, because the Parcel constructor calls super(in)
        // before it reads anything else.
        super.writeToParcel(dest, flags);

        dest.writeInt(this.status);
        dest.writeString(this.aboutMe);
        dest.writeString(this.ryToken);
        dest.writeString(this.fcmToken);
        dest.writeInt(this.coinsMinutes);
        // language is written after coinsMinutes, not in declaration order; only matching the read
        // order matters.
        dest.writeString(this.language);
        dest.writeInt(this.callPath);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte(this.avatarFrameFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.messageFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUseCallCard ? (byte) 1 : (byte) 0);
        // state is not declared in this class, so it comes from BasicInfo or above, yet it is
        // written here between the call-card flag and cardId and must be read back at the same
        // spot.
        dest.writeInt(this.state);
        dest.writeLong(this.cardId);
        dest.writeInt(this.vipExpire);
        dest.writeInt(this.faceFlag);
        dest.writeByte(this.chatFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vipState);
        dest.writeInt(this.anchorLevel);
        dest.writeByte(this.richUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.chatUrl);
        dest.writeByte(this.newGiftFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.adminFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
        // coverUrl is last, so a new field appended after it must also be read last in the
        // constructor.
        dest.writeString(this.coverUrl);
    }

    /**
     * The only constructor declared here, so code outside this package and its subclasses gets
     * instances through CREATOR.
     */
    protected BiuUserInfo(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.aboutMe = in.readString();
        this.ryToken = in.readString();
        this.fcmToken = in.readString();
        this.coinsMinutes = in.readInt();
        this.language = in.readString();
        this.callPath = in.readInt();
        // Any nonzero byte reads back as true, so a written 1 becomes true and a written 0 becomes
        // false.
        this.avatarFrameFlag = in.readByte() != 0;
        this.messageFlag = in.readByte() != 0;
        this.isUseCallCard = in.readByte() != 0;
        // Read at the same position it was written, which keeps every later field aligned.
        this.state = in.readInt();
        this.cardId = in.readLong();
        this.vipExpire = in.readInt();
        this.faceFlag = in.readInt();
        this.chatFlag = in.readByte() != 0;
        this.vipState = in.readInt();
        this.anchorLevel = in.readInt();
        this.richUser = in.readByte() != 0;
        this.chatUrl = in.readString();
        this.newGiftFlag = in.readByte() != 0;
        this.adminFlag = in.readByte() != 0;
        this.likeFlag = in.readByte() != 0;
        this.coverUrl = in.readString();
    }

    /**
     * Parcel unpacking looks up this public static field by the name CREATOR; newArray returns an
     * array of null slots for bulk reads.
     */
    public static final Parcelable.Creator<BiuUserInfo> CREATOR = new Parcelable.Creator<BiuUserInfo>() {
        @Override
        public BiuUserInfo createFromParcel(Parcel source) {
            return new BiuUserInfo(source);
        }

        @Override
        public BiuUserInfo[] newArray(int size) {
            return new BiuUserInfo[size];
        }
    };
}
