/*
 * Holds a sign flag and a daily sign id that travel together, with plain getters and setters.
 */
package com.elvirio.studio.main.entitiy;

public class SignResultInfo {
    private int signFlag;
    private String signDailyId;

    public int getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(int signFlag) {
        this.signFlag = signFlag;
    }

    public String getSignDailyId() {
        return signDailyId;
    }

    public void setSignDailyId(String signDailyId) {
        this.signDailyId = signDailyId;
    }
}
