/*
 * Groups the current sign-in state and the task wall list into one object, with plain accessors
 * and no logic; unlike the two types it contains, it does not implement Serializable.
 */
package com.elvirio.studio.main.entitiy;

import java.util.List;

public class AppActiveInfo {

    /**
     * Current Sign In info
     */
    private ActivitySignInfo signInfo;
    /**
     * This is the task wall info list
     */
    private List<TaskWallInfo> taskWallInfo;

    public ActivitySignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(ActivitySignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public List<TaskWallInfo> getTaskWallInfo() {
        return taskWallInfo;
    }

    public void setTaskWallInfo(List<TaskWallInfo> taskWallInfo) {
        this.taskWallInfo = taskWallInfo;
    }


}
