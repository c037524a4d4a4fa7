// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// A user's "attachInfo", with the exact field names of the app's AttachInfo and VipRenewInfo.
// Every user gets a copy of the seed's "attachDefaults"; coins is that user's balance.
package standin.server;

class Attach {

    int coins;
    int rebate;
    boolean lockFlag;
    int anchorLimitSeconds;
    long issuesCoins;
    String issuesGiftSvgUrl;
    int shareCoins;
    int freeCoins;
    boolean chargeFlag;
    int chargeLevel;
    int breakPeriodTime;
    long videoChatCoins;
    long answerVideoChatCoins;
    boolean partyVestFlag;
    int vestDelay;
    int unLockAlbumCoins;
    int unlockVideoCoins;
    VipRenew vipRenewInfo;
    boolean svipFreeDialogEnable;
    boolean adsDialogEnable;
    boolean turntableEnable;
    Integer activityRechargeTag;

    static class VipRenew {
        int coins;
        boolean svipFlag;
    }
}
