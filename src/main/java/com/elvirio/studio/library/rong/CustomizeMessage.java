/*
 * Custom chat message that carries a type code, a content string, an optional extra string and
 * optional sender info. encode and the byte[] constructor convert it to and from UTF-8 JSON with
 * the keys content, customType, extra and user. writeToParcel and the Parcel constructor pass it
 * between processes using a fixed field order.
 */
package com.elvirio.studio.library.rong;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.studio.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息格式，实现数据解析和打包的方法
 * <p>
 * customType 自定义消息类型
 * 3: 对方喜欢了你
 * 4：翻译消息
 * 5: 礼物
 */
@MessageTag(value = "bloomer:custom", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeMessage extends MessageContent {

    /**
     * Lets Android rebuild the message from a Parcel through the Parcel constructor.
     */
    public static final Creator<CustomizeMessage> CREATOR = new Creator<CustomizeMessage>() {
        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    private String content;  // 内容
    private int customType;  // 自定义消息类型
    protected String extra;  // 自定义字段

    // 从 UTF-8 编码的 JSON 数据解析消息
    public CustomizeMessage(byte[] data) {
        // UTF-8 is a standard charset, so the first catch is not expected to run; a JSON error is
        // only logged and leaves the fields already read in place.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Missing keys keep their defaults, so a payload without customType yields type 0,
            // which the item provider shows with no content text.
            if (jsonObj.has("content")) {
                content = jsonObj.optString("content");
            }
            if (jsonObj.has("customType")) {
                customType = jsonObj.optInt("customType");
            }
            if (jsonObj.has("extra")) {
                extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    public CustomizeMessage(int customType, String content) {
        this.customType = customType;
        this.content = content;
    }

    public CustomizeMessage(int customType, String content, String extra) {
        this.customType = customType;
        this.content = content;
        this.extra = extra;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null content or extra is
            // absent from the output, and decoding then leaves it null.
            jsonObj.put("content", content);
            jsonObj.put("customType", customType);
            jsonObj.put("extra", extra);
            // Sender info is attached only when the base class has user info set.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        // Reached only when UTF-8 encoding fails.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: content, customType,
        // extra, user; reordering either side shifts every later field.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, customType);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public CustomizeMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
        setCustomType(ParcelUtils.readIntFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
