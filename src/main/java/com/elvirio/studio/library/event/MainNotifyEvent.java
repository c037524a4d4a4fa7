/*
 * Carries a message count, either for one tab given by its MainTabType or as an overall total.
 */
package com.elvirio.studio.library.event;

import com.elvirio.studio.library.entity.MainTabType;

public class MainNotifyEvent {

    private MainTabType tabType;

    private int count;//消息数

    /**
     * 单独刷新每个tab
     */
    public MainNotifyEvent(MainTabType tabType, int count) {
        this.tabType = tabType;
        this.count = count;
    }

    /**
     * 消息统计
     */
    public MainNotifyEvent(int count) {
        // Leaves tabType null, which is what separates this total-count form from the per-tab
        // form.
        this.count = count;
    }

    public MainTabType getTabType() {
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
