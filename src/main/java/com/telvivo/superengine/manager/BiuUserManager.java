/*
 * Adapts the shared user manager to BiuUserInfo. It gives Gson the full generic type of the stored
 * record, reads single fields from the cached UserDetailInfo with a fixed fallback when nothing is
 * cached, and updates fields by changing the cached object and passing it back to the base class
 * setter. Every getter calls getUserDetailInfo afresh, so its value follows whatever record the
 * base class currently holds.
 */
package com.telvivo.superengine.manager;

import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 管理用户信息类
 */
public class BiuUserManager extends AppUserManager<BiuUserInfo> {
    /**
     * An anonymous TypeToken subclass keeps the type argument that erasure would drop, so Gson can
     * rebuild UserDetailInfo<BiuUserInfo> with a BiuUserInfo inside instead of a generic map.
     */
    @Override
    public Type getType() {
        return new TypeToken<UserDetailInfo<BiuUserInfo>>() {
        }.getType();
    }

    @Override
    public int getState() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        int state = 0;
        if (userDetailInfo != null) {
            state = userDetailInfo.getUserInfo().getState();
        }
        return state;
    }

    @Override
    public boolean vipFlag() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        boolean isVipFlag = false;
        if (userDetailInfo != null) {
            isVipFlag = userDetailInfo.getUserInfo().isVipFlag();
        }
        return isVipFlag;
    }

    @Override
    public int getCoins() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        int coins = 0;
        if (userDetailInfo != null) {
            coins = userDetailInfo.getAttachInfo().getCoins();
        }
        return coins;
    }

    @Override
    public int getBreakPeriodTime() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        // With no cached record the break period falls back to 15, whereas the state and coin
        // getters fall back to 0.
        int time = 15;
        if (userDetailInfo != null) {
            time = userDetailInfo.getAttachInfo().getBreakPeriodTime();
        }
        return time;
    }

    @Override
    public int getUserGender() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        // Gender falls back to 2 when no record is cached, while the string getters below fall
        // back to null instead.
        int gender = 2;
        if (userDetailInfo != null) {
            gender = userDetailInfo.getUserInfo().getGender();
        }
        return gender;
    }

    @Override
    public String getServerToken() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            // The server token is read from the outer record, where the two-argument
            // setUserDetailInfo writes it, not from BiuUserInfo.
            return userDetailInfo.getToken();
        }

        return null;
    }

    @Override
    public String getPushToken() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            return userDetailInfo.getUserInfo().getFcmToken();
        }

        return null;
    }

    @Override
    public String getUserId() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            return userDetailInfo.getUserInfo().getUserId();
        }

        return null;
    }

    @Override
    public String getRyToken() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            return userDetailInfo.getUserInfo().getRyToken();
        }

        return null;
    }

    @Override
    public BiuUserInfo getUserInfo() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            return userDetailInfo.getUserInfo();
        }

        return null;
    }

    @Override
    public AttachInfo getAttachInfo() {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            return userDetailInfo.getAttachInfo();
        }

        return null;
    }

    @Override
    public boolean isShowVipTrial() {

        AttachInfo attachInfo = getAttachInfo();

        // True only for a non-VIP user whose attach info exists and has the free-dialog flag set.
        // With no cached record, vipFlag is false but attachInfo is null, so the result is false.
        return !vipFlag() && attachInfo != null && attachInfo.isSvipFreeDialogEnable();
    }

    @Override
    public void setUserDetailInfo(UserDetailInfo<BiuUserInfo> userDetailInfo, String token) {
        // A null record is ignored, so the cached record and token stay as they were. Otherwise
        // the token is written onto the record before the base class stores it.
        if (userDetailInfo != null) {
            userDetailInfo.setToken(token);
            super.setUserDetailInfo(userDetailInfo);
        }
    }

    @Override
    public void refreshFcmToken(String fcmToken) {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            BiuUserInfo userInfo = userDetailInfo.getUserInfo();
            if (userInfo != null) {
                userInfo.setFcmToken(fcmToken);
                // The changed record is handed back to the base setter so that the base class
                // holds the record with the new FCM token as its current one.
                super.setUserDetailInfo(userDetailInfo);
            }
        }
    }

    @Override
    public void refreshCoins(String coins) {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            AttachInfo attachInfo = userDetailInfo.getAttachInfo();
            if (attachInfo != null) {
                // Integer.parseInt throws NumberFormatException on null or non-numeric text such
                // as "12.5", while "120" becomes 120.
                attachInfo.setCoins(Integer.parseInt(coins));
                super.setUserDetailInfo(userDetailInfo);
            }
        }
    }

    @Override
    public void refreshVipFlag(boolean vipFlag) {
        UserDetailInfo<BiuUserInfo> userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            BiuUserInfo userInfo = userDetailInfo.getUserInfo();
            if (userInfo != null) {
                userInfo.setVipFlag(vipFlag);
                // Uses the same write-back as refreshFcmToken, and nothing changes when either the
                // record or its user info is null.
                super.setUserDetailInfo(userDetailInfo);
            }
        }
    }

}
