/*
 * Singleton that keeps at most one CountDownTimer per ad id, in a map shared through
 * getCountDowns.
 */
package com.elvirio.studio.library.manager;

import android.os.CountDownTimer;

import com.elvirio.studio.library.utils.ContactRegularlyUtil;

import java.util.HashMap;

public class UserMsgManager {

    private volatile static UserMsgManager instance = null;

    /**
     * A plain HashMap used without any lock.
     */
    private HashMap<String, CountDownTimer> countDowns = new HashMap<>();


    public static UserMsgManager Instance() {
        if (instance == null) {
            synchronized (UserMsgManager.class) {
                if (instance == null) {
                    instance = new UserMsgManager();
                }
            }
        }
        return instance;
    }

    public HashMap<String, CountDownTimer> getCountDowns() {
        return countDowns;
    }

    /**
     * Cancels the timer before removing it; an unknown id does nothing.
     */
    public void removeCountDown(String adId) {
        CountDownTimer countDownTimer = countDowns.get(adId);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDowns.remove(adId);
    }

    /**
     * Creates a ContactRegularlyUtil only when the id has no timer yet, so repeated calls keep the
     * first one. start() is not called here.
     */
    public void addCountDown(String adId) {
        CountDownTimer countDownTimer = countDowns.get(adId);
        if (countDownTimer == null) {
            countDownTimer = new ContactRegularlyUtil(adId);
            countDowns.put(adId, countDownTimer);
        }
    }
}
