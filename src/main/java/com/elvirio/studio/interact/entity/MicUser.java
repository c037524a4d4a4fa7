/*
 * Pairs a mic slot index with the user on that slot. Both values are set once in the constructor
 * and only read afterwards.
 */
package com.elvirio.studio.interact.entity;

import com.elvirio.studio.library.entity.BasicInfo;

/**
 * @desc 麦上人员实体
 */
public class MicUser {

    private int micIndex;
    private BasicInfo userInfo;

    public MicUser(int micIndex, BasicInfo userInfo) {
        this.micIndex = micIndex;
        this.userInfo = userInfo;
    }

    public int getMicIndex() {
        return micIndex;
    }

    public BasicInfo getUserInfo() {
        return userInfo;
    }
}
