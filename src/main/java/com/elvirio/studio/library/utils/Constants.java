/*
 * Holds string constants for the app: relative API endpoint paths, complete web page URLs, a cache
 * image folder, the upload base URL and nested cache key names. Relative paths are joined to a
 * server base before use, for example through Tools.getCompleteUrl in ContactRegularlyUtil.
 */
package com.elvirio.studio.library.utils;

/**
 * @Module：Constants 全局静态量
 */

@SuppressWarnings("ALL")
public class Constants {

    /**
     * Entries without a scheme, like this one, are relative paths and are not usable alone;
     * entries beginning with http or https are complete addresses.
     */
    public static final String USER_REGISTER_URL = "api/auth/register";
    public static final String FIRE_BASE_LOGIN_URL = "api/auth/login";
    /**
     * A plain value rather than an endpoint, despite sitting among the paths.
     */
    public static final String DEVICE_TYPE = "Android";
    public static final String FEED_BACK_URL = "api/setting/set/feed_back";
    public static final String USER_REPORT_URL = "api/setting/report";
    public static final String BLOCK_UNBLOCK_URL = "api/setting/lock";
    public static final String PAY_COINS_ORDERS_CHECK_URL = "api/pay/coins/android/compensate";
    public static final String PAY_ORDER_CHECK_URL = "api/pay/subscribe/android";
    public static final String PAY_COINS_CHECK_URL = "api/pay/coins/android";
    public static final String FIND_RTC_TOKEN_URL = "api/communication/real_time_video/token/get";
    public static final String FIND_RTM_TOKEN_URL = "api/communication/real_time_message/token/get";
    public static final String DELETE_ACCOUNT_URL = "api/setting/cancellation_account";
    public static final String FIND_DELETE_ACCOUNT_TXT_URL = "api/setting/v2/content/cancellation_account";
    public static final String USER_LIKE_CHOOSE_URL = "api/contacts/do_like";
    /**
     * This URL and the next one carry a "#/" fragment, which picks the page inside the site; keep
     * it when changing them.
     */
    public static final String SERVICE_AGREEMENT_URL = "https://legal.example/biu/#/terms_of_use";
    public static final String PRIVACY_POLICY_URL = "https://legal.example/biu/#/privacy_policy";
    public static final String COMMENT_FILTER_URL = "api/rongyun/message/channel/filter";

    public static final String REFRESH_CHAT_URL = "api/communication/refresh/chat";
    /**
     * These two product paths differ only in the "coins" segment, so they are separate endpoints
     * and not aliases of each other.
     */
    public static final String FIND_PRODUCT_LIST_URL = "api/product/find";
    public static final String FIND_NEW_PRODUCT_LIST_URL = "api/product/coins/find";
    public static final String GIFT_GIVE_URL = "api/gift/v2/give";
    public static final String FIND_GIFTS_URL = "api/gift/list";
    public static final String FIND_USER_GIFT_PACKAGE_URL = "api/gift/find/backpack";
    public static final String SEND_MESSAGE_URL = "api/rongyun/v2/message/send";
    public static final String FIND_COINS_LOGS_URL = "api/person/center/find/coin_log";
    public static final String FIND_ME_COINS_URL = "api/person/center/find/coins";
    public static final String FIND_USER_WHOLE_URL = "api/person/center/whole";
    public static final String FIND_RONG_USER_URL = "api/rongyun/find";
    public static final String REGISTER_RONG_USER_URL = "api/rongyun/register";
    public static final String FIND_PAGING_DISCOVER_URL = "api/user/search/paging/discover";
    public static final String FIND_USER_DETAIL_URL = "api/user/search/single/user_card";
    public static final String REFRESH_HIGH_TASK_URL = "api/zone/task/refresh";
    public static final String SEND_VIDEO_CALL_STATUS_URL = "api/user/search/video_chat";
    public static final String UPLOAD_FCM_TOKEN_URL = "api/person/center/push/update";
    public static final String TASK_OPEN_NOTICE = "api/activity/task_wall/open_notice";
    public static final String TASK_SIGN_REMIND = "api/activity/task_wall/sign_remind"; // 获得签到提醒信息
    public static final String SIGN_UNPACKING_URL = "api/pay/sign/unpacking";
    public static final String TURNTABLE_UNPACKING_URL = "api/pay/turntable/unpacking";
    public static final String COIN_SUBSCRIBE_SIGN = "api/activity/coins_subscribe/daily/sign";
    public static final String FIND_ACTIVITY_SIGN_URL = "api/activity/v2/sign";
   public static final String GET_TASK_COINS_URL = "api/activity/task_wall/complete";
   public static final String FIND_TASK_WALL_URL = "api/activity/task_wall/find";

   public static final String TASK_RECHARGE_COIN_QUERY = "api/activity/recharge/coins/task/find";
   public static final String TASK_RECHARGE_COIN_COMPLETE = "api/activity/recharge/coins/task/complete";

   /**
    * These three rule pages share one base; the month and week variants differ only in the
    * pageType query value.
    */
   public static final String RECHARGE_ACTIVITY_RULE_URL = "http://www.activity.example/activity/bloomer_mobile/recharging_rule";
   public static final String COIN_SUBSCRIBE_MONTH_RULE_URL = "http://www.activity.example/activity/bloomer_mobile/daily_free_coins_rule?pageType=month";
   public static final String COIN_SUBSCRIBE_WEEK_RULE_URL = "http://www.activity.example/activity/bloomer_mobile/daily_free_coins_rule?pageType=week";

    public static final String FIND_OLDEST_AWARD_INFO_URL = "api/activity/turntable/find/oldest/awards"; // 获得最新的中奖信息
    /**
     * TURNTABLE_PACKAGE_URL below is this address with "?pageType=2" added, so a change to one
     * should be checked against the other.
     */
    public static final String TURNTABLE_ZHUANPAN_URL = "http://www.activity.example/activity/bloomer_mobile/trun_table";
    public static final String ANCHOR_CALL_LIMIT_URL = "api/anchor_block/call_limit";
    public static final String FIND_TURNTABLE_OWNER_URL = "api/activity/turntable/owner/info"; // 获取转盘信息
    public static final String TURNTABLE_PACKAGE_URL = "http://www.activity.example/activity/bloomer_mobile/trun_table?pageType=2";

    public static final String FAKE_CALL_REPORT_URL = "api/auto_call/reject/report";

    public static final String FIND_MAX_SVIP_CHECK_URL = "api/activity/svip_max/rewards/check";
    public static final String GET_MAX_SVIP_FREE_COINS_URL = "api/activity/svip_max/rewards/receive";

    /**
     * Posted by ContactRegularlyUtil.onFinish with an empty JSON body when its countdown ends.
     */
    public static final String REPORT_UN_REPLY_URL = "api/auto_call/message/report/un_reply";
    public static final String ABNORMAL_LISTEN_URL = "api/anchor/abnormal/listen";

    /**
     * Has both a leading and a trailing slash, so it can be appended to a root directory path and
     * have a file name appended after it.
     */
    public static final String CACHE_IMG_PATH = "/biu/img/";

    /**
     * AwsUploadUtils prepends this to the key that Amplify returns; the trailing slash joins it to
     * keys that begin with "android/".
     */
    public static final String AWS_S3_BASE_URL = "http://uploads.example/public/";

    /**
     * Key names for stored values, grouped apart from the URLs.
     */
    public static class Cache {
        public static final String USER_INFO_KEY = "userInfo";
        public static final String MESSAGE_UNREAD_COUNT_KEY = "messageUnReadCount";
    }
}
