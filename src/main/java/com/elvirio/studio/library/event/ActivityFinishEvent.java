/*
 * Carries a request to close activities: either all of them, optionally sparing one class name, or
 * a single one named by its simple class name. Each constructor fills only its own fields and
 * leaves the rest at false or null. A receiver tells the modes apart by isAllFinish and by which
 * name is null.
 */
package com.elvirio.studio.library.event;

public class ActivityFinishEvent {

    private boolean isAllFinish;//是否关闭全部Activity
    private String activitySimpleName;//Activity的类名（单个关闭）
    private String filterActivityName;//不需要关闭的activity类名（全部关闭）


    public ActivityFinishEvent(boolean isAllFinish) {
        this.isAllFinish = isAllFinish;
    }

    /**
     * Leaves isAllFinish false, which marks this as the single-close form.
     */
    public ActivityFinishEvent(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public ActivityFinishEvent(boolean isAllFinish, String filterActivityName) {
        this.isAllFinish = isAllFinish;
        this.filterActivityName = filterActivityName;
    }

    public boolean isAllFinish() {
        return isAllFinish;
    }

    public void setAllFinish(boolean allFinish) {
        isAllFinish = allFinish;
    }

    public String getActivitySimpleName() {
        return activitySimpleName;
    }

    public void setActivitySimpleName(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public String getFilterActivityName() {
        return filterActivityName;
    }

    public void setFilterActivityName(String filterActivityName) {
        this.filterActivityName = filterActivityName;
    }
}
