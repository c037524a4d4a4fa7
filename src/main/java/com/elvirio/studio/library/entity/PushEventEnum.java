/*
 * Maps each push event kind to a readable description and the link key that identifies it, and
 * keyOf turns an incoming key back into a constant by scanning the constants in declaration order.
 */
package com.elvirio.studio.library.entity;

import com.elvirio.studio.library.utils.StringUtils;

public enum PushEventEnum {

    Custom_PUSH("自定义推送", "custom"),
    LIKE("喜欢", "likedMe"),
    VEST_CALL("用户登录上线，推送一个在线主播", "calling"),
    Back_Recommend("后台推送主播", "recommendedAnchor"),
    Perfect_Info("完善资料赠送礼物", "perfect"),
    Consume_With_Anchor("主播上线，向指定主播消费金币达标的用户推送", "anchorOnline"),
    Big_R_To_Anchor("大R上线给指定主播推送", "bigROnline"),
    You_Like_Anchor("主播上线，给喜欢她的用户推送", "myLikeUser"),
    Live_Video_Push_Call("生活视频滑动七个推送", "calling"),
    Private_Video_UnPass("私密视频审核未通过", "privateVideo"),
    Anchor_Avatar_UnPass("主播头像审核未通过", "anchorAvatar"),
    Become_Anchor("成为主播", "becomeAnchor"),
    Anchor_Not_Login("主播一定时间未登录", "anchorNotLogin"),
    Sufficient_balance("C主播通话50秒以上，奖励一次主播给其他人打电话的推送", "sufficientBalance"),
    Charge_User_Not_Login("两天未登录的充值用户，UTC时间21点发送一条推送", "chargeUserNotLogin"),
    Half_Day_Charge_User_Not_Login("充值用户12小时未登录且一天内登录过,21点发送推送", "halfDayChargeUserNotLogin"),
    Chat_More_Than_One_Min_Anchor_Online("用户最后一次聊天60秒以上的主播上线", "chatMoreThanOneMinAnchorOnline"),
    Quality_Fake_Call("通话小于30秒推荐一个优质组假呼叫", "qualityFakeCall"),
    Free_Fake_Call("免费通话假呼叫", "freeFakeCall"),
    Charge_Then_Push("充值后推送", "chargePush"),
    Anchor_Fake_Push("主播假呼叫平衡主播接通电话", "anchorFakePush"),
    Anchor_Level_A_Online("A级主播上线，向3天内上线的付费用户发送push", "anchorLevelAOnline"),
    Chat_With_Anchor_Online("主播上线，向当天与该主播产生通话时间大于5分钟用户发送push", "chatWithAnchorOnline"),
    Big_R_Online("大R用户上线，向历史与该大R用户通话>=10min的主播发送push", "bigROnline"),
    Auto_Call("新版本假呼叫", "anchorFakePush"),
    Web("跳转网页", "web"),
    SignRemind("签到提醒", "signRemind");

    /**
     * Description text; this field is separate from Enum.name(), which still returns the constant
     * identifier such as LIKE.
     */
    public String name;
    public String linkKey;

    PushEventEnum(String name, String linkKey) {
        this.name = name;
        this.linkKey = linkKey;
    }

    /**
     * Returns null for an empty key or one that no constant uses. Some constants share a key and
     * the first declared wins: "calling" gives VEST_CALL, never Live_Video_Push_Call, "bigROnline"
     * gives Big_R_To_Anchor, and "anchorFakePush" gives Anchor_Fake_Push rather than Auto_Call.
     */
    public static PushEventEnum keyOf(String linkKey) {
        if (StringUtils.isEmpty(linkKey)) {
            return null;
        }
        for (PushEventEnum pushEventEnum : values()) {
            // The match is exact and case-sensitive.
            if (pushEventEnum.linkKey.equals(linkKey)) {
                return pushEventEnum;
            }
        }
        return null;
    }
}
