/*
 * Names a child tab index and, optionally, the main tab type it belongs to, defaulting the type to
 * Discover when none is set.
 */
package com.elvirio.studio.main.entitiy;

import com.elvirio.studio.library.entity.MainTabType;

public class NotifyChildTabInfo {
    private int childTab;
    private MainTabType tabType;

    public NotifyChildTabInfo(int childTab) {
        this.childTab = childTab;
    }

    public NotifyChildTabInfo(int childTab, MainTabType tabType) {
        this.childTab = childTab;
        this.tabType = tabType;
    }

    public int getChildTab() {
        return childTab;
    }

    public void setChildTab(int childTab) {
        this.childTab = childTab;
    }

    public MainTabType getTabType() {
        // The one-argument constructor leaves tabType null, and setTabType(null) clears it, so in
        // both cases callers get Discover rather than null.
        if (tabType == null) {
            return MainTabType.Discover;
        }
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }
}
