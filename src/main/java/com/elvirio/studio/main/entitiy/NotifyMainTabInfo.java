/*
 * Extends the child tab notice with a primary tab index, so one object can name both levels of tab
 * selection.
 */
package com.elvirio.studio.main.entitiy;

import com.elvirio.studio.library.entity.MainTabType;

public class NotifyMainTabInfo extends NotifyChildTabInfo {
    private int mainTab;//Primary menu bar tab

    public NotifyMainTabInfo() {
        // Both childTab and mainTab start at 0 and tabType stays null, so getTabType reports
        // Discover.
        super(0);
    }

    public NotifyMainTabInfo(int childTab, int mainTab) {
        super(childTab);
        this.mainTab = mainTab;
    }

    public NotifyMainTabInfo(int childTab, MainTabType tabType, int mainTab) {
        super(childTab, tabType);
        this.mainTab = mainTab;
    }


    public int getMainTab() {
        return mainTab;
    }

    public void setMainTab(int mainTab) {
        this.mainTab = mainTab;
    }

    public void setMainChildTab(int mainTab, int childTab) {
        setMainTab(mainTab);
        setChildTab(childTab);
    }
}
