package com.elvirio.studio.library.manager;

import android.os.CountDownTimer;

import com.elvirio.studio.library.utils.ContactRegularlyUtil;

import java.util.HashMap;

/**
 * Holds at most one ContactRegularlyUtil timer per adId.
 */
public class UserMsgManager {

    private volatile static UserMsgManager instance = null;

    private HashMap<String, CountDownTimer> hashMap = new HashMap<>();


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

    public HashMap<String, CountDownTimer> getHashMap() {
        return hashMap;
    }

    /**
     * Cancels and forgets the timer for adId; an unknown id is a no-op.
     */
    public void removeCountDown(String adId) {
        CountDownTimer countDownTimer = hashMap.get(adId);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hashMap.remove(adId);
    }

    /**
     * Creates a timer only when none exists for adId; start() is not called here.
     */
    public void addCountDown(String adId) {
        CountDownTimer countDownTimer = hashMap.get(adId);
        if (countDownTimer == null) {
            countDownTimer = new ContactRegularlyUtil(adId);
            hashMap.put(adId, countDownTimer);
        }
    }
}
