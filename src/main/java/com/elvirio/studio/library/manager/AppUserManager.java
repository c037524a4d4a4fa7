/*
 * Abstract holder for the logged-in user, generic over a BasicInfo subtype. Building any subclass
 * stores it as the instance that Instance() returns. Instance() is null until one is built, and
 * the most recently built one wins. The user details live in a field that is loaded lazily from
 * JSON stored under "userInfo" through Tools, and Gson parses it with the subclass's getType().
 * setUserDetailInfo updates both the field and the stored JSON. clearUserDetailInfo resets both
 * and also drops the turntable owner info, which is kept in memory only.
 */
package com.elvirio.studio.library.manager;

import android.text.TextUtils;

import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.BaseInfo;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 用户信息保存
 */
public abstract class AppUserManager<T extends BasicInfo> {

    /**
     * Plain static with no volatile or lock; it is set in the constructor.
     */
    private static AppUserManager ourInstance;

    public static volatile boolean isCalling;

    public static AppUserManager Instance() {
        return ourInstance;
    }

    protected UserDetailInfo<T> userDetailInfo;

    protected TurntableOwnerInfo turntableOwnerInfo;

    protected AppUserManager() {
        ourInstance = this;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public UserDetailInfo<T> getUserDetailInfo() {
        // When nothing is stored or parsing fails, the field stays null, so the next call reads
        // storage again.
        if (userDetailInfo == null) {
            userDetailInfo = getCacheUserInfo();
        }
        return userDetailInfo;
    }

    /**
     * 获取缓存的用户信息
     *
     * @return 缓存用户信息
     */
    private UserDetailInfo<T> getCacheUserInfo() {
        String userInfoStr = Tools.getDataParam("userInfo");
        if (!TextUtils.isEmpty(userInfoStr)) {
            return getUserDetailInfo(userInfoStr);
        }
        return null;
    }

    /**
     * 转换为用户信息
     *
     * @param userInfoStr json
     * @return 用户信息
     */
    public UserDetailInfo<T> getUserDetailInfo(String userInfoStr) {
        try {
            Gson gson = new Gson();
            // getType must give the full parameterized UserDetailInfo<T> type; otherwise Gson
            // cannot build T and falls back to generic maps. Malformed JSON yields null because
            // every exception is ignored.
            return gson.fromJson(userInfoStr, getType());
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 获取是否显示VIP试用
     *
     * @return 是否显示
     */
    public abstract boolean isShowVipTrial();

    /**
     * 获取转盘主人信息
     *
     * @return 转盘主人信息
     */
    public TurntableOwnerInfo getTurntableOwnerInfo() {
        return turntableOwnerInfo;
    }

    /**
     * 设置转盘主人信息
     *
     * @param turntableOwnerInfo 设置转盘主人信息
     */
    public void setTurntableOwnerInfo(TurntableOwnerInfo turntableOwnerInfo) {
        this.turntableOwnerInfo = turntableOwnerInfo;
    }

    /**
     * 记录附件信息
     *
     * @return 附件信息
     */
    public abstract AttachInfo getAttachInfo();

    /**
     * 获取禁止解封还剩多久
     *
     * @return 禁止解封时间段
     */
    public abstract int getBreakPeriodTime();

    /**
     * 记录融云一次性token
     *
     * @return 融云一次性token
     */
    public abstract String getRyToken();

    /**
     * 记录用户是否是VIP
     *
     * @return 是否是VIP或者VIP是否过期了
     */
    public abstract boolean vipFlag();

    /**
     * 记录FCM token
     *
     * @return FCM token
     */
    public abstract String getPushToken();

    /**
     * 记录用户coins数量
     *
     * @return coins数量
     */
    public abstract int getCoins();

    /**
     * 记录用户信息
     *
     * @return 基本信息
     */
    public abstract BaseInfo getUserInfo();

    /**
     * 记录服务端一次性token
     *
     * @return 服务端一次性token
     */
    public abstract String getServerToken();

    /**
     * 记录用户的状态
     *
     * @return 用户的状态
     */
    public abstract int getState();

    /**
     * 获取用户性别
     *
     * @return 用户性别
     */
    public abstract int getUserGender();

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public abstract String getUserId();

    /**
     * Used only for reading JSON back; writing in setUserDetailInfo uses the runtime class of the
     * object.
     */
    public abstract Type getType();

    /**
     * 设置用户详情
     *
     * @param userDetailInfo 用户详情
     */
    public void setUserDetailInfo(UserDetailInfo<T> userDetailInfo) {
        // Passing null stores the JSON text "null", and Gson parses that back to null on the next
        // load.
        Gson gson = new Gson();
        this.userDetailInfo = userDetailInfo;
        Tools.updateDataSp("userInfo", gson.toJson(userDetailInfo));
    }

    /**
     * 清除用户详情
     */
    public void clearUserDetailInfo() {
        // Storage is cleared before the fields, so a later getUserDetailInfo cannot reload the old
        // user.
        Tools.updateDataSp("userInfo", null);
        userDetailInfo = null;
        turntableOwnerInfo = null;
    }

    /**
     * 设置coins
     *
     * @param coinsStr coins
     */
    public abstract void refreshCoins(String coinsStr);

    /**
     * 更新Fcm token
     *
     * @param fcmToken fcmToken
     */
    public abstract void refreshFcmToken(String fcmToken);

    /**
     * 刷新VIP状态
     */
    public abstract void refreshVipFlag(boolean vipFlag);

    /**
     * 设置用户信息
     *
     * @param userDetailInfo 用户信息
     * @param dataState      用户状态
     */
    public abstract void setUserDetailInfo(UserDetailInfo<T> userDetailInfo, String dataState);
}
