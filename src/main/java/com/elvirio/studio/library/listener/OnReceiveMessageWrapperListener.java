/*
 * Handles each incoming RongIM message by cancelling the countdown in UserMsgManager that is kept
 * for that sender and the current user.
 */
package com.elvirio.studio.library.listener;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.UserMsgManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 实现此方法，处理接收到消息
 */
public class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener {
    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        String userId = AppUserManager.Instance().getUserId();
        // The key is senderId_userId, so sender a1 and user b2 give a1_b2.
        String key = message.getSenderUserId() + "_" + userId;
        //有消息 倒计时清除
        UserMsgManager.Instance().removeCountDown(key);
        // Returns false for every message.
        return false;
    }
}
