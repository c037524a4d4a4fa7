/*
 * Event carrying a child page index and a main tab. DiscoverFragment receives it and switches its
 * pager only when the tab resolves to Discover.
 */
package com.elvirio.studio.search.event;

import com.elvirio.studio.library.entity.MainTabType;

public class NotifyChildTabEvent {
    private int childTab;
    private MainTabType tabType;

    public NotifyChildTabEvent(int childTab) {
        this.childTab = childTab;
    }

    public NotifyChildTabEvent(int childTab, MainTabType tabType) {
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
        // A missing tab, as left by the one-argument constructor, reads as Discover, so such
        // events always address the Discover pager.
        return tabType == null ? MainTabType.Discover : tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }
}
