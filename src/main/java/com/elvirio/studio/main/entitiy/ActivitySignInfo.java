/*
 * Carries the per-day sign-in entries together with two flags, one for enabling sign-in and one
 * for the sign-in reminder; it is Serializable, like DaySignInfo.
 */
package com.elvirio.studio.main.entitiy;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitySignInfo implements Serializable {
    /**
     * Declared as ArrayList rather than List, so only an ArrayList or a subclass can be set.
     */
    private ArrayList<DaySignInfo> daySignInfoList;
    private boolean enable;
    private boolean signRemindFlg;

    public ArrayList<DaySignInfo> getDaySignInfoList() {
        return daySignInfoList;
    }

    public void setDaySignInfoList(ArrayList<DaySignInfo> daySignInfoList) {
        this.daySignInfoList = daySignInfoList;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSignRemindFlg() {
        return signRemindFlg;
    }

    public void setSignRemindFlg(boolean signRemindFlg) {
        this.signRemindFlg = signRemindFlg;
    }
}
