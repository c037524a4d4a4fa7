/*
 * Holds route path strings, one per screen or dialog. Each is a two-segment path: the first
 * segment names its group (app, lib, main, pay, biu, interact) and the second matches the
 * constant's name.
 */
package com.elvirio.studio.library.utils;

/**
 * Every value is a compile-time constant String. Java inlines it into calling classes, so changing
 * a value means recompiling those callers.
 */
public class RouteConstants {

    //APP
    public static final String MainActivity = "/app/MainActivity";
    public static final String SplashActivity = "/app/SplashActivity";

    //lib
    public static final String VideoPlayActivity = "/lib/VideoPlayActivity";
    public static final String NetWorkResourceCheckActivity = "/lib/NetWorkResourceCheckActivity";

    //main
    public static final String DailyCheckInDialog = "/main/DailyCheckInDialog";
    /**
     * The main group mixes dialogs and activities under one prefix. Only the last segment's suffix
     * tells them apart.
     */
    public static final String MaxFreeCoinsDialog = "/main/MaxFreeCoinsDialog";
    public static final String TaskBonusActivity = "/main/TaskBonusActivity";
    public static final String TaskCenterActivity = "/main/TaskCenterActivity";
    public static final String FeedBackActivity = "/main/FeedBackActivity";
    public static final String FreeCallInviteActivity = "/main/FreeCallInviteActivity";
    public static final String ReportActivity = "/main/ReportActivity";
    public static final String MyCoinsActivity = "/main/MyCoinsActivity";
    public static final String RechargeRewardDialog = "/main/RechargeRewardDialog";
    //pay
    public static final String GooglePayActivity = "/pay/GooglePayActivity";
    /**
     * CoinsPlayActivity and CoinsPlayDialog share a stem but differ in the last segment, so their
     * paths stay distinct.
     */
    public static final String CoinsPlayActivity = "/pay/CoinsPlayActivity";
    public static final String CoinsGiftBagADialog = "/pay/CoinsGiftBagADialog";
    public static final String SVipTrialDialog = "/pay/SVipTrialDialog";
    public static final String CoinsSaleDialog = "/pay/CoinsSaleDialog";
    public static final String CoinsDoingDialog = "/pay/CoinsDoingDialog";
    public static final String CoinsPlayDialog = "/pay/CoinsPlayDialog";
    //biu
    public static final String LotteryAwardDialog = "/biu/LotteryAwardDialog";
    public static final String LotteryDialog = "/biu/LotteryDialog";
    //interact
    public static final String AppGiftsDialog = "/interact/AppGiftsDialog";
    public static final String LocalCallActivity = "/interact/LocalCallActivity";
    public static final String GiftPlayActivity = "/interact/GiftPlayActivity";

}
